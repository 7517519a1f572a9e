/*
 * Turns a report's on-screen view tree into a multi-page US Letter PDF and writes it to the app
 * cache directory. cookPDF opens the document and has PrepareTilePage draw a cover page. It then
 * walks each wrap view and its tagged child elements, drawing text, coordinates, photo grids or an
 * audio notice while moving a shared vertical cursor, currentBaseLine, down the page. Before each
 * block, checkPageEnd compares the cursor plus the block height with the page height; on overflow
 * it draws the footer, finishes the page and replaces the page, pageInfo and canvas fields.
 * Because those fields change under it, every drawing call reads canvas only after any page check.
 * The two static helpers lay out wrapped text with StaticLayout, one to measure its height and one
 * to draw it.
 */
package com.sylelor.wrapper.Factories;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.el_Input;
import com.sylelor.wrapper.ui.fragments.elements.el_Photos;
import com.sylelor.wrapper.ui.fragments.elements.el_Text;
import com.sylelor.wrapper.ui.fragments.elements.el_Wrap;
import com.sylelor.wrapper.ui.fragments.elements.el_location;
import com.sylelor.wrapper.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PDFFactory {
    /**
     * Root view passed to cookPDF; its children are cast to el_Wrap while the document is built.
     */
    private ViewGroup llReportTitle;
    Context mContext;
    private FileOutputStream os;
    private PrintedPdfDocument pdfDocument;
    private Canvas canvas;
    /**
     * Photo grid settings; the constructor overwrites all three initial values from preferences.
     */
    private int picsInLine = 3;
    private int picResolution = 240; // pdf pic resolution
    private boolean picFitTo = false;
    private PdfDocument.Page page;
    private PdfDocument.PageInfo pageInfo;
    /**
     * Footer page number. PrepareTilePage starts the first content page without advancing it, so
     * that page's footer reads "Page: 1"; checkPageEnd increments it on each break.
     */
    private int current_page = 1;
    private int pageHeight;
    private int pageWidth;
    /**
     * Vertical drawing cursor in points from the page top. It is reset to PAGE_TOP_MARGIN on every
     * new content page and advanced after each heading, element and photo row.
     */
    private int currentBaseLine;
    private int currentTextHeight;
    private String currentName;
    private File currentReportDir;
    private TextPaint tp;

    // settings
    private static final int LINE_SPACE_SMALL = 15;
    private static final int LINE_SPACE_MEDIUM = 20;
    private static final int LINE_SPACE_BIG = 40;
    private static final int PAGE_LEFT_MARGIN = 45;
    private static final int PAGE_TOP_MARGIN = 60;
    private static final int PAGE_BOTTOM_MARGIN = 60;
    private static final int PIC_BORDER = 5;
    private static final float TEXT_SIZE_SMALL = 10;
    private static final float TEXT_SIZE_M = 14;
    private static final float TEXT_SIZE_TITLE = 24;


    /**
     * Reads layout preferences once, so a factory keeps the values it saw when created.
     */
    public PDFFactory(Context context) {
        mContext = context;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Integer.decode also accepts prefixed forms such as "0x10". A stored value that is not a
        // number throws NumberFormatException here.
        picsInLine = Integer.decode(sharedPrefs.getString("pic_in_line", "3"));
        picResolution = Integer.decode(sharedPrefs.getString("pdf_resolutions_list", "240"));
        // The preference default is true, so crop-to-square is used unless the user turned it off.
        picFitTo = sharedPrefs.getBoolean("pic_fit_to_rect", true);
    }

    /**
     * Builds the whole PDF in one pass and returns the written file. On a FileNotFoundException
     * (for example an unreadable photo path) or another IOException it shows a Toast and returns
     * null. The output name is currentName plus ".pdf" in the cache directory, so a repeated name
     * overwrites the earlier file.
     */
    public File cookPDF(File current_Report_dir, ViewGroup llReportContent, String currentName) {
        llReportTitle = llReportContent;
        this.currentName = currentName;
        currentReportDir = current_Report_dir;
        File file = null;
        try {
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                    .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            pdfDocument = new PrintedPdfDocument(mContext, attributes);
            // page size in points, whole inches only
            pageHeight = attributes.getMediaSize().getHeightMils() / 1000 * 72;
            pageWidth = attributes.getMediaSize().getWidthMils() / 1000 * 72;
            // Page number 1 becomes the cover page; PrepareTilePage finishes it and opens the
            // first content page.
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, current_page).create();
            page = pdfDocument.startPage(pageInfo);
            canvas = page.getCanvas();
            int wrapsCount = llReportContent.getChildCount();
            Paint paint = new Paint();
            // Must run before the loop: it draws on the page just started and leaves canvas
            // pointing at a fresh page for the content.
            PrepareTilePage(currentName);
            currentBaseLine = PAGE_TOP_MARGIN;  // page top margin
            for (int i = 0; i < wrapsCount; i++) {
                // Wrap name
                paint.setColor(Color.GRAY);
                paint.setTextSize(TEXT_SIZE_M);
                // The text height plus the bottom margin, as the element checks add, keeps the
                // heading and its rule clear of the footer.
                checkPageEnd((int) Math.abs(paint.getTextSize()) + PAGE_BOTTOM_MARGIN, paint);
                // The text is drawn with its baseline at the cursor, so the cursor is then moved
                // down by the text size (14) before the rule.
                canvas.drawText(((el_Wrap) llReportContent.getChildAt(i)).el_tv_Wrap_Name.getText().toString(),
                        PAGE_LEFT_MARGIN, currentBaseLine, paint);
                currentBaseLine = currentBaseLine + (int) paint.getTextSize();
                // Draws the grey rule under the heading and moves the cursor a further 20 points.
                DrawHorLine(paint, pageInfo);
                el_Wrap wrap = ((el_Wrap) llReportContent.getChildAt(i));
                LinearLayout temp = wrap.ll_el_Container;
                int elCount = temp.getChildCount();
                for (int j = 0; j < elCount; j++) {
                    // Each child's tag selects how it is drawn. A tag matching none of the
                    // branches draws nothing and leaves the cursor unchanged. A null tag would
                    // throw on toString().
                    if(temp.getChildAt(j).getTag().toString().equals("Title")) {
                        // Title
                        tp = new TextPaint();
                        tp.setColor(Color.BLACK);
                        tp.setTextSize(TEXT_SIZE_SMALL);
                        tp.setTextAlign(Paint.Align.LEFT);
                        tp.setAntiAlias(true);
                        // The available width is 576 - 45 - 45 = 486 points. The measured height
                        // decides both the page break and how far the cursor moves after drawing.
                        currentTextHeight = measureMultiLineText(tp, PAGE_LEFT_MARGIN, pageWidth - PAGE_LEFT_MARGIN,
                                ((el_Text) temp.getChildAt(j)).tv_el_text.getText().toString());
                        checkPageEnd(currentTextHeight + PAGE_BOTTOM_MARGIN, paint);
                        // Unlike drawText, the layout is drawn with its top at the cursor, so text
                        // blocks start at currentBaseLine and extend downward.
                        drawMultiLineText(canvas, tp, PAGE_LEFT_MARGIN, currentBaseLine,
                                pageWidth - PAGE_LEFT_MARGIN,
                                ((el_Text) temp.getChildAt(j)).tv_el_text.getText().toString());
                        currentBaseLine = currentBaseLine + currentTextHeight + LINE_SPACE_SMALL;
                    } else if(temp.getChildAt(j).getTag().toString().equals("Input")) {
                        // Input
                        if(((el_Input)temp.getChildAt(j)).type.equals("Check List")) {
                            // Check List type
                            tp = new TextPaint();
                            tp.setColor(Color.BLACK);
                            tp.setTextSize(TEXT_SIZE_SMALL);
                            tp.setTextAlign(Paint.Align.LEFT);
                            tp.setAntiAlias(true);
                            // The label and the selected spinner item are joined into one string,
                            // with the item in angle brackets after a run of spaces, and wrapped
                            // as a single block.
                            currentTextHeight = measureMultiLineText(tp,  PAGE_LEFT_MARGIN, pageWidth - PAGE_LEFT_MARGIN,
                                    ((TextView)(((LinearLayout)(((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0))).getChildAt(0))).getText().toString()+
                                            "          <" +((Spinner)((LinearLayout)((LinearLayout)((el_Input) temp.getChildAt(j)).getChildAt(0)).getChildAt(0)).getChildAt(1)).getSelectedItem().toString() + ">");
                            checkPageEnd(currentTextHeight + PAGE_BOTTOM_MARGIN, paint);
                            drawMultiLineText(canvas, tp, PAGE_LEFT_MARGIN, currentBaseLine, pageWidth - PAGE_LEFT_MARGIN,
                                    ((TextView)(((LinearLayout)(((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0))).getChildAt(0))).getText().toString()+
                                            "            <" +((Spinner)((LinearLayout)((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0)).getChildAt(1)).getSelectedItem().toString() + ">");
                            currentBaseLine = currentBaseLine + currentTextHeight + LINE_SPACE_SMALL;
                        } else {
                            // other type
                            tp = new TextPaint();
                            tp.setColor(Color.BLACK);
                            tp.setTextSize(TEXT_SIZE_SMALL);
                            tp.setTextAlign(Paint.Align.LEFT);
                            tp.setAntiAlias(true);
                            // For other input types the label and the typed EditText text are
                            // joined with a single space.
                            currentTextHeight = measureMultiLineText(tp,  PAGE_LEFT_MARGIN, pageWidth - PAGE_LEFT_MARGIN,
                                    ((TextView)(((LinearLayout)(((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0))).getChildAt(0))).getText().toString()+
                                            " " +((EditText)((LinearLayout)((LinearLayout)((el_Input) temp.getChildAt(j)).getChildAt(0)).getChildAt(0)).getChildAt(1)).getText().toString());
                            checkPageEnd(currentTextHeight + PAGE_BOTTOM_MARGIN, paint);
                            drawMultiLineText(canvas, tp, PAGE_LEFT_MARGIN, currentBaseLine, pageWidth - PAGE_LEFT_MARGIN, ((TextView)(((LinearLayout)(((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0))).getChildAt(0))).getText().toString()+
                                    " " +((EditText)((LinearLayout)((LinearLayout)((el_Input) temp.getChildAt(j)).getChildAt(0)).getChildAt(0)).getChildAt(1)).getText().toString());
                            currentBaseLine = currentBaseLine + currentTextHeight + LINE_SPACE_SMALL;
                        }
                    } else if(temp.getChildAt(j).getTag().toString().equals("Location") || temp.getChildAt(j).getTag().toString().equals("Location GPS")) {
                        // Location
                        el_location location = (el_location) temp.getChildAt(j);
                        String lat = ((el_location) location).tv_Lat.getText().toString();
                        String longt = ((el_location) location).tv_Long.getText().toString();
                        // Real values are printed only when neither field reads "0.00". For
                        // example, lat "51.50" with long "0.00" goes to the else branch and prints
                        // zeros for both.
                        if(!lat.equals("0.00") && !longt.equals("0.00")) {
                            tp = new TextPaint();
                            tp.setColor(Color.BLACK);
                            tp.setTextSize(TEXT_SIZE_SMALL);
                            tp.setTextAlign(Paint.Align.LEFT);
                            tp.setAntiAlias(true);
                            currentTextHeight = measureMultiLineText(tp,  PAGE_LEFT_MARGIN, pageWidth - PAGE_LEFT_MARGIN,
                                    "Given coordinates - lat: " + lat + " long: " + longt);
                            checkPageEnd(currentTextHeight + PAGE_BOTTOM_MARGIN, paint);
                            drawMultiLineText(canvas, tp, PAGE_LEFT_MARGIN, currentBaseLine, pageWidth - PAGE_LEFT_MARGIN, "Given coordinates - lat: " + lat + " long: " + longt);
                            currentBaseLine = currentBaseLine + currentTextHeight + LINE_SPACE_SMALL;
                        } else {
                            tp = new TextPaint();
                            tp.setColor(Color.BLACK);
                            tp.setTextSize(TEXT_SIZE_SMALL);
                            tp.setTextAlign(Paint.Align.LEFT);
                            tp.setAntiAlias(true);
                            currentTextHeight = measureMultiLineText(tp,  PAGE_LEFT_MARGIN, pageWidth - PAGE_LEFT_MARGIN, "Given coordinates - lat:0.00" + " long:0.00");
                            checkPageEnd(currentTextHeight + PAGE_BOTTOM_MARGIN, paint);
                            drawMultiLineText(canvas, tp, PAGE_LEFT_MARGIN, currentBaseLine, pageWidth - PAGE_LEFT_MARGIN, "Given coordinates - lat:0.00" + " long:0.00");
                            currentBaseLine = currentBaseLine + currentTextHeight + LINE_SPACE_SMALL;
                        }
                    }
                    else if(temp.getChildAt(j).getTag().toString().equals("Photos")) {
                        el_Photos photosElement = (el_Photos)temp.getChildAt(j);
                        // Photo thumbnails are taken from a fixed path: element child 0 (a
                        // LinearLayout), its child 1 (a HorizontalScrollView), then that view's
                        // child 0, whose children are PhotoElements.
                        LinearLayout ll_photos = (LinearLayout)((HorizontalScrollView)((LinearLayout)(photosElement).getChildAt(0)).getChildAt(1)).getChildAt(0);
                        Bitmap bitmap;
                        int photosCount = ll_photos.getChildCount();
                        // Each grid cell is square. With 3 photos per line: (576 - 90) / 3 = 162
                        // points.
                        int photoDim = (pageWidth - 2*PAGE_LEFT_MARGIN) / picsInLine;
                        // Rounds up so a partial last row still gets a row. For example, 7 photos
                        // at 3 per line gives ceil(7/3) = 3 rows.
                        int rowCount = (int)Math.ceil((double)photosCount / (double)picsInLine);
                        // c is a running index across all rows. It is not reset per row, so row r
                        // starts at photo r * picsInLine.
                        int c = 0;
                        for (int row = 0; row < rowCount; row++) {
                            // check if image fits (at least partially) to the rest of page
                            checkPageEnd(photoDim + PAGE_BOTTOM_MARGIN, paint);
                            for (int col = 0; col < picsInLine; col++) {
                                // getChildAt returns null past the last photo, which happens only
                                // in the last partial row. Those cells are left empty; for
                                // example, with 4 photos the second row draws index 3 and skips 4
                                // and 5.
                                if (ll_photos.getChildAt(c) == null) {
                                    c++;
                                    continue;
                                }
                                // The cell's square is inset by PIC_BORDER on all sides, so a
                                // 162-point cell holds a 152-point picture or outline.
                                if (((PhotoElement) ll_photos.getChildAt(c)).mUri == null) {
                                    // gray outlined square for pictures without a file
                                    Paint pr = new Paint();
                                    pr.setColor(Color.GRAY);
                                    pr.setStyle(Paint.Style.STROKE);
                                    pr.setStrokeWidth(1);
                                    canvas.drawRect(new Rect(photoDim * col + PAGE_LEFT_MARGIN + PIC_BORDER,
                                            currentBaseLine + PIC_BORDER,
                                            photoDim * col + PAGE_LEFT_MARGIN + photoDim - PIC_BORDER,
                                            currentBaseLine + photoDim - PIC_BORDER), pr);
                                } else {
                                    String sUri = ((PhotoElement) ll_photos.getChildAt(c)).mUri.getPath();
                                    // A missing file throws FileNotFoundException, which ends the
                                    // whole export through cookPDF's first catch.
                                    FileInputStream inputStream = new FileInputStream(sUri);
                                    Bitmap distPic = Utils.scalePicPDF(mContext, inputStream, picResolution);
                                    bitmap = distPic;
                                    // Crop mode takes the largest centred square of the bitmap so
                                    // the picture is not distorted in the square cell.
                                    if(picFitTo) {
                                        // fit to square
                                        Rect rect;
                                        // Centres the crop on the longer side. For example, a 240
                                        // x 320 bitmap gives an offset of (320 - 240) / 2 = 40 and
                                        // a source rect of (0, 40, 240, 280).
                                        if (bitmap.getHeight() > bitmap.getWidth()) {
                                            // recalculate center
                                            rect = new Rect(0, (int) ((bitmap.getHeight() - bitmap.getWidth()) / 2),
                                                    bitmap.getWidth(), (int) ((bitmap.getHeight() - bitmap.getWidth()) / 2 + bitmap.getWidth()));
                                        } else {
                                            // recalculate center
                                            rect = new Rect((int) ((bitmap.getWidth() - bitmap.getHeight()) / 2),
                                                    0, (int) ((bitmap.getWidth() - bitmap.getHeight()) / 2 + bitmap.getHeight()),
                                                    bitmap.getHeight());
                                        }
                                        canvas.drawBitmap(bitmap,
                                                rect,
                                                new Rect(photoDim * col + PAGE_LEFT_MARGIN + PIC_BORDER,
                                                        currentBaseLine + PIC_BORDER,
                                                        photoDim * col + PAGE_LEFT_MARGIN + photoDim - PIC_BORDER,
                                                        currentBaseLine + photoDim - PIC_BORDER), null);
                                    } else {
                                        // draw the top-left resolution-sized square of the scaled picture
                                        canvas.drawBitmap(bitmap, new Rect(0, 0, picResolution, picResolution),
                                                new Rect(photoDim * col + PAGE_LEFT_MARGIN + PIC_BORDER,
                                                        currentBaseLine + PIC_BORDER,
                                                        photoDim * col + PAGE_LEFT_MARGIN + photoDim - PIC_BORDER,
                                                        currentBaseLine + photoDim - PIC_BORDER), null);
                                    }
                                }
                                c++;
                            }
                            // The cursor moves one full cell per row. The PIC_BORDER insets are
                            // inside the cell, so no extra gap is added between rows.
                            currentBaseLine = currentBaseLine + photoDim;
                        }
                        currentBaseLine += LINE_SPACE_SMALL;
                    }
                    else if(temp.getChildAt(j).getTag().toString().equals("Audio")) {
                        // Audio
                        paint.setColor(Color.BLACK);
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setTextSize(TEXT_SIZE_SMALL);
                        // Only the text height is reserved here, without the bottom margin the
                        // other elements add.
                        checkPageEnd(Math.round(paint.getTextSize()), paint);
                        canvas.drawText("Audi content cannot be inserted in PDF file.", PAGE_LEFT_MARGIN, currentBaseLine, paint);
                        // A single line of notice text advances the cursor by the small line space
                        // only.
                        currentBaseLine += LINE_SPACE_SMALL;
                    }
                }
                // Adds a gap between consecutive wraps.
                currentBaseLine += LINE_SPACE_MEDIUM;
            }
            // The last content page gets its footer here; earlier pages get theirs from
            // checkPageEnd.
            setPageFooter(paint);
            pdfDocument.finishPage(page);
            File pdfDirPath = new File(String.valueOf(mContext.getCacheDir()));
            file = new File(pdfDirPath, currentName + ".pdf");
            // The stream is kept in a field and closed only after writeTo and close succeed.
            os = new FileOutputStream(file);
            pdfDocument.writeTo(os);
            pdfDocument.close();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "File not found. Please check your report consistency.", Toast.LENGTH_LONG).show();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Something wrong: " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
            file = null;
        }
        return file;
    }

    /**
     * Draws the cover page. It has a grey border inset 20 points, centred title text, an optional
     * logo, and the creation time at the bottom. It then finishes that page and opens the next
     * one. The cover gets no setPageFooter call.
     */
    private void PrepareTilePage(String currentName) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TEXT_SIZE_TITLE);
        Paint pr = new Paint();
        pr.setColor(Color.GRAY);
        pr.setTextAlign(Paint.Align.CENTER);
        pr.setStyle( Paint.Style.STROKE);
        pr.setStrokeWidth(2);
        // Centre x is 576 / 2 = 288. The "Report Name: " label sits at y = 792 / 2 - 60 = 336, and
        // the name itself is drawn larger, 40 points lower at y = 376.
        canvas.drawRect(new Rect(20, 20, pageWidth-20, pageHeight-20), pr);
        // draw content
        canvas.drawText("Report Name: ", pageWidth / 2, pageHeight / 2 - 60, textPaint);
        textPaint.setTextSize(34);
        canvas.drawText(currentName, pageWidth / 2, pageHeight / 2 - 60 + LINE_SPACE_BIG, textPaint);
        // draw logo
        String sUri = currentReportDir.getAbsolutePath() + File.separator + "logo_48.png";
        try {
            // The logo is read from logo_48.png in the report directory. The top-left 48 x 48
            // source square is drawn centred at y = 792/4*3 = 594. If the file cannot be decoded,
            // the resulting exception is printed and the cover is drawn without a logo.
            Bitmap bitmap = BitmapFactory.decodeFile(sUri);
            canvas.drawBitmap(bitmap, new Rect(0, 0, 48, 48),
                    new Rect(pageWidth / 2 - 24, pageHeight/4*3,
                            pageWidth / 2 +24, pageHeight/4*3 + 48), textPaint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // draw creation date and generator note
        textPaint.setTextSize(TEXT_SIZE_M);
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        // The creation time sits at y = 792 - 60 = 732, with the small note 20 points below it.
        canvas.drawText(formattedDate, pageWidth / 2, pageHeight - PAGE_BOTTOM_MARGIN, textPaint);
        textPaint.setTextSize(TEXT_SIZE_SMALL);
        canvas.drawText("Generated by 'Instant Report Notes\u00AE'", pageWidth / 2, pageHeight - PAGE_BOTTOM_MARGIN + LINE_SPACE_MEDIUM, textPaint);
        // The cover is finished here. The next page gets number current_page + 1, but current_page
        // itself is left unchanged.
        pdfDocument.finishPage(page);
        // next page
        pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, current_page + 1).create();
        page = pdfDocument.startPage(pageInfo);
        canvas = page.getCanvas();
    }

    /**
     * Starts a new page when an element of the given height would pass the page bottom. Callers
     * usually add PAGE_BOTTOM_MARGIN to keep content above the footer. For example, with the
     * cursor at 700 and a 40-point text block, 700 + 40 + 60 = 800 > 792, so a break occurs and
     * the cursor resets to 60. The footer call changes the shared paint's colour and size, so
     * callers set the paint again before drawing with it.
     */
    private void checkPageEnd(int elementHeight /* pic, text */, Paint paint) {
        if ((currentBaseLine + elementHeight) > pageHeight) {
            currentBaseLine = PAGE_TOP_MARGIN;
            setPageFooter(paint);
            pdfDocument.finishPage(page);
            // Create a new page description
            current_page++;
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, current_page).create();
            // Create a new page from the PageInfo
            page = pdfDocument.startPage(pageInfo);
            // This is the area we need to work on and display the content
            canvas = page.getCanvas();
        }
    }
    /**
     * Draws the footer on the current canvas before that page is finished. The footer is a grey
     * rule, a generator note, the current time and the page number.
     */
    private void setPageFooter(Paint paint) {
        // With the letter page size, the rule is at 792 - 60 + 15 = 747, the note at 762, and the
        // date and page number at 777.
        int offset = pageHeight - PAGE_BOTTOM_MARGIN + LINE_SPACE_SMALL;
        paint.setColor(Color.GRAY);
        canvas.drawLine(2, offset, pageWidth - 2, offset, paint);
        offset += LINE_SPACE_SMALL;
        paint.setColor(Color.GRAY);
        paint.setTextSize(TEXT_SIZE_SMALL);
        canvas.drawText("Generated by 'Instant Report Notes\u00AE'", 20, offset, paint);
        offset += LINE_SPACE_SMALL;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        canvas.drawText(formattedDate, 20, offset, paint);
        // The page number is placed at x = 576 - 90 = 486, leaving room for short numbers before
        // the right edge.
        canvas.drawText("Page: " + current_page, pageWidth - 2 * PAGE_LEFT_MARGIN, offset, paint);
    }

    /**
     * Draws a rule across the content width at the cursor, then moves the cursor 20 points so the
     * next block clears it.
     */
    private void DrawHorLine(Paint paint, PdfDocument.PageInfo pageInfo) {
        paint.setColor(Color.GRAY);
        canvas.drawLine(PAGE_LEFT_MARGIN, currentBaseLine, pageInfo.getPageWidth() - PAGE_LEFT_MARGIN, currentBaseLine, paint);
        currentBaseLine += LINE_SPACE_MEDIUM;
    }
    /**
     * Draws text wrapped to the width right - left. The canvas is translated so the layout's
     * top-left corner lands at (left, top), and save/restore undoes that translation. The layout
     * parameters match measureMultiLineText, so a height measured there with the same paint, width
     * and text fits what is drawn here.
     */
    public static void drawMultiLineText(Canvas _canvas, TextPaint _textPaint, float _left, float _top, float _right, String _text) {
        StaticLayout measuringTextLayout = new StaticLayout(
                _text, _textPaint, (int) Math.abs(_right - _left), Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
        _canvas.save();
        _canvas.translate(_left, _top);
        measuringTextLayout.draw(_canvas);
        _canvas.restore();
    }
    /**
     * Returns the wrapped height of the text: the bottom of its last line. StaticLayout reports
     * one line even for an empty string, so the index is never negative.
     */
    public static int measureMultiLineText(TextPaint _textPaint, float _left, float _right, String _text) {
        StaticLayout measuringTextLayout = new StaticLayout(
                _text, _textPaint, (int) Math.abs(_right - _left), Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
        int totalLineCount = measuringTextLayout.getLineCount();
        return measuringTextLayout.getLineBottom(totalLineCount - 1 );
    }
}

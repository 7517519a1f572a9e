/*
 * STAND-IN, tests only: a Robolectric shadow of android.graphics.pdf.PdfDocument (and so of
 * android.print.pdf.PrintedPdfDocument), registered for every Robolectric run through
 * src/test/resources/robolectric.properties (shadows=). Robolectric has no native PDF side, so
 * here each page's canvas is a real android.graphics.Canvas that turns what is drawn on it (text,
 * lines, rectangles, bitmaps, save/translate/restore) into PDF page content, and writeTo writes
 * the real PDF through Apache PDFBox (text in Helvetica; characters it cannot encode become '?').
 */
package com.sylelor.wrapper.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final PDDocument pdf = new PDDocument();
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private PageCanvas currentCanvas;

    @Implementation
    protected void __constructor__() {
    }

    /**
     * Unlike the platform, none of these methods check whether the document was already closed.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        if (currentCanvas != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        currentCanvas = new PageCanvas(pdf, pageInfo.getPageWidth(), pageInfo.getPageHeight());
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, currentCanvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (currentCanvas == null || page.getCanvas() != currentCanvas) {
            throw new IllegalStateException("invalid page");
        }
        currentCanvas.finish();
        currentCanvas = null;
        pages.add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (currentCanvas != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        pdf.save(out);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() throws IOException {
        pdf.close();
    }

    /**
     * Empty here, whereas the platform's finalizer disposes of a document left open.
     */
    @Implementation
    protected void finalize() {
    }

    /** A page's canvas: Android's y-down coordinates are kept by flipping the PDF page once. */
    static class PageCanvas extends Canvas {
        /**
         * Only text, lines, rectangles, Rect-based bitmaps, save, restore and translate reach the
         * PDF. Any other Canvas call, such as scale, clipRect, drawCircle or drawPath, falls
         * through to the plain Canvas and leaves no mark on the page.
         */
        private final PDDocument pdf;
        private final int width;
        private final int height;
        private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        private final Deque<float[]> saved = new ArrayDeque<>();
        private float dx;
        private float dy;
        private PDPageContentStream cs;

        PageCanvas(PDDocument pdf, int width, int height) {
            this.pdf = pdf;
            this.width = width;
            this.height = height;
            PDPage page = new PDPage(new PDRectangle(width, height));
            pdf.addPage(page);
            try {
                cs = new PDPageContentStream(pdf, page);
                cs.transform(new Matrix(1, 0, 0, -1, 0, height));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        void finish() {
            try {
                cs.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cs = null;
        }

        private PDPageContentStream cs() {
            if (cs == null) {
                throw new IllegalStateException("page finished");
            }
            return cs;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public boolean getClipBounds(Rect bounds) {
            // Reports the whole page shifted by the translations so far; clips are not tracked, so
            // any clip the caller set does not show here.
            bounds.set((int) -dx, (int) -dy, (int) (width - dx), (int) (height - dy));
            return true;
        }

        @Override
        public int save() {
            saved.push(new float[]{dx, dy});
            try {
                cs().saveGraphicsState();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return saved.size();
        }

        @Override
        public void restore() {
            // An unmatched restore throws NoSuchElementException from the empty deque, where
            // Android's Canvas throws IllegalStateException; restoreToCount is not overridden and
            // does not unwind this stack.
            float[] d = saved.pop();
            dx = d[0];
            dy = d[1];
            try {
                cs().restoreGraphicsState();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void translate(float x, float y) {
            dx += x;
            dy += y;
            try {
                cs().transform(Matrix.getTranslateInstance(x, y));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /**
         * Alpha is dropped, so translucent paint comes out opaque, unlike on a real canvas.
         */
        private static float[] rgb(Paint paint) {
            int c = paint.getColor();
            return new float[]{Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f};
        }

        private String encodable(String s) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                // Control characters such as tabs and newlines are dropped rather than drawn.
                if (ch < ' ') {
                    continue;
                }
                try {
                    font.encode(String.valueOf(ch));
                    sb.append(ch);
                } catch (IllegalArgumentException | IOException e) {
                    sb.append('?');
                }
            }
            return sb.toString();
        }

        /**
         * The paint's typeface, bold, underline and text scale are ignored; only its size, colour
         * and alignment are used.
         */
        private void text(String s, float x, float y, Paint paint) {
            String t = encodable(s);
            if (t.isEmpty()) {
                return;
            }
            try {
                float size = paint.getTextSize();
                float w = font.getStringWidth(t) / 1000 * size;
                if (paint.getTextAlign() == Paint.Align.CENTER) {
                    x -= w / 2;
                } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                    x -= w;
                }
                float[] c = rgb(paint);
                PDPageContentStream s_ = cs();
                s_.beginText();
                s_.setNonStrokingColor(c[0], c[1], c[2]);
                s_.setFont(font, size);
                s_.setTextMatrix(new Matrix(1, 0, 0, -1, x, y));
                s_.showText(t);
                s_.endText();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            text(new String(text, index, count), x, y, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            text(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            text(text.substring(start, end), x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            text(text.subSequence(start, end).toString(), x, y, paint);
        }

        /**
         * The context range and the isRtl flag are ignored; the run is drawn left to right like
         * plain text.
         */
        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                float x, float y, boolean isRtl, Paint paint) {
            text(new String(text, index, count), x, y, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                float x, float y, boolean isRtl, Paint paint) {
            text(text.subSequence(start, end).toString(), x, y, paint);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            try {
                float[] c = rgb(paint);
                cs().setStrokingColor(c[0], c[1], c[2]);
                cs().setLineWidth(paint.getStrokeWidth());
                cs().moveTo(startX, startY);
                cs().lineTo(stopX, stopY);
                cs().stroke();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            try {
                float[] c = rgb(paint);
                cs().setStrokingColor(c[0], c[1], c[2]);
                cs().setNonStrokingColor(c[0], c[1], c[2]);
                cs().setLineWidth(paint.getStrokeWidth());
                cs().addRect(left, top, right - left, bottom - top);
                if (paint.getStyle() == Paint.Style.STROKE) {
                    cs().stroke();
                } else if (paint.getStyle() == Paint.Style.FILL) {
                    cs().fill();
                } else {
                    cs().fillAndStroke();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void drawRect(Rect r, Paint paint) {
            drawRect(r.left, r.top, r.right, r.bottom, paint);
        }

        @Override
        public void drawRect(RectF r, Paint paint) {
            drawRect(r.left, r.top, r.right, r.bottom, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            Rect s = src == null ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : new Rect(src);
            if (!s.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                return;
            }
            int[] pixels = new int[s.width() * s.height()];
            bitmap.getPixels(pixels, 0, s.width(), s.left, s.top, s.width(), s.height());
            BufferedImage image = new BufferedImage(s.width(), s.height(), BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, s.width(), s.height(), pixels, 0, s.width());
            try {
                PDImageXObject xo = LosslessFactory.createFromImage(pdf, image);
                cs().drawImage(xo, new Matrix(dst.width(), 0, 0, -dst.height(), dst.left, dst.bottom));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            drawBitmap(bitmap, src, new RectF(dst), paint);
        }
    }
}

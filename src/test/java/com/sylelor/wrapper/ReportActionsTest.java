/*
 * Robolectric tests that start MainActivity, drive the report and template lists with touches,
 * menu items and dialogs, and check the files left under external Wrapper/DATA and
 * Wrapper/Templates, as well as toasts and started intents. setUp writes one report, Bridge, with
 * the XML fixture and a 400x300 JPEG, wrx1.jpg, before any activity starts. The helpers build
 * MotionEvents for taps and swipes, idle the main looper so that the lists lay out again, and find
 * rows by their tvItemDiscr text, so only rows that are currently laid out can be found. The send,
 * share, PDF and export tests read their output back through the content resolver.
 */
package com.sylelor.wrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sylelor.wrapper.ui.fragments.elements.el_Input;
import com.sylelor.wrapper.ui.fragments.elements.el_Wrap;
import com.sylelor.wrapper.ui.fragments.reportFragment;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: report and template actions, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReportActionsTest {
    /**
     * The fixture has two wraps: Site holds a title, a text input, a check-list input, a location
     * and a two-slot Photos element whose second slot has the uri "null"; Notes is empty. Import
     * and export tests compare their output to this string byte for byte.
     */
    static final String XML = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><root><wrap name=\"Site\">"
            + "<el_item type=\"Title\">Roof is fine</el_item>"
            + "<el_item type=\"Input\" input_type=\"Text\" input_name=\"Owner\">Ann</el_item>"
            + "<el_item type=\"Input\" input_type=\"Check List\" input_name=\"Safe\">No</el_item>"
            + "<el_item type=\"Location\" lat=\"51.5\" long=\"-0.12\"/>"
            + "<el_item type=\"Photos\" num_of_pics=\"2\"><photo_item tag=\"Front\" uri=\"wrx1.jpg\"/>"
            + "<photo_item tag=\"Back\" uri=\"null\"/></el_item></wrap><wrap name=\"Notes\"/></root>";
    File wrapper, data, downloads;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The same paths that the app's code builds from external storage: Wrapper, then
        // DATA/<report>.
        wrapper = new File(Environment.getExternalStorageDirectory(), "Wrapper");
        data = new File(wrapper, "DATA");
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // commit writes synchronously, so the preference is stored before any test launches the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("fistTime", true).commit();
        // The folder name is the name shown in the report list row.
        write(new File(data, "Bridge/ecpk_19281.xml"), XML);
        // A blank picture; the PDF test expects it on the page at 120x120.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", new File(data, "Bridge/wrx1.jpg"));
    }

    static void write(File file, String text) throws Exception {
        // mkdirs creates nested folders such as Bridge/ on first use.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    // Streams from the provider are left open: closing its descriptor under Robolectric on Java 17
    // needs java.io opened to reflection.
    static String read(InputStream in) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so the PDF bytes survive the round trip
        // through getBytes("ISO-8859-1").
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toString("ISO-8859-1");
    }

    static void idle() { // a frame's time, so that the lists lay out their rows again
        // Advances the paused main looper by 50 ms and runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times at 100 ms, about 60 s, for background work such as PDF building;
        // the final assert fails the test on timeout.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
        idle();
    }

    void start() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    ListView list() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Only laid-out children are searched, so a row scrolled out of view raises the
     * AssertionError.
     */
    View row(String name) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvItemDiscr)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * DOWN, an optional MOVE at the midpoint, then UP, 10 ms apart; when x0 equals x1 the gesture
     * is a tap.
     */
    void touch(float x0, float x1, float y) {
        ListView list = list();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        if (x1 != x0) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
        idle();
    }

    String name(int child) {
        return ((TextView) list().getChildAt(child).findViewById(R.id.tvItemDiscr)).getText().toString();
    }

    void tap(String name) {
        touch(20, 20, row(name).getTop() + 5);
    }

    void swipe(String name) {
        // A 290-pixel horizontal drag across the row, which opens its buttons.
        touch(10, 300, row(name).getTop() + 5);
    }

    void openBridge() {
        start();
        tap("Bridge");
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes that the latest dialog's custom view is an EditText.
     */
    void answer(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    Intent started() {
        // This consumes the recorded intent; tests that must check nothing was started use
        // peekNextStartedActivity instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    String zipEntries(InputStream in) throws Exception {
        StringBuilder names = new StringBuilder();
        ZipInputStream zip = new ZipInputStream(in);
        // Entry names are joined with ';' so that contains can check them.
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.append(e.getName()).append(';');
        return names.toString();
    }

    @Test
    public void saveWritesWhatWasEdited() throws Exception {
        openBridge();
        // The first wrap is Site; child 1 of its container is the Owner input, after the title at
        // 0.
        el_Wrap site = (el_Wrap) ((ViewGroup) activity.findViewById(R.id.ll_report_title)).getChildAt(0);
        ((EditText) ((el_Input) site.ll_el_Container.getChildAt(1)).ll_input.getChildAt(1)).setText("Bob");
        menu(R.id.menu_save);
        assertEquals("Report saved...", ShadowToast.getTextOfLatestToast());
        String xml = new String(Files.readAllBytes(new File(data, "Bridge/ecpk_19281.xml").toPath()), "UTF-8");
        // The edited value must appear as element text in the saved XML.
        assertTrue(xml, xml.contains(">Bob<"));
        assertTrue(new File(data, "Bridge/index.html").exists());
    }

    @Test
    public void aRefusedReportStopsNoLaterSave() throws Exception {
        // A truncated XML file that cannot be parsed.
        write(new File(data, "Broken/ecpk_19281.xml"), "<root><wrap");
        start();
        tap("Broken");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something wrong with this package"));
        // Creating a new report after the refused one must still work.
        menu(R.id.menu_new_fr);
        answer("After");
        assertTrue(new File(data, "After/ecpk_19281.xml").exists());
    }

    @Test
    public void sendAttachesTheZippedReportThroughTheProvider() throws Exception {
        openBridge();
        menu(R.id.menu_sent);
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is named after the report and served by the provider.
        assertEquals("content://com.sylelor.wrapper.provider/Bridge.zip", uri.toString());
        String entries = zipEntries(activity.getContentResolver().openInputStream(uri));
        // Entries keep the report folder as a prefix.
        assertTrue(entries, entries.contains("Bridge/ecpk_19281.xml") && entries.contains("Bridge/wrx1.jpg"));
    }

    @Test
    public void shareZipsIntoWrapperAndOffersAChooser() throws Exception {
        openBridge();
        menu(R.id.menu_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share attaches a file Uri under Wrapper instead of a provider Uri.
        assertEquals(Uri.fromFile(new File(wrapper, "Bridge.zip")), uri);
        assertTrue(zipEntries(activity.getContentResolver().openInputStream(uri)).contains("Bridge/ecpk_19281.xml"));
    }

    @Test
    public void saveAsTemplateIsListedAmongTheTemplates() throws Exception {
        openBridge();
        menu(R.id.menu_save_as_template);
        answer("Inspection");
        String xml = new String(Files.readAllBytes(new File(wrapper, "Templates/Inspection.xml").toPath()), "UTF-8");
        // The template keeps the structure and input names but drops the value Ann.
        assertTrue(xml, xml.contains("name=\"Site\"") && xml.contains("input_name=\"Owner\"") && !xml.contains("Ann"));
        templates();
        row("Inspection.xml");
    }

    @Test
    public void pdfHasTitlePageWrapsElementsPhotosAndFooters() throws Exception {
        // Two pictures per line, a resolution of 120 and fit-to-rect are set before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pic_in_line", "2").putString("pdf_resolutions_list", "120").putBoolean("pic_fit_to_rect", true).commit();
        openBridge();
        menu(R.id.menu_save_as_pdf);
        // The PDF is built in the background, hence the polling.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is a chooser that wraps the view intent.
        Intent view = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.sylelor.wrapper.provider/Bridge.pdf", view.getData().toString());
        try (PDDocument pdf = Loader.loadPDF(read(activity.getContentResolver().openInputStream(view.getData())).getBytes("ISO-8859-1"))) {
            assertEquals(2, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            for (String s : new String[]{"Report Name:", "Bridge", "Site", "Roof is fine", "Owner Ann", "Safe", "<No>",
                    "Given coordinates - lat: 51.5 long: -0.12", "Notes", "Page: 1"}) {
                assertTrue(s + " in " + text, text.contains(s));
            }
            int images = 0;
            // Page index 1 is the second page; exactly one image is expected there, although the
            // Photos element has two slots and the second has the uri "null".
            for (COSName name : pdf.getPage(1).getResources().getXObjectNames()) {
                PDImageXObject image = (PDImageXObject) pdf.getPage(1).getResources().getXObject(name);
                assertEquals(120, image.getWidth());
                assertEquals(120, image.getHeight());
                images++;
            }
            assertEquals(1, images);
        }
    }

    @Test
    public void pdfOfAReportWhosePhotoIsGoneShowsTheError() throws Exception {
        openBridge();
        // The photo is deleted after the report opened, so only PDF building meets the missing
        // file.
        assertTrue(new File(data, "Bridge/wrx1.jpg").delete());
        menu(R.id.menu_save_as_pdf);
        waitFor(() -> "Error during PDF preparation....".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    void importFromDownloads(int menuId) {
        menu(menuId);
        // Picks the first file offered from Downloads.
        shadowOf(dialog()).clickOnItem(0);
        idle();
    }

    /**
     * Drawer position 1 switches the list to the templates.
     */
    void templates() {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        idle();
    }

    @Test
    public void searchFiltersTheReports() throws Exception {
        write(new File(data, "Tunnel/ecpk_19281.xml"), XML);
        start();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("bri", false);
        // The query "bri" is set without submitting and must match "Bridge", which has a capital
        // B.
        waitFor(() -> list().getAdapter().getCount() == 1);
        row("Bridge");
    }

    @Test
    public void longPressRenamesAReport() throws Exception {
        // A plain file in DATA must not show up as a report once the list reloads after the
        // rename.
        write(new File(data, "notes.txt"), "not a report");
        start();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("bri", false);
        waitFor(() -> list().getAdapter().getCount() == 1);
        row("Bridge").performLongClick();
        answer("Viaduct");
        assertTrue(new File(data, "Viaduct/ecpk_19281.xml").exists());
        row("Viaduct");
        // The renamed report replaces the old row, so the filtered list still holds one entry.
        assertEquals(1, list().getAdapter().getCount());
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("viad", false);
        waitFor(() -> list().getAdapter().getCount() == 1);
        row("Viaduct");
    }

    @Test
    public void renameOntoATakenNameSaysSo() throws Exception {
        write(new File(data, "Tunnel/ecpk_19281.xml"), XML);
        start();
        // Tunnel already exists, so the rename must be refused and Bridge left in place.
        row("Bridge").performLongClick();
        answer("Tunnel");
        assertEquals("Wrapper name already exist!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(data, "Bridge/ecpk_19281.xml").exists());
    }

    @Test
    public void swipeThenDeleteRemovesTheReportFolder() throws Exception {
        write(new File(data, "Tunnel/ecpk_19281.xml"), XML);
        start();
        // delete under a search: the second report of the list is the only row shown
        String second = ((TextView) list().getChildAt(1).findViewById(R.id.tvItemDiscr)).getText().toString();
        // The order of the rows is not fixed, so the name of the other report is derived from the
        // one found second.
        String first = second.equals("Bridge") ? "Tunnel" : "Bridge";
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(second, false);
        waitFor(() -> list().getAdapter().getCount() == 1);
        swipe(second);
        // The delete button is reachable only after the swipe has revealed the row's buttons.
        row(second).findViewById(R.id.ll_delete_b).performClick();
        idle();
        assertFalse(new File(data, second).exists());
        assertTrue(new File(data, first + "/ecpk_19281.xml").exists());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void swipeThenCopyMakesANamedCopy() throws Exception {
        start();
        swipe("Bridge");
        row("Bridge").findViewById(R.id.ll_copy_b).performClick();
        idle();
        // The copy includes the photo as well as the XML.
        assertTrue(new File(data, "Bridge copy/ecpk_19281.xml").exists() && new File(data, "Bridge copy/wrx1.jpg").exists());
        row("Bridge copy");
    }

    @Test
    public void importUnpacksAReportZipFromDownloads() throws Exception {
        // Pier is built in the app's files dir, outside DATA, and zipped into Downloads with the
        // app's own zipFileAtPath.
        File pier = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Pier");
        write(new File(pier, "ecpk_19281.xml"), XML);
        downloads.mkdirs();
        reportFragment.zipFileAtPath(pier.getPath(), new File(downloads, "Pier.zip").getPath());
        start();
        importFromDownloads(R.id.menu_import_fr);
        assertTrue(new File(data, "Pier/ecpk_19281.xml").exists());
        row("Pier");
    }

    @Test
    public void importOfAZipWithFolderEntriesUnpacksTheReport() throws Exception {
        downloads.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(downloads, "Pier.zip")));
        // Entries with a leading slash, plus an explicit folder entry.
        zip.putNextEntry(new ZipEntry("/Pier/"));
        zip.putNextEntry(new ZipEntry("/Pier/ecpk_19281.xml"));
        zip.write(XML.getBytes("UTF-8"));
        zip.close();
        start();
        importFromDownloads(R.id.menu_import_fr);
        assertEquals(XML, new String(Files.readAllBytes(new File(data, "Pier/ecpk_19281.xml").toPath()), "UTF-8"));
    }

    @Test
    public void aTapAfterTheOpenRowScrolledAwayOnlyClosesIt() throws Exception {
        // Twenty extra reports, R10 to R29, so the list can scroll.
        for (int i = 10; i < 30; i++) write(new File(data, "R" + i + "/ecpk_19281.xml"), XML);
        start();
        String first = name(0);
        swipe(first);
        assertEquals(View.VISIBLE, row(first).findViewById(R.id.ll_buttons).getVisibility());
        list().setSelection(15);
        idle();
        // The first tap after scrolling must only close the row that is still open, so nothing
        // starts; the second tap opens the report fragment tagged new_report.
        tap(name(0));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        tap(name(0));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("new_report") != null);
    }

    @Test
    public void importOverAnExistingReportAsksFirst() throws Exception {
        downloads.mkdirs();
        // The zip is made before old.txt exists, so old.txt surviving the import would mean the
        // folder was merged instead of replaced.
        reportFragment.zipFileAtPath(new File(data, "Bridge").getPath(), new File(downloads, "Bridge.zip").getPath());
        write(new File(data, "Bridge/old.txt"), "old");
        start();
        importFromDownloads(R.id.menu_import_fr);
        assertEquals("Destination directory exist....", shadowOf(dialog()).getTitle());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(data, "Bridge/old.txt").exists());
        assertTrue(new File(data, "Bridge/wrx1.jpg").exists());
    }

    @Test
    public void zipWithoutTheReportXmlIsRefused() throws Exception {
        downloads.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(downloads, "photos.zip")));
        // A zip that contains no ecpk_19281.xml.
        zip.putNextEntry(new ZipEntry("/Photos/wrx1.jpg"));
        zip.close();
        start();
        importFromDownloads(R.id.menu_import_fr);
        assertEquals("File is not Wrapper format!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(data, "Photos").exists());
    }

    /** A phone without a Downloads folder (Robolectric's own Environment always makes one). */
    @Implements(Environment.class)
    public static class NoDownloads extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // The returned folder is never created, so Downloads appears to be missing.
            return new File(getExternalStorageDirectory(), "missing");
        }
    }

    @Test
    @Config(shadows = NoDownloads.class)
    public void nothingToImportWithoutDownloads() {
        start();
        menu(R.id.menu_import_fr);
        assertEquals("Nothing to import....", shadowOf(dialog()).getMessage());
    }

    @Test
    public void searchFiltersTheTemplates() throws Exception {
        write(new File(wrapper, "Templates/Inspection.xml"), XML);
        write(new File(wrapper, "Templates/Audit.xml"), XML);
        start();
        templates();
        ((SearchView) activity.findViewById(R.id.searchViewT)).setQuery("insp", false);
        waitFor(() -> list().getAdapter().getCount() == 1);
        row("Inspection.xml");
    }

    @Test
    public void swipeThenDeleteRemovesTheTemplate() throws Exception {
        write(new File(wrapper, "Templates/Inspection.xml"), XML);
        start();
        templates();
        swipe("Inspection.xml");
        row("Inspection.xml").findViewById(R.id.ll_delete).performClick();
        idle();
        assertFalse(new File(wrapper, "Templates/Inspection.xml").exists());
        assertEquals(0, list().getAdapter().getCount());
    }

    /** Twenty templates, the list scrolled to the thirteenth. */
    void scrolledTemplates() throws Exception {
        // Twenty templates, T10 to T29.
        for (int i = 10; i < 30; i++) write(new File(wrapper, "Templates/T" + i + ".xml"), XML);
        start();
        templates();
        list().setSelection(12);
        idle();
    }

    @Test
    public void swipeThenDeleteInAScrolledListRemovesTheSwipedTemplate() throws Exception {
        scrolledTemplates();
        assertTrue(list().getFirstVisiblePosition() > 0);
        // The second visible child, not adapter position 1, checks that the swiped view is mapped
        // to the right item after scrolling.
        String swiped = name(1);
        swipe(swiped);
        row(swiped).findViewById(R.id.ll_delete).performClick();
        assertFalse(new File(wrapper, "Templates/" + swiped).exists());
        // 19 of the 20 templates remain.
        assertEquals(19, new File(wrapper, "Templates").list().length);
    }

    @Test
    public void aSwipeAfterScrollingClosesTheOpenTemplateRow() throws Exception {
        scrolledTemplates();
        String open = name(1);
        swipe(open);
        // Scrolling back by one row keeps the open row on screen as child 1.
        list().setSelection(11);
        idle();
        swipe(name(0));
        // The swipe on another row must close the row that was open.
        assertEquals(View.GONE, row(open).findViewById(R.id.ll_delete).getVisibility());
        long t = SystemClock.uptimeMillis(); // a swipe that ends below the list opens nothing
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row(open).getTop() + 5, 0));
        // The UP lands below the list's bottom edge.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, list().getHeight() + 20, 0));
        assertEquals(View.GONE, row(open).findViewById(R.id.ll_delete).getVisibility());
    }

    @Test
    public void swipeThenExportMailsTheTemplateThroughTheProvider() throws Exception {
        write(new File(wrapper, "Templates/Inspection.xml"), XML);
        start();
        templates();
        swipe("Inspection.xml");
        row("Inspection.xml").findViewById(R.id.ll_export).performClick();
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.sylelor.wrapper.provider/Inspection.xml", uri.toString());
        // The exported template, read through the provider, must equal the fixture exactly.
        assertEquals(XML, read(activity.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void importCopiesATemplateFromDownloads() throws Exception {
        // The template is written straight into Downloads.
        write(new File(downloads, "Audit.xml"), XML);
        start();
        templates();
        importFromDownloads(R.id.menu_import_tml);
        assertTrue(new File(wrapper, "Templates/Audit.xml").exists());
        row("Audit.xml");
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSo() throws Exception {
        openBridge();
        // Moving the folder away after opening makes the save's write fail.
        new File(data, "Bridge").renameTo(new File(data, "Moved"));
        menu(R.id.menu_save);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot save..."));
    }
}

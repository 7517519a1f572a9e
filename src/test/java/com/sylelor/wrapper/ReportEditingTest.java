/*
 * Robolectric tests that drive MainActivity through editing one report and check the result in the
 * saved XML on disk. Before each test, setup writes a report with the wraps A and B into the site
 * folder, launches the activity and opens that report by tapping the first row of the reports
 * list. The helpers build on one another: add() turns on edit mode when needed, picks an element
 * kind from the wrap's add dialog and returns the new element, and the dialog helpers act on
 * whichever dialog was shown last. saved() clicks the save menu item and reads the file back, and
 * reopen() leaves the report and taps it again so it is reloaded from that file. Two nested
 * shadows replace GPS status registration and the map fragment's map, each for a single test.
 */
package com.sylelor.wrapper;

import android.app.AlertDialog;
import android.compat.Compatibility;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.WebAppInterface;
import com.sylelor.wrapper.ui.fragments.elements.el_Audio;
import com.sylelor.wrapper.ui.fragments.elements.el_Input;
import com.sylelor.wrapper.ui.fragments.elements.el_Photos;
import com.sylelor.wrapper.ui.fragments.elements.el_Text;
import com.sylelor.wrapper.ui.fragments.elements.el_Wrap;
import com.sylelor.wrapper.ui.fragments.elements.el_location;
import com.sylelor.wrapper.ui.fragments.elements.el_webview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report editing from the start: edit mode, wraps, each element kind, drag and drop, save and reopen. */
@RunWith(RobolectricTestRunner.class)
public class ReportEditingTest {
    /**
     * Folder that holds the report file, the picture files whose names start with "wrx", the audio
     * files and index.html.
     */
    File dir = new File(Environment.getExternalStorageDirectory(), "Wrapper/DATA/Site");
    /**
     * A new activity is built for each test in open().
     */
    MainActivity activity;

    @Before
    public void open() throws IOException {
        // Stored before the activity is built, so the value is already there when the activity
        // first starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("fistTime", true).commit();
        // Overwrites the file from any earlier test, so every test starts with the wraps A and B
        // at indices 0 and 1.
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "ecpk_19281.xml"));
        w.write("<?xml version='1.0' encoding='UTF-8' ?><root><wrap name=\"A\"></wrap><wrap name=\"B\"></wrap></root>");
        w.close();
        // setup() takes the activity through create, start and resume and makes it visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reopen();
    }

    /** Leaves the open report (if any) and taps it in the reports list. */
    void reopen() {
        // Leaves an open report so the list is shown again. On the first call from open() there is
        // nothing to pop, and the call returns false without effect.
        activity.getSupportFragmentManager().popBackStackImmediate();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Without measuring and laying out the list, its rows have zero size and the tap at (20,
        // 20) would hit nothing. With a 480 by 800 layout, that point falls on the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up event at the same point, 50 ms apart, make a tap rather than a long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        idle();
    }

    /**
     * Runs every task that is due on the main looper. Clicks whose effects are posted, such as
     * fragment changes, need this before they can be checked.
     */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    String saved() throws IOException {
        // Each call saves again, so the returned text shows the report as it is at that moment.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        return new String(Files.readAllBytes(new File(dir, "ecpk_19281.xml").toPath()), "UTF-8");
    }

    el_Wrap wrap(int i) {
        // Wraps are the children of ll_report_title, in file order, followed by any wraps added
        // later.
        return (el_Wrap) ((ViewGroup) activity.findViewById(R.id.ll_report_title)).getChildAt(i);
    }

    View element(int wrap, int i) {
        return wrap(wrap).ll_el_Container.getChildAt(i);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    AlertDialog dialog() {
        // Cast to AlertDialog, so this fails if the latest dialog is of another kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The dialog's own view must be the EditText itself.
     */
    void answer(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        ok();
    }

    /** Edit mode on, then the wrap's add-content button and the given kind (index in its list). */
    View add(int wrap, int kind) {
        // The edit-mode button toggles the mode, so it is clicked only while the static flag says
        // the mode is off. A second click would turn editing off again.
        if (!com.sylelor.wrapper.ui.fragments.reportFragment.mOnEditMode) {
            click(R.id.ib_editmode);
        }
        wrap(wrap).findViewById(R.id.ib_el_add_content).performClick();
        // Picks the kind by its position in the dialog list. The tests use 0 for title text, 1 for
        // input, 2 for photos, 3 for map location, 4 for GPS location, 5 for web view and 6 for
        // audio.
        shadowOf(dialog()).clickOnItem(kind);
        idle();
        ViewGroup c = wrap(wrap).ll_el_Container;
        // The new element must be the last child of the wrap's container.
        return c.getChildAt(c.getChildCount() - 1);
    }

    /** Holds the element's drag handle until the drag starts. */
    static void grab(View element) {
        // Action 0 is ACTION_DOWN. It is sent 5 px in from the top right corner of the element.
        element.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, element.getWidth() - 5, 5, 0));
        // Advancing the main looper clock by 1100 ms runs the callbacks posted with a delay up to
        // that time, so a drag that starts on hold begins.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static void drag(View element, ViewGroup target) {
        grab(element);
        // Sends the event sequence a drop target receives in a real drag. The local state carries
        // the dragged view, so the receiver knows which element is moving.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED,
                DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setLocalState(element).setResult(true).build());
        }
    }

    @Test
    public void editModeShowsAddDeleteAndHandles() {
        // Adding a title turns on edit mode and leaves wrap 0 with one element, whose grab handle
        // can then be checked.
        add(0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_add_new_wrap).getVisibility());
        assertEquals(View.VISIBLE, wrap(1).el_Delete.getVisibility());
        assertEquals(View.VISIBLE, element(0, 0).findViewById(R.id.iv_grab).getVisibility());
        // The edit-mode button inside ll_float_tb switches off the same mode, which hides the add
        // buttons and the handles.
        activity.findViewById(R.id.ll_float_tb).findViewById(R.id.ib_editmode).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ib_add_new_wrap).getVisibility());
        assertEquals(View.GONE, wrap(1).findViewById(R.id.ib_el_add_content).getVisibility());
        assertEquals(View.GONE, element(0, 0).findViewById(R.id.iv_grab).getVisibility());
    }

    @Test
    public void wrapsAreAddedFromTitleBarAndFloatingToolbar() throws IOException {
        // The two add-wrap buttons differ only by the trailing underscore in their ids. Whitespace
        // is stripped before the check, so the assertion does not depend on XML formatting. The
        // new empty wraps are expected right after each other, in the order they were added.
        click(R.id.ib_editmode);
        click(R.id.ib_add_new_wrap);
        answer("North");
        click(R.id.ib_add_new_wrap_);
        answer("South");
        assertTrue(saved().replaceAll("\\s", "").contains("<wrapname=\"North\"/><wrapname=\"South\"/>"));
    }

    @Test
    public void deletingAWrapRemovesItAndItsPhotoFiles() throws Exception {
        click(R.id.ib_editmode);
        click(R.id.ib_add_new_wrap);
        answer("C");
        File pic = takePicture((el_Photos) add(1, 2)), pic2 = takePicture((el_Photos) add(2, 2));
        wrap(2).el_Delete.performClick();
        ok();
        wrap(1).el_Delete.performClick();
        ok();
        assertFalse(pic.exists() || pic2.exists());
        assertFalse(saved().contains("name=\"B\""));
    }

    @Test
    public void expandAndCollapseAllWraps() {
        // Collapsing hides the element container of every wrap. The expand button with the
        // underscore id then shows it again.
        click(R.id.ib_wraps_collapse);
        assertEquals(View.GONE, wrap(0).ll_el_Container.getVisibility());
        assertEquals(View.GONE, wrap(1).ll_el_Container.getVisibility());
        click(R.id.ib_wraps_expand_);
        assertEquals(View.VISIBLE, wrap(1).ll_el_Container.getVisibility());
    }

    @Test
    public void floatingToolbarShowsWhileTitleRowIsScrolledAway() {
        // Eight web views make the content tall enough to scroll. Scrolling 10 px past the bottom
        // of ll_title_tools shows the floating toolbar, and going back to the top hides it.
        for (int i = 0; i < 8; i++) {
            add(0, 5);
        }
        idle();
        View scroll = activity.findViewById(R.id.scrollView);
        scroll.scrollTo(0, activity.findViewById(R.id.ll_title_tools).getBottom() + 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_float_tb).getVisibility());
        scroll.scrollTo(0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_float_tb).getVisibility());
    }

    @Test
    public void titleIsEditedByLongPressInEditMode() throws IOException {
        el_Text title = (el_Text) add(0, 0);
        // In edit mode, a long click on the title text opens the rename dialog.
        title.tv_el_text.performLongClick();
        answer("Roof");
        assertTrue(saved().contains("<el_item type=\"Title\">Roof</el_item>"));
    }

    void addInput(String name, int type) {
        add(0, 1);
        // The form's view is a ViewGroup with the name EditText at child 0 and the type Spinner at
        // child 1.
        ViewGroup form = (ViewGroup) shadowOf(dialog()).getView();
        ((EditText) form.getChildAt(0)).setText(name);
        ((Spinner) form.getChildAt(1)).setSelection(type);
        ok();
    }

    @Test
    public void inputsKeepNameTypeValueAndCheckListChoice() throws IOException {
        // Type index 0 is saved as "Text" and index 3 as "Check List", as the next test checks.
        addInput("Owner", 0);
        addInput("Done", 3);
        ((EditText) ((el_Input) element(0, 0)).ll_input.getChildAt(1)).setText("Ann");
        ((Spinner) ((el_Input) element(0, 1)).ll_input.getChildAt(1)).setSelection(1);
        String xml = saved();
        assertTrue(xml, xml.contains("input_type=\"Text\" input_name=\"Owner\">Ann<")
                && xml.contains("input_type=\"Check List\" input_name=\"Done\">No<"));
        // After the report is reloaded from the file, the typed value and the chosen item must
        // both come back.
        reopen();
        assertEquals("Ann", ((EditText) ((el_Input) element(0, 0)).ll_input.getChildAt(1)).getText().toString());
        assertEquals("No", ((Spinner) ((el_Input) element(0, 1)).ll_input.getChildAt(1)).getSelectedItem());
    }

    /** Taps the first slot, answers the chooser as the camera does and returns the picture file. */
    File takePicture(el_Photos photos) throws IOException {
        ((PhotoElement) photos.ll_photos.getChildAt(0)).mImage.performClick();
        // Tapping the empty slot starts a chooser for a result.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // By the time the chooser starts, the element has already made an empty file whose name
        // starts with "wrx". That file is filled with a 400 by 300 JPEG before the result comes
        // back. If no such file exists, indexing [0] throws.
        File pic = dir.listFiles((d, n) -> n.startsWith("wrx") && new File(d, n).length() == 0)[0];
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        // Result code -1 is RESULT_OK.
        shadowOf(activity).receiveResult(chooser.intent, -1, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        idle();
        return pic;
    }

    @Test
    public void photosAreTakenTaggedSavedAndReopened() throws IOException {
        el_Photos photos = (el_Photos) add(0, 2);
        // A new photos element starts with one slot, and this click adds a second. That is why
        // num_of_pics is 2 even though only one picture is taken.
        photos.el_photos_add.performClick();
        File pic = takePicture(photos);
        PhotoElement pe = (PhotoElement) photos.ll_photos.getChildAt(0);
        pe.mTvTag.performClick();
        answer("Gate");
        String xml = saved();
        // The picture is stored by file name only. The tag from the dialog is saved next to it.
        assertTrue(xml, xml.contains("<photo_item tag=\"Gate\" uri=\"" + pic.getName() + "\" />"));
        assertTrue(xml, xml.contains("num_of_pics=\"2\""));
        reopen();
        pe = (PhotoElement) ((el_Photos) element(0, 0)).ll_photos.getChildAt(0);
        assertEquals(pic.getName(), pe.mUri.getLastPathSegment());
        assertEquals("Gate", pe.mTvTag.getText().toString());
    }

    @Test
    public void photoIsErasedAndSlotDeleted() throws IOException {
        el_Photos photos = (el_Photos) add(0, 2);
        File pic = takePicture(photos);
        PhotoElement pe = (PhotoElement) photos.ll_photos.getChildAt(0);
        // mClean erases the picture file after confirmation, while the slot stays. mDelete then
        // removes the slot itself, so the count drops to 0.
        pe.mClean.performClick();
        ok();
        assertFalse(pic.exists());
        pe.mDelete.performClick();
        ok();
        assertTrue(saved().contains("num_of_pics=\"0\""));
    }

    @Test
    public void cancelledPictureLeavesTheSlotEmptyAndNoFile() {
        el_Photos photos = (el_Photos) add(0, 2);
        ((PhotoElement) photos.ll_photos.getChildAt(0)).mImage.performClick();
        // Result code 0 is RESULT_CANCELED, with no data. Afterwards no wrx file may remain, and
        // the slot keeps a null uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(0, dir.listFiles((d, n) -> n.startsWith("wrx")).length);
        assertEquals(null, ((PhotoElement) photos.ll_photos.getChildAt(0)).mUri);
    }

    @Test
    public void mapLongClickSetsLocationKeptOnReopen() throws IOException {
        el_location location = (el_location) add(0, 3);
        View map = location.fl_map.getChildAt(0);
        // A long click 64 px right of the map centre and 32 px above it gives latitude 45.0 and
        // longitude 90.0 here.
        map.performLongClick(map.getWidth() / 2f + 64, map.getHeight() / 2f - 32);
        assertEquals("45.0", location.tv_Lat.getText().toString());
        assertTrue(saved().contains("type=\"Location\" lat=\"45.0\" long=\"90.0\""));
        // A second map element that is never clicked must reload with its default "0.00".
        add(0, 3);
        reopen();
        assertEquals("90.0", ((el_location) element(0, 0)).tv_Long.getText().toString());
        assertEquals("0.00", ((el_location) element(0, 1)).tv_Long.getText().toString());
    }

    /** The platform keeps GpsStatus listeners for an app targeting SDK 23; Robolectric refuses them above SDK 30. */
    @Implements(LocationManager.class)
    public static class ShadowLegacyGps extends ShadowLocationManager {
        /**
         * Static, so the test can reach the listener the element registered. The value stays set
         * after the test ends.
         */
        static GpsStatus.Listener gpsListener;

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // Reporting true tells the caller that registration worked.
            gpsListener = listener;
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowLegacyGps.class)
    public void gpsFillsLatLongAndSatelliteRow() throws IOException {
        // Sets a compatibility override for one change id. It is cleared again right after the
        // status callback, before the assertions.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<Long>(), Collections.singleton(144027538L)));
        el_location gps = (el_location) add(0, 4);
        gps.el_mylocation.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.4);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to the listeners registered with the GPS provider.
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // Calls the listener captured by ShadowLegacyGps with the first-fix event. After this, the
        // satellite row must read " Good", with a leading space.
        ShadowLegacyGps.gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
        Compatibility.clearOverrides();
        assertEquals(" Good", ((TextView) gps.findViewById(R.id.tv_satstatus)).getText().toString());
        assertTrue(saved().contains("type=\"Location GPS\" lat=\"48.2\" long=\"16.4\""));
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() {
        LocationManager lm = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With GPS off, the my-location click shows a dialog. Its positive button opens the system
        // location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ((el_location) add(0, 4)).el_mylocation.performClick();
        ok();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void webViewKeepsItsSourceAndReachesTheWrapsInputs() throws Exception {
        addInput("Owner", 0);
        el_webview web = (el_webview) add(0, 5);
        // The first click opens editing. The second click, after the source and height are set,
        // applies them.
        web.ib_get_web.performClick();
        web.et_Edit.setText("<b>hi</b>");
        web.et_height.setText("150");
        web.ib_get_web.performClick();
        WebAppInterface page = (WebAppInterface) shadowOf(web.webView).getJavascriptInterface("Android");
        // The page bridge writes to the wrap input named "Owner" and reads the value back through
        // getText.
        page.setText("Owner", "Bob");
        idle();
        assertEquals("Bob", page.getText("Owner"));
        el_webview url = (el_webview) add(0, 5);
        url.ib_get_web.performClick();
        // tv_Use switches this element from source to URL mode.
        url.tv_Use.performClick();
        url.et_Edit_URL.setText("http://example.com/");
        url.ib_get_web.performClick();
        assertEquals("http://example.com/", shadowOf(url.webView).getLastLoadedUrl());
        assertNull(shadowOf(url.webView).getJavascriptInterface("Android")); // a remote page gets no bridge
        String xml = saved();
        // The source is saved inside CDATA with use="source". The URL element is saved with
        // use="url" and its address.
        assertTrue(xml, xml.contains("type=\"Web View\" height=\"150\" use=\"source\" url=\"\"><![CDATA[<b>hi</b>]]>")
                && xml.contains("use=\"url\" url=\"http://example.com/\""));
        reopen();
        assertEquals("<b>hi</b>", ((el_webview) element(0, 1)).et_Edit.getText().toString());
        url = (el_webview) element(0, 2);
        // After reload, the URL element's label offers a switch back to source. The second tap
        // below makes that switch, and the bridge is attached again.
        assertEquals("Use Source...", url.tv_Use.getText().toString());
        assertNull(shadowOf(url.webView).getJavascriptInterface("Android"));
        url.ib_get_web.performClick();
        url.tv_Use.performClick();
        assertNotNull(shadowOf(url.webView).getJavascriptInterface("Android"));
    }

    @Test
    public void audioIsRecordedPlayedAndDeleted() throws Exception {
        el_Audio audio = (el_Audio) add(0, 6);
        ImageButton record = (ImageButton) audio.findViewById(R.id.ib_audio_record);
        // The first click starts recording and the second stops it.
        record.performClick();
        assertEquals("Recording...", ((TextView) audio.findViewById(R.id.tv_audio)).getText().toString());
        record.performClick();
        // mAudioFile holds a name relative to dir. One byte is written and a 1000 ms media entry
        // is registered, so the shadow player can play the file.
        File file = new File(dir, audio.mAudioFile);
        Files.write(file.toPath(), new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(saved().contains("type=\"Audio\" filename=\"" + file.getName() + "\""));
        reopen();
        audio = (el_Audio) element(0, 0);
        ImageButton play = (ImageButton) audio.findViewById(R.id.ib_audio_play);
        play.performClick();
        // While playing, the play button shows the stop icon.
        assertEquals(R.drawable.btn_audio_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        audio.findViewById(R.id.ib_audio_delete).performClick();
        ok();
        assertFalse(file.exists());
        // Deleting the recording, after confirmation, removes the file and saves an empty
        // filename.
        assertTrue(saved().contains("filename=\"\""));
    }

    @Test
    public void elementsAreReorderedAndMovedByDragging() throws IOException {
        add(0, 0);
        addInput("Owner", 0);
        idle();
        // The title is at index 0 and the input at index 1. Dropping the input on its own wrap's
        // container moves it to the front.
        drag(element(0, 1), wrap(0).ll_el_Container);
        assertEquals("Input", element(0, 0).getTag());
        // Dropping it on wrap B's container moves it there, so B's first saved element is the
        // input.
        drag(element(0, 0), wrap(1).ll_el_Container);
        String xml = saved().replaceAll("\\s", "");
        assertTrue(xml, xml.contains("<wrapname=\"B\"><el_itemtype=\"Input\""));
    }

    @Test
    public void droppingOnTheTrashRemovesTheElementAndItsFiles() throws IOException {
        File pic = takePicture((el_Photos) add(0, 2));
        idle();
        View photos = element(0, 0);
        grab(photos);
        View trash = activity.findViewById(R.id.iv_trash);
        // While a drag is under way, the trash is expected to be 140 px wide.
        assertEquals(140, trash.getLayoutParams().width);
        // Only the drop event is sent. It deletes the element together with its picture file.
        trash.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(photos).setResult(true).build());
        assertFalse(pic.exists());
        assertFalse(saved().contains("Photos"));
    }

    @Test
    public void aWebViewHeightTooBigForAnIntStillSavesTheHtml() throws Exception {
        ((el_webview) add(0, 5)).et_height.setText("3000000000");
        saved();
        String html = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8");
        assertTrue(html.contains("<iframe id='frame0'"));
    }

    @Test
    public void aWebViewWithoutSourceOpens() throws IOException {
        // Leaves the report first, so that reopen() reads the file rewritten below. This file has
        // a Web View with no CDATA body.
        activity.getSupportFragmentManager().popBackStackImmediate();
        FileWriter w = new FileWriter(new File(dir, "ecpk_19281.xml"));
        w.write("<root><wrap name=\"A\"><el_item type=\"Web View\" use=\"source\" url=\"\"/></wrap></root>");
        w.close();
        reopen();
        assertEquals("Web View", element(0, 0).getTag());
    }

    /** A phone without the maps app: the map fragment gives no map. */
    @Implements(MapFragment.class)
    public static class NoMap {
        /**
         * Returning null stands in for a device where the fragment cannot provide a map.
         * instrumentedPackages lets Robolectric apply the shadow to the maps class.
         */
        @Implementation
        protected GoogleMap getMap() {
            return null;
        }
    }

    @Test
    @Config(shadows = NoMap.class, instrumentedPackages = "com.google.android.gms.maps")
    public void withoutAMapTheLocationButtonsDoNothing() {
        el_location location = (el_location) add(0, 3);
        // Adding a map element without a map shows this toast.
        assertEquals("Sorry! unable to create maps", ShadowToast.getTextOfLatestToast());
        // Both buttons must leave the coordinates at their default "0.00".
        location.el_mylocation.performClick();
        location.el_get_location.performClick();
        assertEquals("0.00", location.tv_Lat.getText().toString());
    }
}

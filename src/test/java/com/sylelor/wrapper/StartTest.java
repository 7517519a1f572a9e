/*
 * Each test writes report or template XML under external storage's Wrapper folder, builds
 * MainActivity, and checks the lists, dialogs, report views and files that result. setUp sets
 * fistTime so that the first-run info screen does not start; only the test that clears the flag
 * sees it. The static helpers are shared with ServerJobsTest. start builds the activity and runs
 * its queued main-looper work, and answer fills in and confirms the latest text dialog. list finds
 * the content ListView, tap sends a finger-like down and up, and wrap returns the n-th el_Wrap
 * under ll_report_title.
 */
package com.sylelor.wrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylelor.wrapper.ui.fragments.elements.el_Wrap;
import com.sylelor.wrapper.ui.fragments.items.DrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: reports list, new empty report, opening a report, a report from a template. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One report with two wraps: Site holds a Title element and a Text input whose value is Ann,
     * and Notes is empty. The tests check the names, the element tags, and that Ann survives
     * copying.
     */
    static final String XML = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><root>"
            + "<wrap name=\"Site\"><el_item type=\"Title\">Roof</el_item>"
            + "<el_item type=\"Input\" input_type=\"Text\" input_name=\"Owner\">Ann</el_item></wrap>"
            + "<wrap name=\"Notes\"></wrap></root>";
    File wrapper;

    @Before
    public void setUp() {
        // DATA holds one folder per report and Templates holds the template files, as the paths
        // written below show.
        wrapper = new File(Environment.getExternalStorageDirectory(), "Wrapper");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("fistTime", true).commit();
    }

    static void write(File file, String text) throws IOException {
        // Creates missing folders such as DATA/Bridge; FileWriter replaces any existing file.
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during start-up before the tests read views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void answer(String text) {
        // Assumes the latest dialog is an AlertDialog whose custom view is the EditText itself;
        // any other dialog fails here with a ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the positive button run before returning.
        ShadowLooper.idleMainLooper();
    }

    static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Taps a row as a finger does: the reports list reads taps through its gesture detector. */
    static void tap(ListView list, int row) {
        View child = list.getChildAt(row);
        // The row's centre in list coordinates: a row at left 0, top 100 with size 400 by 80 is
        // touched at (200, 140).
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart, well under the long-press timeout, so the event reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static el_Wrap wrap(MainActivity activity, int index) {
        // getChildAt gives null for a missing index; ServerJobsTest waits on exactly that.
        return (el_Wrap) ((android.view.ViewGroup) activity.findViewById(R.id.ll_report_title)).getChildAt(index);
    }

    @Test
    public void startShowsReportsFoundInData() throws IOException {
        write(new File(wrapper, "DATA/Bridge/ecpk_19281.xml"), XML);
        MainActivity activity = start();
        ListView list = list(activity);
        // One folder in DATA gives one row, labelled with the folder's name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bridge", ((TextView) list.getChildAt(0).findViewById(R.id.tvItemDiscr)).getText().toString());
    }

    @Test
    public void newEmptyReportGetsItsFolder() {
        MainActivity activity = start();
        // Invokes the menu item as if it were chosen; the name dialog follows.
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_new_fr);
        answer("Fresh");
        File dir = new File(wrapper, "DATA/Fresh");
        // A new report folder gets both the XML and an index.html.
        assertTrue(new File(dir, "ecpk_19281.xml").exists());
        assertTrue(new File(dir, "index.html").exists());
    }

    @Test
    public void existingReportOpensWithItsWrapsAndElements() throws IOException {
        write(new File(wrapper, "DATA/Bridge/ecpk_19281.xml"), XML);
        MainActivity activity = start();
        ListView list = list(activity);
        // Touch events rather than performItemClick, since this list reacts only to gestures.
        tap(list, 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("new_report"));
        assertEquals("Site", wrap(activity, 0).el_tv_Wrap_Name.getText().toString());
        assertEquals("Notes", wrap(activity, 1).el_tv_Wrap_Name.getText().toString());
        // Each element view is tagged with its XML type attribute, in document order.
        assertEquals("Title", wrap(activity, 0).ll_el_Container.getChildAt(0).getTag());
        assertEquals("Input", wrap(activity, 0).ll_el_Container.getChildAt(1).getTag());
    }

    @Test
    public void reportFromTemplateCarriesTheTemplatesWraps() throws IOException {
        write(new File(wrapper, "Templates/Inspection.xml"), XML);
        MainActivity activity = start();
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_select_fr);
        ShadowLooper.idleMainLooper();
        ListView templates = list(activity);
        // The template list reacts to plain item clicks, unlike the reports list.
        templates.performItemClick(templates.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        answer("From template");
        assertEquals("Site", wrap(activity, 0).el_tv_Wrap_Name.getText().toString());
        String saved = new String(Files.readAllBytes(new File(wrapper, "DATA/From template/ecpk_19281.xml").toPath()), "UTF-8");
        // The failure message is the saved file itself, so a mismatch shows what was written.
        assertTrue(saved, saved.contains("name=\"Notes\"") && saved.contains("Ann"));
    }

    @Test
    public void firstRunShowsInfoOnce() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("fistTime", false).commit();
        MainActivity activity = start();
        Intent info = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // Running InfoActivity once must stop it from starting again, so the second activity
        // starts nothing.
        Robolectric.buildActivity(InfoActivity.class, info).setup().destroy();
        assertNull(Shadows.shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void drawerCountsAndOpensSettingsWithTheKeysTheCodeReads() throws IOException {
        write(new File(wrapper, "DATA/Bridge/ecpk_19281.xml"), XML);
        write(new File(wrapper, "Templates/Inspection.xml"), XML);
        MainActivity activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // One report and one template give a count of 1 each; item 1 tracks templates, as the next
        // steps show.
        assertEquals(1, ((DrawerItem) drawer.getAdapter().getItem(0)).count);
        assertEquals(1, ((DrawerItem) drawer.getAdapter().getItem(1)).count);
        write(new File(wrapper, "Templates/Audit.xml"), XML);
        // Robolectric draws no frames, so the drawer is opened without its slide.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        // The template added after start must show once the drawer opens, so the count goes from 1
        // to 2.
        assertEquals(2, ((DrawerItem) drawer.getAdapter().getItem(1)).count);
        // Position 5 is the settings entry.
        drawer.performItemClick(null, 5, 5);
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // Each key here must exist as a preference on the settings screen, or assertNotNull fails
        // and names the key.
        for (String key : new String[]{"username", "password", "use_system_resolution", "pic_in_line", "pdf_resolutions_list", "pic_fit_to_rect"}) {
            assertNotNull(key, screen.findPreference(key));
        }
    }
}

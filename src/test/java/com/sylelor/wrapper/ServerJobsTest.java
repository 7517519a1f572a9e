/*
 * Drives MainActivity against an in-process RestServer on port 8089, seeded from
 * stubs/server/seed.json, which is started before and stopped after each test. Each test stores a
 * user and password in the default SharedPreferences, builds the activity through StartTest.start
 * and clicks a drawer entry. The helpers then type into the search view, tap rows or fake swipes,
 * and read the tv_name texts of the visible list. waitFor alternates real sleeps with main-looper
 * time, so work running on other threads can finish and whatever it posts gets run.
 */
package com.sylelor.wrapper;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sylelor.wrapper.server.RestServer;
import com.sylelor.wrapper.spring_client.resources.TeamResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server jobs against the REST stand-in, started in-process on base_uri's port. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The toast the app shows when a server request fails; the bad-password test and the
     * refused-team test wait for exactly this text.
     */
    static final String ERROR = "Cannot connect to the ColaBox.NET Server :(. Please check your internet connection and app settings.";
    RestServer server;
    MainActivity activity;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server built from the same seed file.
        server = new RestServer(8089, new File("stubs/server/seed.json"));
        server.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stopping frees port 8089 for the next test's server.
        server.stop();
    }

    /** Logs in from the drawer: item 2 opens the user's own server templates, item 3 the teams. */
    void start(String user, String password, int item) {
        // fistTime true keeps the first-run info screen from starting (see
        // StartTest.firstRunShowsInfoOnce); commit writes synchronously, before the activity reads
        // the credentials.
        prefs.edit().putBoolean("fistTime", true).putString("username", user).putString("password", password).commit();
        activity = StartTest.start();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, item, item);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms real sleep plus 20 ms of looper time, about 3 s of wall
        // clock, before giving up.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks once more after the loop, so a timeout fails here instead of returning silently.
        assertTrue(done.getAsBoolean());
    }

    List<String> names() {
        ListView list = StartTest.list(activity);
        List<String> names = new ArrayList<>();
        // Only rows the ListView has built as children are read, so rows scrolled out of view are
        // missing; children without tv_name are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** Waits until the current list shows these rows. */
    void shows(String... expected) throws InterruptedException {
        // Order and count must match exactly; with no names it waits for an empty list, which
        // search("zzz") relies on.
        waitFor(() -> names().equals(Arrays.asList(expected)));
    }

    void search(String text, String... expected) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.searchViewRR)).setQuery(text, false);
        shows(expected);
    }

    void tap(int row) {
        StartTest.list(activity).performItemClick(null, row, row);
    }

    /** A touch on a row of the server templates list, sliding dx to the right. */
    void touch(int row, float dx) {
        ListView list = StartTest.list(activity);
        View v = list.getChildAt(row);
        // Touches the row's vertical middle starting at x 10. With dx 0 this is a plain down and
        // up at one point. With dx 200 it moves to x 110 at 50 ms and lifts at x 210 at 100 ms.
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, y, 0));
    }

    void openTemplates() throws InterruptedException {
        // Drawer item 3, then the first team, then that team's first project; each shows() waits
        // for a level's rows before the next tap.
        start("ben", "ben-pw", 3);
        shows("Inspections", "Surveys");
        tap(0);
        shows("River Bridge", "Road Works");
        tap(0);
        shows("Bridge Check", "Railing Check");
    }

    @Test
    public void loginStoresTokenShowsProfileAndTeams() throws Exception {
        start("ben", "ben-pw", 3);
        shows("Inspections", "Surveys");
        // String.valueOf turns a subtitle that is not yet set into "null" instead of throwing.
        waitFor(() -> "Ben Stone - Surveyor".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        // The issued token begins with the user name and a colon, the same form that
        // expiredTokenIsRenewed forges.
        assertTrue(prefs.getString("authToken", "").startsWith("ben:"));
        search("surv", "Surveys");
        // The filtered adapter still hands out TeamResource objects, not just row texts.
        assertEquals("Surveys", ((TeamResource) StartTest.list(activity).getItemAtPosition(0)).getTeam_name());
        search("zzz");
    }

    @Test
    public void teamShowsItsProjects() throws Exception {
        start("ben", "ben-pw", 3);
        shows("Inspections", "Surveys");
        tap(0);
        shows("River Bridge", "Road Works");
        search("road", "Road Works");
    }

    @Test
    public void tapOnServerTemplateStartsReportFromIt() throws Exception {
        openTemplates();
        // dx 0 is a tap, which raises the report-name dialog answered next.
        touch(0, 0);
        StartTest.answer("Site A");
        // The new report is written as DATA/<name>/ecpk_19281.xml, possibly after the dialog
        // closes, hence the wait.
        File xml = new File(Environment.getExternalStorageDirectory(), "Wrapper/DATA/Site A/ecpk_19281.xml");
        waitFor(xml::exists);
        assertEquals("Deck", StartTest.wrap(activity, 0).el_tv_Wrap_Name.getText().toString());
        assertEquals("Piers", StartTest.wrap(activity, 1).el_tv_Wrap_Name.getText().toString());
    }

    @Test
    public void swipeSavesServerTemplateOffline() throws Exception {
        openTemplates();
        // A 200 px slide to the right reveals the row's save-offline control, which is clicked
        // next.
        touch(0, 200);
        StartTest.list(activity).getChildAt(0).findViewById(R.id.ll_save_offline).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Wrapper/Templates/Bridge Check.xml");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("<wrap name=\"Piers\">"));
        assertEquals("Item was saved to Templates folder.", ShadowToast.getTextOfLatestToast());
        // A second save under the same name is refused with a toast, and the slid-open control is
        // hidden again.
        touch(0, 200);
        StartTest.list(activity).getChildAt(0).findViewById(R.id.ll_save_offline).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Template with this name already exist"));
        assertEquals(View.GONE, StartTest.list(activity).getChildAt(0).findViewById(R.id.ll_save_offline).getVisibility());
    }

    @Test
    public void ownServerTemplatesListEveryTemplateOfTheUsersTeams() throws Exception {
        // Anna sees three templates; ben, whose teams are Inspections and Surveys, also sees
        // Surveys' Boundary Stones, four in all.
        start("anna", "anna-pw", 2);
        shows("Bridge Check", "Railing Check", "Pothole Log");
        // start rewrites the stored credentials and builds a new activity, so this one logs in as
        // ben.
        start("ben", "ben-pw", 2);
        shows("Bridge Check", "Railing Check", "Pothole Log", "Boundary Stones");
        touch(3, 200);
        StartTest.list(activity).getChildAt(3).findViewById(R.id.ll_save_offline).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Wrapper/Templates/Boundary Stones.xml").exists());
        // dx 0 on the same row now taps it and starts a report from that template.
        touch(3, 0);
        StartTest.answer("Site B");
        // wrap() gives null until the report's first section exists, so this waits for it to
        // appear.
        waitFor(() -> StartTest.wrap(activity, 0) != null);
        assertEquals("Stones", StartTest.wrap(activity, 0).el_tv_Wrap_Name.getText().toString());
    }

    @Test
    public void wrongPasswordShowsErrorAndStoresNoToken() throws Exception {
        start("ben", "wrong", 3);
        waitFor(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must leave no authToken at all, not an empty one.
        assertNull(prefs.getString("authToken", null));
        // No fragment was pushed, so the screen stays where it was.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void expiredTokenIsRenewed() throws Exception {
        start("ben", "ben-pw", 3);
        shows("Inspections", "Surveys");
        // Forges a token in the server's form, stamped one millisecond in the past, which the app
        // must replace on the next request.
        String expired = "ben:" + (System.currentTimeMillis() - 1) + ":old";
        prefs.edit().putString("authToken", expired).commit();
        // Every navigation below, including going back, starts with this expired token in place
        // and must still load its list.
        tap(1);
        shows("North Field");
        assertNotEquals(expired, prefs.getString("authToken", null));
        prefs.edit().putString("authToken", expired).commit();
        tap(0);
        shows("Boundary Stones");
        activity.getSupportFragmentManager().popBackStackImmediate();
        shows("North Field");
        // Expired again before the second pop, so going back to the teams must renew it too.
        prefs.edit().putString("authToken", expired).commit();
        activity.getSupportFragmentManager().popBackStackImmediate();
        shows("Inspections", "Surveys");
    }

    @Test
    public void teamOfOthersIsRefused() throws Exception {
        start("anna", "anna-pw", 3);
        shows("Inspections");
        // Calls the activity's team handler directly with id 11, a team the drawer does not offer
        // anna.
        activity.onTeamSelect(11L);
        waitFor(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // The refused request leaves the list with no adapter at all.
        assertNull(StartTest.list(activity).getAdapter());
    }
}

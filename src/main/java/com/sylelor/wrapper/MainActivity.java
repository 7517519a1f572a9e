/*
 * Hosts the app's main screen: a navigation drawer over a fragment container that starts with the
 * local reports list and swaps in template lists, server lists and the report editor. Local data
 * lives under Wrapper/DATA and Wrapper/Templates on external storage, and the drawer shows their
 * entry counts, re-read each time the drawer opens or a report is created. Fragments call back
 * into the activity through the listener interfaces it implements, and the activity finds the
 * reports list and the open report by their tags to pass work on. Server lists need a login first:
 * AuthResourceTask runs, then onRemoteCallComplete shows the chosen list and fetches the profile
 * for the subtitle.
 */
package com.sylelor.wrapper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sylelor.wrapper.custom_adapters.CustomAdapterDrawerItem;
import com.sylelor.wrapper.dragndrop.cwDragListener;
import com.sylelor.wrapper.dragndrop.cwTouchListener;
import com.sylelor.wrapper.spring_client.AuthResourceTask;
import com.sylelor.wrapper.spring_client.FetchProfileResourceTask;
import com.sylelor.wrapper.spring_client.resources.ProfileResource;
import com.sylelor.wrapper.ui.fragments.ListAllReportsFragment;
import com.sylelor.wrapper.ui.fragments.ListAllRestProjectsFragment;
import com.sylelor.wrapper.ui.fragments.ListAllRestTeamsFragment;
import com.sylelor.wrapper.ui.fragments.ListAllRestTemplatesFragment;
import com.sylelor.wrapper.ui.fragments.ListAllTemplatesFragment;
import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.WebAppInterface;
import com.sylelor.wrapper.ui.fragments.items.DrawerItem;
import com.sylelor.wrapper.ui.fragments.reportFragment;

import java.io.File;

public class MainActivity extends ActionBarActivity implements
        ListAllReportsFragment.OnFragmentInteractionListener,
        ListAllTemplatesFragment.OnTemplateFragmentInteractionListener,
        ListAllRestTemplatesFragment.OnRestTemplatesInteractionListener,
        ListAllRestTeamsFragment.OnRestTeamsInteractionListener,
        ListAllRestProjectsFragment.OnRestProjectsInteractionListener,
        reportFragment.OnProgressFinishedListener,
        PhotoElement.OnImageClickCallback,
        WebAppInterface.onScriptTextChanged,
        cwTouchListener.OnDragStarted,
        cwDragListener.OnDragStarted,
        AuthResourceTask.AuthProcessListener,
        FetchProfileResourceTask.GetProfileJSONListener {

    /**
     * Tag of the root reports list, used to find it again when a report is created or the list
     * must be reloaded.
     */
    private static final String TAG_REPORTS = "all_reports";
    /**
     * Tag of the open report fragment; openReport looks it up so the picture and trash callbacks
     * reach it.
     */
    private static final String TAG_REPORT = "new_report";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Progress dialog shown while an existing report opens; onProgressFinished closes it and
     * clears the field.
     */
    private ProgressDialog mProgress;
    /**
     * Which server list to show after login: true for teams (drawer row 3), false for templates
     * (row 2).
     */
    private boolean mTeamsAfterLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Creates the templates folder and any missing parents, so the templates count and list
        // have a folder to read.
        wrapperDir("Templates").mkdirs();
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Recounts the folders on each open so the numbers include files added since the
                // last look.
                refreshDrawer();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshDrawer();
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mDrawerList);
                onDrawerItemSelected(position);
            }
        });

        // On a restore the fragment manager brings back its fragments itself, so adding the root
        // list again would put a second copy in the container; the root is added outside the back
        // stack, so popping everything lands on it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ListAllReportsFragment.newInstance(null, null), TAG_REPORTS).commit();
        }
        // getBoolean falls back to false when the key was never written, so the info screen opens
        // on every start until something stores true under "fistTime".
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fistTime", false)) {
            startActivity(new Intent(this, InfoActivity.class));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the drawer's state after a restore.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items get
        // the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // list returns null when the folder is missing or is not a directory, which counts as 0.
        return names == null ? 0 : names.length;
    }

    private static File wrapperDir(String name) {
        // Example: name "DATA" gives <external storage>/Wrapper/DATA.
        return new File(Environment.getExternalStorageDirectory() + File.separator + "Wrapper" + File.separator + name);
    }

    private void refreshDrawer() {
        // The array order sets the positions onDrawerItemSelected switches on, so reordering rows
        // means changing its cases too; row 4 is the divider and has no case, so tapping it does
        // nothing.
        DrawerItem[] items = {
                new DrawerItem(R.drawable.wrapper_new, getString(R.string.all_wrappers_item), count(wrapperDir("DATA"))),
                new DrawerItem(R.drawable.wrapper_template, getString(R.string.all_templates_item), count(wrapperDir("Templates"))),
                new DrawerItem(R.drawable.transparent, getString(R.string.all_templates_rest_item), 0),
                new DrawerItem(R.drawable.transparent, getString(R.string.teams_item), 0),
                new DrawerItem(R.drawable.transparent, "Divider", 0),
                new DrawerItem(R.drawable.transparent, getString(R.string.settings_item), 0),
                new DrawerItem(R.drawable.transparent, getString(R.string.info_item), 0)};
        mDrawerList.setAdapter(new CustomAdapterDrawerItem(this, R.layout.drawer_list_item, items));
    }

    private void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                // Pops every back stack entry, leaving the root reports list that onCreate added
                // outside the back stack.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case 1:
                showFragment(ListAllTemplatesFragment.newInstance(null, null), null);
                break;
            case 2:
            case 3:
                // Rows 2 and 3 both log in first; the flag records which list onRemoteCallComplete
                // shows afterwards.
                mTeamsAfterLogin = position == 3;
                new AuthResourceTask(this).execute();
                break;
            case 5:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 6:
                startActivity(new Intent(this, InfoActivity.class));
                break;
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        // The tag doubles as the back stack name, so Back returns to whatever the container showed
        // before.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag)
                .addToBackStack(tag).commit();
    }

    private reportFragment openReport() {
        // Returns null when no report is open; the picture and trash callbacks below call into the
        // result without a check.
        return (reportFragment) getSupportFragmentManager().findFragmentByTag(TAG_REPORT);
    }

    @Override
    public void onListFragmentInteraction(Uri uri, boolean select_mode, String repName) {
        // A uri opens an existing report; without one, select mode sends the user to pick a
        // template, and otherwise a blank report is created.
        if (uri != null) {
            mProgress = ProgressDialog.show(this, null, "Opening " + repName + "...", true);
            showFragment(reportFragment.newInstance(uri.getPath(), 0, "empty", repName, false), TAG_REPORT);
        } else if (select_mode) {
            Toast.makeText(this, "Choose a template for the new Wrapper", Toast.LENGTH_SHORT).show();
            showFragment(ListAllTemplatesFragment.newInstance(null, null), null);
        } else {
            askNameAndCreate("empty");
        }
    }

    @Override
    public void onTemplateListItemSelect(Uri id, String TemplatePath) {
        askNameAndCreate(TemplatePath);
    }

    @Override
    public void onTemplateRestListItemSelect(String id) {
        askNameAndCreate(id);
    }

    /** Asks for a name, makes the report folder and opens a new report; reportType is a template path or "empty". */
    private void askNameAndCreate(final String reportType) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        new AlertDialog.Builder(this).setTitle("New Wrapper").setMessage("Please enter name for new Wrapper:").setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Example: " Trip " becomes "Trip", the folder Wrapper/DATA/Trip; an empty
                        // name or an existing folder stops here with a toast, and the dialog
                        // closes.
                        String name = input.getText().toString().trim();
                        File dir = new File(wrapperDir("DATA"), name);
                        if (name.isEmpty() || dir.exists()) {
                            Toast.makeText(MainActivity.this, "Wrapper name already exist!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The pop runs immediately so the root reports list is back in place and
                        // findable by tag before newReport is called on it.
                        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        dir.mkdirs();
                        ((ListAllReportsFragment) getSupportFragmentManager().findFragmentByTag(TAG_REPORTS)).newReport(name);
                        showFragment(reportFragment.newInstance(dir.getAbsolutePath(), 0, reportType, name, true), TAG_REPORT);
                        // Updates the drawer's report count to include the new folder.
                        refreshDrawer();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onProgressFinished() {
        // The null check makes a second call, or a call when no dialog was shown, do nothing.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    public void refreshReportsList() {
        ListAllReportsFragment list = (ListAllReportsFragment) getSupportFragmentManager().findFragmentByTag(TAG_REPORTS);
        if (list != null) {
            list.refreshList();
        }
        refreshDrawer();
    }

    @Override
    public void PictureOpen(Uri img_uri) {
        openReport().dispatchOpenPictureIntent(img_uri);
    }

    @Override
    public void PictureTake(int dragndrop_position, int dragndrop_wrap_position, int dragndrop_offset, boolean empty) {
        // The empty flag is not passed on.
        openReport().dispatchTakePictureIntent(dragndrop_position, dragndrop_wrap_position, dragndrop_offset);
    }

    @Override
    public void PictureClean(Uri img_uri) {
        openReport().dispatchErasePicture(img_uri);
    }

    @Override
    public void setEditText(final EditText input, final String text) {
        // Posts the change to the UI thread, so this can be called from a thread that may not
        // touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                input.setText(text);
            }
        });
    }

    @Override
    public void setTrashVisible() {
        openReport().setTrashVisible();
    }

    @Override
    public void onRemoteCallComplete() {
        // Runs when AuthResourceTask calls back; the profile fetch then answers through the
        // overload below.
        showFragment(mTeamsAfterLogin ? ListAllRestTeamsFragment.newInstance() : new ListAllRestTemplatesFragment(), null);
        new FetchProfileResourceTask(this).execute();
    }

    @Override
    public void onRemoteCallComplete(ProfileResource profile) {
        if (profile != null) {
            // The subtitle reads "name - about me"; a null profile leaves the subtitle as it was.
            getSupportActionBar().setSubtitle(profile.getProfile_name() + " - " + profile.getProfile_about_me());
        }
    }

    @Override
    public void onTeamSelect(Long teamId) {
        showFragment(ListAllRestProjectsFragment.newInstance(teamId), null);
    }

    @Override
    public void onProjectSelect(Long projectId) {
        // The second argument is null, so only the project id narrows the templates list.
        showFragment(ListAllRestTemplatesFragment.newInstance(projectId, null), null);
    }
}

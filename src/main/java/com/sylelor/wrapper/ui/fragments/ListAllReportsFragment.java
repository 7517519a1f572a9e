/*
 * Shows the report folders under Wrapper/DATA on external storage as a searchable list and lets
 * the user open, rename, copy, delete and import reports. onCreateView builds a ReportList and a
 * CustomAdapterReport on its List, routes every touch on the list through a GestureDetector, and
 * adds a long-click rename dialog. Taps reach OnListViewItemClick and right flings reach
 * onSwipeToRight, which reveals a row's delete and copy buttons. Openned, lastClicked and the
 * adapter's data lists are shared by all these handlers. The host activity must implement
 * OnFragmentInteractionListener, which onAttach checks; it is asked to open a tapped report or to
 * start a new-report or select action. Importing lists the zip files in Downloads and hands the
 * chosen one to unpackZip.
 */
package com.sylelor.wrapper.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.custom_adapters.CustomAdapterReport;
import com.sylelor.wrapper.ui.fragments.items.ReportItem;
import com.sylelor.wrapper.ui.fragments.lists.ReportList;
import com.sylelor.wrapper.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implements OnQueryTextListener so that each change to the search box text filters the adapter.
 */
public class ListAllReportsFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Keys for the argument Bundle that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Absolute adapter position of the row whose button strip is showing, or -1 when none is.
     * While it is 0 or more, the next tap or right fling only closes that row.
     */
    private int	Openned = -1;
    /**
     * Adapter position of the report last opened, -1 until one is. refreshList passes it to
     * ReportList.refreshInfo, and deleting the row at this position pops the back stack.
     */
    private int	lastClicked = -1;
    /**
     * Takes the previous lastClicked value each time lastClicked changes.
     */
    private int	oldClicked;

    enum Direction {
        LEFT, RIGHT
    }

    private CustomAdapterReport mAdapter;
    private AbsListView mListView;
    private SearchView mSearchView;

    /**
     * Updates the ReportList entry at lastClicked and then redraws the rows. While lastClicked is
     * still -1, that -1 is passed on unchanged.
     */
    public void refreshList()
    {
        mReportlist.refreshInfo(lastClicked);
        mAdapter.notifyDataSetChanged();
    }

    private ReportList mReportlist;

    /**
     * Clears the highlight from every row through the adapter and then redraws.
     */
    public void cleanListSelection()
    {
        mAdapter.cleanBackgroundAll();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * getActivity() must be an ActionBarActivity, or this cast throws ClassCastException.
     */
    private void showGlobalContextActionBar() {
        ActionBarActivity m_act = (ActionBarActivity) getActivity();
        m_act.getSupportActionBar().setTitle(R.string.all_wrappers_item);
    }

    /**
     * ReportList creates the entry from the name, and its result goes to the adapter. Both the
     * scroll position and lastClicked then use getCount()-1, the last row.
     */
    public void newReport(String reportName)
    {
        mAdapter.onNewReport(mReportlist.onNewReport(reportName));
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mAdapter.getCount() -1);
        onNewReportLastClickedUpdate();
    }

    /**
     * Example: with 5 rows and lastClicked 2, oldClicked becomes 2 and lastClicked becomes 4. If
     * lastClicked is already 4, neither changes.
     */
    public void onNewReportLastClickedUpdate()
    {
        int nowClicked = mAdapter.getCount() - 1;
        if(nowClicked != lastClicked)
        {
            oldClicked = lastClicked;
            lastClicked = nowClicked;
        }
    }

    private String mParam1;
    private String mParam2;

    /**
     * The row tap calls this with the row's uri, false and its name. The "new" menu item passes
     * (null, false, null) and the "select" item passes (null, true, null).
     */
    public interface OnFragmentInteractionListener {
        public void onListFragmentInteraction(Uri uri, boolean select_mode, String repName);
    }

    private OnFragmentInteractionListener mListener;

    /**
     * A fragment representing a list of Items.
     * <p/>
     * <p/>
     * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
     * interface.
     * <p/>
     */
    public static ListAllReportsFragment newInstance(String param1, String param2) {
        // The arguments go in a Bundle, which the framework keeps when it recreates the fragment;
        // onCreate copies them into mParam1 and mParam2.
        ListAllReportsFragment fragment = new ListAllReportsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListAllReportsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }


    /**
     * Swipe thresholds in pixels. onCreateView derives them from dp values before it installs the
     * gesture listener that reads them.
     */
    private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_THRESHOLD_VELOCITY;
    /**
     * pos is a visible child index, and adding the first visible position gives the absolute
     * position. If a row is already open, the fling only closes it. Otherwise this row's buttons
     * are shown, and the listeners capture abs_pos for use when they are clicked later.
     */
    private void onSwipeToRight(final int pos) {
        final int abs_pos = pos + mListView.getFirstVisiblePosition();
        if(Openned >= 0)
        {
            closeOpenedRow();
        } else {
            // abs_pos equals the raw pointToPosition result from onFling, which is -1 when the
            // fling did not start on a row.
            if(abs_pos != -1)
            {
                // getChildAt needs the visible index pos, not abs_pos.
                LinearLayout ll = (LinearLayout)mListView.getChildAt(pos);
                LinearLayout ll_buttons = (LinearLayout) ll.findViewById(R.id.ll_buttons);
                ll_buttons.setVisibility(View.VISIBLE);
                LinearLayout ll_delete = ((LinearLayout) ll.findViewById(R.id.ll_delete_b));
                LinearLayout ll_copy = ((LinearLayout) ll.findViewById(R.id.ll_copy_b));

                ll_delete.setClickable(true);
                ll_copy.setClickable(true);
                // Recording the open row makes the next tap or fling close it instead of acting on
                // a row.
                Openned = abs_pos;

                ll_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The folder path is built at click time from the name at the captured
                        // position.
                        File storageDir = Environment.getExternalStorageDirectory();
                        File nDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "DATA");

                        File report = new File(nDir + File.separator + mAdapter.data.get(abs_pos).name);


                        // File.delete removes a directory only when it is empty, so the direct
                        // children are deleted before the folder.
                        if (report.isDirectory()) {
                            String[] children = report.list();
                            for (int j = 0; j < children.length; j++) {
                                new File(report, children[j]).delete();
                            }
                        }

                        report.delete();
                        // The item is fetched once, so the same instance is removed through the
                        // adapter and from both its data and oData lists.
                        ReportItem ra = mAdapter.data.get(abs_pos);
                        mAdapter.remove(ra);
                        mAdapter.oData.remove(ra);
                        mAdapter.data.remove(ra);
                        mAdapter.notifyDataSetChanged();
                        
                        // Deleting the row last opened through the listener pops the back stack.
                        if(abs_pos == lastClicked)
                        {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        Openned = -1;
                    }
                });

                // Copies the report into a sibling folder named after it with " copy" appended;
                // for example, "Site A" gives "Site A copy". Each direct child is copied with
                // Utils.copy. A failing file is printed and the loop goes on to the next one.
                ll_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        File storageDir = Environment.getExternalStorageDirectory();
                        File nDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "DATA");

                        File report = new File(nDir + File.separator + mAdapter.data.get(abs_pos).name);
                        File report_copy = new File(nDir + File.separator + mAdapter.data.get(abs_pos).name + " copy");

                        // The folder is created only when absent. If "name copy" already exists,
                        // the files are copied into it and a new list entry is still added.
                        if (!report_copy.exists()) {
                            report_copy.mkdir();

                        }

                        if (report.isDirectory()) {
                            String[] children = report.list();
                            for (int j = 0; j < children.length; j++) {
                                try {
                                    Utils.copy(new File(report, children[j]), new File(report_copy, children[j]));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The new row gets the copy folder's name through ReportList.onNewReport,
                        // as newReport does.
                        mAdapter.onNewReport(mReportlist.onNewReport(report_copy.getName()));
                        mAdapter.notifyDataSetChanged();
                        Openned = -1;
                    }
                });

            }
        }

    }

    /**
     * Left flings reach this empty method and have no effect.
     */
    private void onSwipeToLeft() {
    }

    /**
     * Hides the button strip of the open row. The open row is found by turning its absolute
     * position back into a visible child index; a row scrolled off screen has no child left to
     * close.
     */
    private void closeOpenedRow() {
        LinearLayout ll = (LinearLayout) mListView.getChildAt(Openned - mListView.getFirstVisiblePosition());
        if (ll != null) {
            ll.findViewById(R.id.ll_buttons).setVisibility(View.GONE);
        }
        Openned = -1;
    }

    /**
     * position is absolute, from pointToPosition, or -1 off any row. If a row is open, the tap
     * only closes it. A tap on a row hides that row's visible buttons; otherwise it opens the
     * report.
     */
    private void OnListViewItemClick(int position)
    {
        if (Openned >= 0)
        {
            closeOpenedRow();
        }
        else
        if(position == -1 && Openned != -1)
        {
            LinearLayout ll_buttons ;
            ll_buttons = (LinearLayout) mListView.getChildAt(Openned - mListView.getFirstVisiblePosition()).findViewById(R.id.ll_buttons);
            if(ll_buttons.getVisibility() == View.VISIBLE)
                ll_buttons.setVisibility(View.GONE);
        } else {
            if( position != -1 )
            {
                LinearLayout ll_buttons ;
                // The absolute position is turned back into a visible child index.
                ll_buttons = (LinearLayout) mListView.getChildAt(position - mListView.getFirstVisiblePosition()).findViewById(R.id.ll_buttons);
                if(ll_buttons.getVisibility() == View.VISIBLE)
                    ll_buttons.setVisibility(View.GONE);
                else
                {

                    // The lookup uses the fragment tag "new_report" in the activity's fragment
                    // manager.
                    reportFragment repFrag = (reportFragment) getActivity().getSupportFragmentManager().findFragmentByTag("new_report");
                    // nowClicked comes from a lookup by name through the adapter, while the uri
                    // and name passed on are read at the tapped position.
                    int nowClicked = mAdapter.getPositionByName(mAdapter.data.get(position).name);
                    // && binds tighter than ||. The report opens when it differs from lastClicked
                    // and a listener is set, or, whatever lastClicked holds, when no "new_report"
                    // fragment is found.
                    if(mListener != null && nowClicked != lastClicked || repFrag == null)
                    {
                        // The tapped row is highlighted before the listener is told, and
                        // lastClicked then moves to it.
                        mAdapter.setBackColor(nowClicked);
                        mAdapter.notifyDataSetChanged();

                        mListener.onListFragmentInteraction(mAdapter.data.get(position).uri, false, mAdapter.data.get(position).name);
                        oldClicked = lastClicked;
                        lastClicked = nowClicked;
                    }
                }
            }
        }
    }

    /**
     * Turns the raw touch stream of the list into single taps and flings.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // This cast requires the list view in the layout to be a ListView.
            ListView lv = (ListView) mListView;
            int pos_f = lv.pointToPosition((int) e.getX(), (int) e.getY());
            OnListViewItemClick(pos_f);
            // Returning false lets the list keep handling the same events, so scrolling and the
            // long-click rename still work.
            return false;

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that drifts vertically by more than REL_SWIPE_MAX_OFF_PATH is ignored. At
            // densityDpi 320 the limits are 160 px distance, 500 px drift and 400 px/s speed.
            if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
            {
                return false;
            }

            // right to left swipe
            if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)
            {
                onSwipeToLeft();
            }
            else {
                if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)
                {
                    // The row is taken from the fling's start point e1 and made relative to the
                    // first visible row, because onSwipeToRight adds that offset back.
                    int pos_f = mListView.pointToPosition((int) e1.getX(), (int) e1.getY());
                    pos_f -= mListView.getFirstVisiblePosition();
                    int pos = pos_f;
                    onSwipeToRight(pos);
                }
            }

            return false;
        }
    }


    float historicX = Float.NaN, historicY = Float.NaN;
    static final int DELTA = 75;
    /**
     * Reused as the hit rectangle on every myPointToPosition call.
     */
    private Rect mTempRect = new Rect();

    /**
     * Scans visible children from last to first and returns the first visible position plus the
     * index of the first child whose hit rect holds the point; otherwise it returns -1. Example:
     * first visible 10 and a hit on child 3 gives 13.
     */
    private int myPointToPosition(int x, int y, AbsListView v) {
        Rect frame = mTempRect;
        final int count = v.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = v.getChildAt(i);
            child.getHitRect(frame);
            if (frame.contains(x, y)) {
                return v.getFirstVisiblePosition() + i;
            }
        }
        return -1;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_allreports, container, false);

    mSearchView = (SearchView) view.findViewById(R.id.searchView);
    mListView = (AbsListView) view.findViewById(android.R.id.list);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    // Converts dp to px by scaling with densityDpi/160. Adding 0.5 before the int cast rounds to
    // the nearest pixel, so 80 dp at densityDpi 240 gives 120.5, which becomes 120.
    REL_SWIPE_MIN_DISTANCE = (int) (80.0f * dm.densityDpi / 160.0f + 0.5);
    REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
    REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);
    // Every touch on the list is forwarded to the detector, which calls MyGestureDetector.
    final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
    View.OnTouchListener gestureListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event)
        {
            return gestureDetector.onTouchEvent(event);
        }
    };


    mListView.setOnTouchListener(gestureListener);

    // Long-pressing a row opens a rename dialog filled with its name. The folder path is fixed at
    // long-press time, and the new name is read only when OK is pressed.
    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            File storageDir = Environment.getExternalStorageDirectory();
            final File dataDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "DATA");
            final File currentFile = new File(dataDir + File.separator + mAdapter.data.get(position).name);


            final EditText input_name = new EditText(getActivity());
            input_name.setText(mAdapter.data.get(position).name);
            new AlertDialog.Builder(getActivity())
                    .setTitle("Edit Wrapper name")
                    .setView(input_name)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            File newFile = new File(dataDir + File.separator + input_name.getText().toString());
                            // renameTo returns false on any failure. Each false result shows the
                            // same "already exist" toast, and the list is left as it was.
                            if (!currentFile.renameTo(newFile)) {
                                Toast.makeText(getActivity(), "Wrapper name already exist!", Toast.LENGTH_SHORT).show();
                            }else
                            {
                                // On success the list is rebuilt from the directory contents,
                                // the query is cleared and the adapter's data and oData follow it.
                                mReportlist.RefreshList();
                                // The query is cleared so that the refreshed list is shown
                                // unfiltered.
                                mSearchView.setQuery("",false);
                                mAdapter.refresh(mReportlist.List);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    })

                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // ignore, just dismiss
                        }
                    }).show();

        // Returning true consumes the long press, so the gesture detector's tap handling does not
        // also open the row.
        return true;
        }
    });

    // mAdapter must be assigned before setupSearchView registers the query listener, because
    // onQueryTextChange uses it.
    mReportlist = new ReportList("Main");
    mAdapter = new CustomAdapterReport(getActivity(), R.layout.custom_adapter_report, mReportlist.List);
    mListView.setAdapter(mAdapter);
    mListView.setTextFilterEnabled(true);
        setupSearchView();

        view.requestFocus();

    return view;
}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the menu handlers call mListener without checking for null.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.all_report_fragment, menu);
        showGlobalContextActionBar();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupSearchView()
    {
        // The search field stays expanded with no submit button, and filtering runs on each text
        // change.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);
    }
    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Filter.filter runs asynchronously, and the adapter publishes the result when it is done.
        // Returning true marks the change as handled.
        this.mAdapter.getFilter().filter(newText.toString());
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submit to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.menu_new_fr:
                mListener.onListFragmentInteraction(null, false, null);
                return true;

            case R.id.menu_select_fr:
                mListener.onListFragmentInteraction(null, true, null);
                return true;

            case R.id.menu_import_fr:
                // Only names ending in ".zip" (case-sensitive) in the public Downloads folder are
                // offered.
                final File downloadDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
                final String[] names = downloadDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".zip");
                }
                });

                // A one-element array lets the anonymous click listener store the chosen name,
                // because captured locals must be final.
                final String[] selectedFile = new String[1];

                // list returns null only when the folder cannot be listed. With no zip files it
                // returns an empty array, and the chooser opens with no items.
                if(names == null)
                {
                    new AlertDialog.Builder(getActivity())
                        .setMessage("Nothing to import....")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            // ignore
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            // ignore, just dismiss
                            }
                        }).show();
                }else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Wrapper Import");
                    builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        selectedFile[0] = names[item];
                        File importFile = new File(downloadDir + File.separator + selectedFile[0]);
                        File storageDir = Environment.getExternalStorageDirectory();
                        String outputFile = selectedFile[0];
                        File outputDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "DATA");
                        if(importFile.exists())
                        {
                            // The zip's name is passed separately; unpackZip appends it to the
                            // Downloads path and extracts into DATA.
                            unpackZip(downloadDir.getAbsolutePath() + File.separator, outputDir.getAbsolutePath() + File.separator, outputFile);
                            // The refresh runs as soon as unpackZip returns, even while its
                            // overwrite dialog is still waiting; that dialog's OK branch refreshes
                            // again after extracting.
                            mReportlist.RefreshList();
                            mSearchView.setQuery("",false);
                            mAdapter.data = mReportlist.List;
                            mAdapter.oData = mReportlist.List;
                            mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // The text is set only when the list's empty view is a TextView.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Reads the archive twice with separate streams. The first pass checks for the marker entry at
     * depth 2, and the second extracts into dist_path. The one-element arrays let the dialog's
     * anonymous listener reuse them.
     */
    private void unpackZip(String source_path,final String dist_path, String zipname)
    {
        InputStream is;
        ZipInputStream ziss;
        final ZipInputStream zis;
        final String[] filename = new String[1];
        final ZipEntry[] ze = new ZipEntry[1];
        final byte[] buffer = new byte[1024];
        final int[] count = new int[1];

        final boolean[] returnBack = new boolean[1];



        try
        {

            is = new FileInputStream(source_path + zipname);
            ziss = new ZipInputStream(new BufferedInputStream(is));

            boolean isReportArchive = false;

            File mdPath_zip;
            mdPath_zip = null;

            // First pass only locates the marker entry and extracts nothing. It stops at the first
            // match, and isReportArchive stays false if none is found.
            while((ze[0] = ziss.getNextEntry()) != null)
            {
                filename[0] = ze[0].getName();

                // Entries whose name lacks the marker file name are skipped without reading.
                if(!filename[0].contains("ecpk_19281.xml")) {
                    isReportArchive = false;
                    ziss.closeEntry();
                    continue;
                }

                // A limit of -1 keeps trailing empty parts. "A/B/marker" splits into 3 parts, so
                // depth 2 is accepted, while "A/marker" has depth 1 and is rejected.
                String strs[] = filename[0].split("/", -1);
                int depth = strs.length -1;

                if(depth == 2)
                {
                    isReportArchive = true;
                    File fmd = new File(dist_path + filename[0]);
                    // The root becomes the marker's parent folder under dist_path; for
                    // "A/B/marker" that is dist_path + "A/B".
                    mdPath_zip = new File(getOnlyPath(fmd.getAbsolutePath().toString()));
                    ziss.closeEntry();
                    break;
                }else {
                    isReportArchive = false;
                    ziss.closeEntry();
                    continue;
                }



            }
            // A ZipInputStream reads only forward, so a fresh stream is opened for extraction.
            ziss.close();

            is = new FileInputStream(source_path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));


            // If no marker was found, the stream is closed and a toast is shown. A missing root is
            // created and the archive is extracted at once. An existing root leads to an overwrite
            // prompt.
            if(isReportArchive)
            {
                final File finalRootDir = mdPath_zip;
                if(!finalRootDir.exists()) {
                        finalRootDir.mkdir();

                    while ((ze[0] = zis.getNextEntry()) != null) {
                        filename[0] = ze[0].getName();

                        // For dist_path /s/DATA/, an entry named "../x" resolves to /s/x, which
                        // fails the prefix test below.
                        File outFile = new File(dist_path + filename[0]);
                        // skip entries that would be written outside the destination directory
                        if (!outFile.getCanonicalPath().startsWith(new File(dist_path).getCanonicalPath() + File.separator)) {
                            zis.closeEntry();
                            continue;
                        }

                        if (ze[0].isDirectory()) {
                            outFile.mkdirs();
                            zis.closeEntry();
                            continue;
                        }
                        // Parent folders are created for a file even when no directory entry for
                        // them came first.
                        outFile.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(outFile);
                        try {
                            // read returns -1 at the end of the current entry, not the end of the
                            // archive.
                            while ((count[0] = zis.read(buffer)) != -1) {
                                fout.write(buffer, 0, count[0]);
                            }
                        } finally {
                            fout.close();
                        }
                        zis.closeEntry();
                    }

                    zis.close();

                    // The ReportList is rebuilt from disk after every entry has been written.
                    mReportlist.RefreshList();
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    // The method returns before the user answers, and zis stays open until one of
                    // the buttons closes it. OK deletes the root's direct children and then the
                    // root, recreates it, and extracts every entry of the archive.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Destination directory exist....")
                            .setMessage("Would you like to overwrite it?")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    if (finalRootDir.isDirectory()) {
                                        String[] children = finalRootDir.list();
                                        for (int j = 0; j < children.length; j++) {
                                        new File(finalRootDir, children[j]).delete();
                                        }
                                    }

                                    finalRootDir.delete();
                                    finalRootDir.mkdir();

                                    try {
                                        while ((ze[0] = zis.getNextEntry()) != null) {
                                            filename[0] = ze[0].getName();

                                            File outFile = new File(dist_path + filename[0]);
                                            // skip entries that would be written outside the destination directory
                                            if (!outFile.getCanonicalPath().startsWith(new File(dist_path).getCanonicalPath() + File.separator)) {
                                                zis.closeEntry();
                                                continue;
                                            }

                                            if (ze[0].isDirectory()) {
                                                outFile.mkdirs();
                                                zis.closeEntry();
                                                continue;
                                            }
                                            outFile.getParentFile().mkdirs();
                                            FileOutputStream fout = new FileOutputStream(outFile);
                                            try {
                                                while ((count[0] = zis.read(buffer)) != -1) {
                                                    fout.write(buffer, 0, count[0]);
                                                }
                                            } finally {
                                                fout.close();
                                            }
                                            zis.closeEntry();
                                        }

                                        zis.close();

                                        mReportlist.RefreshList();
                                        mAdapter.notifyDataSetChanged();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel leaves the existing folder untouched and only closes
                                    // the stream.
                                    returnBack[0] = true;
                                    try {
                                        zis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                }
            }else {
                zis.close();
                Toast.makeText(getActivity(), "File is not Wrapper format!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (java.io.IOException e)
        {
            // An I/O failure in either pass is printed, and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Returns the text before the last separator, for example "/s/DATA/A/B/m.xml" becomes
     * "/s/DATA/A/B". With no separator, lastIndexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getOnlyPath( String fullPath){
        int sep = fullPath.lastIndexOf(File.separator);
        return fullPath.substring(0, sep);
    }

}

/*
 * Shows a project's reports, fetched from a server, as a searchable list and turns gestures on the
 * rows into file writes of each report's XML. onCreate reads the project id from the arguments.
 * onCreateView starts FetchMyReportsListResourceTask with that id, and its callback builds the
 * adapter and wires the search box once data arrives. Every touch on the list goes through a
 * GestureDetector. A right swipe opens a save panel on one row, and tapping that panel writes the
 * XML under external storage in Wrapper/Templates. A single tap on a row writes the XML into the
 * cache directory and hands that path to the host activity. The field Openned is shared by the
 * swipe and tap paths and records which row, if any, has its panel open.
 */
package com.sylelor.wrapper.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.custom_adapters.CustomAdapterTemplateRest;
import com.sylelor.wrapper.spring_client.FetchMyReportsListResourceTask;
import com.sylelor.wrapper.spring_client.resources.ReportListResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Host activities must implement OnRestTemplatesInteractionListener (checked in onAttach) and must
 * be ActionBarActivity instances for the action bar cast in showGlobalContextActionBar.
 */
public class ListAllRestTemplatesFragment extends Fragment implements SearchView.OnQueryTextListener{


    // the fragment initialization parameters
    private static final String ARG_PARAM2 = "param2";


  //project to which these reports belong
    public static final String PROJ_ID = "proj_id";


    /**
     * Absolute adapter position of the row whose save panel is showing, or -1 when none is open;
     * any tap or swipe while it is set only closes that panel.
     */
    private int Openned = -1;

    /**
     * Sent to the fetch task as the project id; it stays null if the fragment was created without
     * arguments.
     */
    private Long mProj_id;
    private String mParam2;


    private FetchMyReportsListResourceTask.GetReportsJSONListener getReportsJSONListener;


    /**
     * Set in onAttach and cleared in onDetach, so a row tap only reaches the activity while it is
     * attached.
     */
    private OnRestTemplatesInteractionListener mListener;

    /**
     * Stays null until onRemoteCallComplete runs; the search and row handlers dereference it.
     */
    private CustomAdapterTemplateRest mAdapter;

    private SearchView mSearchView;

    private AbsListView mListView;

    /**
     * Swipe limits in physical pixels, scaled from density-independent values in onCreateView.
     */
    private int REL_SWIPE_MIN_DISTANCE,REL_SWIPE_MAX_OFF_PATH, REL_SWIPE_THRESHOLD_VELOCITY;


    /**
     * The Long id is unboxed by putLong, so it must not be null.
     */
    public static ListAllRestTemplatesFragment newInstance(Long id, String param2) {
        ListAllRestTemplatesFragment fragment = new ListAllRestTemplatesFragment();

        Bundle args = new Bundle();
        args.putLong(PROJ_ID, id);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListAllRestTemplatesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getLong yields 0 when the key is absent.
            mProj_id = getArguments().getLong(PROJ_ID);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        // Needed so onCreateOptionsMenu is called, which is where the action bar title is set.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View view = inflater.inflate(R.layout.fragment_listallresttemplates, container, false);
        mSearchView = (SearchView)view.findViewById(R.id.searchViewRR);
        mListView = (AbsListView)view.findViewById(android.R.id.list);

        //Get density of screen
        DisplayMetrics dm = getResources().getDisplayMetrics();

        //make relative the swimp parameters due to screen resolution
        REL_SWIPE_MIN_DISTANCE = (int)(80.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);

        final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }
        };

       // The listener returns whatever the detector returns, and the gesture callbacks below never
       // consume the event.
       mListView.setOnTouchListener(gestureListener);



        // Builds the adapter only when the reports arrive, then calls setupSearchView. Query
        // callbacks are therefore registered only after mAdapter exists for onQueryTextChange to
        // filter.
        getReportsJSONListener = new FetchMyReportsListResourceTask.GetReportsJSONListener(){
            @Override
            public void onRemoteCallComplete(ReportListResource reportListResource) {
                mAdapter = new CustomAdapterTemplateRest(getActivity(), R.layout.custom_adapter_template_rest, reportListResource.getReports());

                mListView.setAdapter(mAdapter);
                mListView.setTextFilterEnabled(true);

                setupSearchView();
                mAdapter.notifyDataSetChanged();
            }


        };

        //start execution of async FetchMyReportsListResourceTask


            new FetchMyReportsListResourceTask(getActivity(),getReportsJSONListener, mProj_id).execute();


        return view;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        // mListView is null before onCreateView, so the action bar is set up only once the view
        // exists.
        if(mListView != null) {
            showGlobalContextActionBar();

        }
        super.onCreateOptionsMenu(menu, inflater);

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnRestTemplatesInteractionListener) activity;
        } catch (ClassCastException e) {
            // Fails fast when the host does not implement the listener interface, instead of
            // failing later on a row tap.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }



    /**
     * Tells a tap apart from a horizontal fling; only taps and right swipes do anything.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            int pos_f;
            ListView lv = (ListView) mListView;
           // pointToPosition returns the absolute adapter position, or -1 (INVALID_POSITION) when
           // the point is not on a row.
           pos_f = lv.pointToPosition((int)e.getX(),(int)e.getY());
            OnListViewItemClick(pos_f);
            return false;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int pos_f;

            // A fling that travels too far vertically is treated as a scroll and ignored.
            if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                return false;
            // The start x minus the end x must exceed the minimum distance and the horizontal
            // speed must pass the threshold; the mirrored test below detects a right swipe.
            if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                // left swipes are ignored
            } else if  (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {

                pos_f = mListView.pointToPosition((int)e1.getX(), (int)e1.getY());

                // Turns the absolute position into a child index among the visible rows. With the
                // first visible row at 3, a touch on row 5 gives index 2. A miss gives -1 - 3 =
                // -4, which onSwipeToRight maps back to -1 and skips.
                pos_f = pos_f - mListView.getFirstVisiblePosition();
                int pos = pos_f;
                onSwipeToRight(pos);


            }
            return false;
        }
    }

    static final int DELTA = 50;

    enum Direction {
        LEFT, RIGHT
    }
    float historicX = Float.NaN, historicY = Float.NaN;





    /**
     * pos is a child index, so abs_pos adds the first visible position back; the adapter data is
     * read by abs_pos, while the on-screen view is read by pos.
     */
    private void onSwipeToRight(final int pos)
    {

        final int abs_pos = pos + mListView.getFirstVisiblePosition();

        if(Openned >= 0)
        {
            closeOpenedRow();
        }
        else if(abs_pos != -1)
        {
           final LinearLayout ll_ = (LinearLayout) mListView.getChildAt(pos);
            final LinearLayout ll_save_offline = (LinearLayout) ll_.findViewById(R.id.ll_save_offline);
            ll_save_offline.setVisibility(View.VISIBLE);
            ll_save_offline.setClickable(true);
            Openned = abs_pos;

            // Saves the swiped row's report XML as <report name>.xml in the templates folder and
            // never overwrites an existing file.
            ll_save_offline.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    File storageDir = Environment.getExternalStorageDirectory();
                    File nDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "Templates");
                    nDir.mkdirs();

                    File template;
                    try
                    {
                        // A report name that would resolve outside nDir makes fileInDir throw, and
                        // the click then ends without writing.
                        template = fileInDir(nDir, mAdapter.data.get(abs_pos).getReport_name() + ".xml");
                    }
                    catch (IOException e)
                    {
                        Log.e("Exception", "File write template from server failed: " + e.toString());
                        Openned = -1;
                        return;
                    }
                    if(template.exists()) {
                        Toast.makeText(getActivity(),"Template with this name already exist, you can delete it first in Templates list view.",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        try
                        {
                            // The writer uses the platform default charset, and the finally block
                            // closes the stream even when the write throws.
                            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(template));
                            try {
                                out.write(mAdapter.data.get(abs_pos).getReport_xml());
                            } finally {
                                out.close();
                            }
                            Log.i("Info", "File write template from server success");
                            Toast.makeText(getActivity(),"Item was saved to Templates folder.",Toast.LENGTH_LONG).show();
                            ll_save_offline.setVisibility(View.GONE);
                            Openned = -1;



                        }
                        catch (IOException e)
                        {
                            Log.e("Exception", "File write template from server failed: " + e.toString());
                        }

                    }
                    // Reached on every path past the name check, so the panel is closed even when
                    // the write failed or the name was taken.
                    ll_save_offline.setVisibility(View.GONE);
                    Openned = -1;
                }
            });
        }
    }

    /**
     * Hides the save panel of the open row. Openned is a list position, so it is turned back into
     * a child index among the rows on screen; a row scrolled off screen has no child left to close.
     */
    private void closeOpenedRow() {
        LinearLayout ll_ = (LinearLayout) mListView.getChildAt(Openned - mListView.getFirstVisiblePosition());
        if (ll_ != null) {
            ll_.findViewById(R.id.ll_save_offline).setVisibility(View.GONE);
        }
        Openned = -1;
    }

    /**
     * position is an absolute adapter position or -1. An open panel takes priority, so the first
     * tap only closes it and a second tap is needed to open a template.
     */
    private void OnListViewItemClick(int position) {

        if(Openned >= 0)
        {
            closeOpenedRow();
        }
     else if(position == -1  && Openned != -1)
        {
            LinearLayout ll_ = (LinearLayout) mListView.getChildAt(Openned - mListView.getFirstVisiblePosition());
            LinearLayout ll_save_offline = (LinearLayout) ll_.findViewById(R.id.ll_save_offline);
            if(ll_save_offline.getVisibility() == View.VISIBLE)
              ll_save_offline.setVisibility(View.GONE);
        }
        else if(position != -1)
        {
            // Maps the absolute position to a child index, since getChildAt counts only the rows
            // on screen.
            LinearLayout ll_ = (LinearLayout) mListView.getChildAt(position - mListView.getFirstVisiblePosition());
            LinearLayout ll_save_offline = (LinearLayout) ll_.findViewById(R.id.ll_save_offline);
            if(ll_save_offline.getVisibility() == View.VISIBLE)
                ll_save_offline.setVisibility(View.GONE);
            else if (null != mListener) {
                //Store temp Template File
                    File templateTemp;
                    try {
                        // The cache file is named after the report, so tapping the same report
                        // again truncates and rewrites the same file.
                        templateTemp = fileInDir(getActivity().getCacheDir(), mAdapter.data.get(position).getReport_name() + ".xml");
                    }
                    catch (IOException e){
                        Log.e("Exception", "File write template from server failed (temp): " + e.toString());
                        return;
                    }

                    try {
                        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(templateTemp.getAbsoluteFile().toString())));
                        try {
                            out.write(mAdapter.data.get(position).getReport_xml());
                        } finally {
                            out.close();
                        }
                        Log.i("Info", "File write template from server success(temp)");

                    }
                    catch (IOException e){
                        Log.e("Exception", "File write template from server failed (temp): " + e.toString());
                        return;
                    }



                // The argument is the absolute path of the cache file just written, not a report
                // id.
                mListener.onTemplateRestListItemSelect(templateTemp.getAbsolutePath());
            }
        }
    }



    /**
     * Resolves dir/name to canonical form and rejects it unless it lies strictly inside dir. With
     * dir /data/cache, the name "../x.xml" becomes /data/x.xml and throws. Appending the separator
     * stops a sibling such as /data/cache2 from passing the prefix test.
     */
    private static File fileInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid template file name: " + name);
        }
        return file;
    }

    /**
     * Does nothing unless the list has an empty view that is a TextView; it needs onCreateView to
     * have run first.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Keeps the search field always expanded, with no submit button, and sends query changes to
     * this fragment.
     */
    private void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);
    }

    public boolean onQueryTextChange(String newText) {

        // Each text change reruns the adapter's filter; Filter.filter does its work
        // asynchronously.
        mAdapter.getFilter().filter(newText.toString());
        return true;
    }

    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submission to the SearchView's default handling.
        return false;
    }


    private void showGlobalContextActionBar(){

        // Casts the host to ActionBarActivity to reach the support action bar.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();


        actionBar.setTitle(R.string.all_templates_rest_item);
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads the stored username from the default SharedPreferences, falling back to an empty
        // string, so the subtitle reads "Logged as: " when no username is stored.
        String username = sharedpreferences.getString("username", "");
        actionBar.setSubtitle("Logged as: " + username);

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnRestTemplatesInteractionListener {


        /**
         * Called from a row tap with the absolute path of the report XML written to the cache
         * directory.
         */
        public void onTemplateRestListItemSelect(String id);
    }
}

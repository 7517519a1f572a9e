/*
 * Shows the saved template files as a searchable list in which a left-to-right swipe on a row
 * reveals delete and export buttons and a tap passes the template's uri and file path to the host
 * activity. onCreateView builds the list from TemplateList("Main") through CustomAdapterTemplate,
 * installs the swipe handler and wires the SearchView so each query change filters the adapter.
 * Openned records the list position whose buttons are shown, or -1 when none is; the touch
 * handler, both button handlers, closeOpenedRow and onItemClick all read or reset it. Delete
 * removes the file under Wrapper/Templates on external storage, export copies it to the cache
 * directory and then starts an email intent, and the menu's import copies a chosen .xml from
 * Downloads into that folder and reloads the list.
 */
package com.sylelor.wrapper.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.custom_adapters.CustomAdapterTemplate;
import com.sylelor.wrapper.ui.fragments.items.TemplateItem;
import com.sylelor.wrapper.ui.fragments.lists.TemplateList;
import com.sylelor.wrapper.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ListAllTemplatesFragment extends Fragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * List position of the row whose delete/export buttons are showing; -1 means no row is open,
     * and every path that hides the buttons sets it back to -1.
     */
    private int Openned=-1;
    enum Direction {
        LEFT, RIGHT
    }

    private OnTemplateFragmentInteractionListener mListener;
    private CustomAdapterTemplate mAdapter;
    private TemplateList mTemplatelist;
    private SearchView mSearchView;

    private AbsListView mListView;

    public static ListAllTemplatesFragment newInstance(String param1, String param2) {
        ListAllTemplatesFragment fragment = new ListAllTemplatesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ListAllTemplatesFragment() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Values come from the Bundle built in newInstance and stay null when the fragment is
            // created without arguments.
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this call onCreateOptionsMenu is never invoked, so the import menu would not
        // appear.
        setHasOptionsMenu(true);


    }

    /**
     * Where the last ACTION_DOWN happened. Until the first down they are NaN, and NaN makes the
     * difference on ACTION_UP NaN, which is never greater than DELTA, so no row opens.
     */
    float historicX = Float.NaN, historicY = Float.NaN;
    /**
     * Minimum rightward travel in pixels: down at x=100 and up at x=160 gives 60 > 50 and opens
     * the row, while a right-to-left swipe gives a negative difference and is ignored.
     */
    static final int DELTA = 50;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listalltemplatesfragment, container, false);
        mSearchView = (SearchView) view.findViewById(R.id.searchViewT);
        mListView= (AbsListView) view.findViewById(android.R.id.list);
        // A left-to-right swipe on a row reveals its delete/export buttons
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    historicX = event.getX();
                    historicY = event.getY();
                  break;
                }

                case MotionEvent.ACTION_UP:
                    // Only horizontal travel is tested; a swipe that fails the test falls through
                    // to break and returns false, so the list treats it as a normal touch.
                    if (event.getX() - historicX > DELTA) {
                        AbsListView listview = (AbsListView) v;

                        // pointToPosition gives an adapter position, and subtracting the first
                        // visible position turns it into a child index among the rows on screen.
                        // For example, adapter position 12 with position 10 at the top gives child
                        // 2. pos holds this on-screen index; Openned and abs_pos hold the list index the buttons act on.
                        int screenPos = listview.pointToPosition((int) event.getX(), (int) event.getY());
                        screenPos -= listview.getFirstVisiblePosition(); //Положение на экране
                        final int pos = screenPos;
                        // Adding the first visible position back restores pointToPosition's
                        // result, so a point on no row stays -1 (-1 - 10 + 10 = -1) and fails the
                        // INVALID_POSITION check below.
                        final int abs_pos = pos + listview.getFirstVisiblePosition();

                        if (abs_pos != AdapterView.INVALID_POSITION) {
                                // A swipe while another row is open only closes that row and
                                // consumes the event; a second swipe is needed to open the new
                                // one.
                                if (Openned>=0)
                                {
                                    closeOpenedRow();
                                    return true;
                                }
                                final LinearLayout ll_ = (LinearLayout)((AbsListView) v).getChildAt(pos);

                                final LinearLayout ll_delete = (LinearLayout) ll_.findViewById(R.id.ll_delete);
                                ll_delete.setVisibility(View.VISIBLE);
                                ll_delete.setClickable(true);

                                final LinearLayout ll_export = (LinearLayout) ll_.findViewById(R.id.ll_export);
                                ll_export.setVisibility(View.VISIBLE);
                                ll_export.setClickable(true);

                                 // Stored before the listeners are set so that onItemClick and
                                 // later swipes see this row as open.
                                 Openned = abs_pos;
                                ll_delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        File storageDir = Environment.getExternalStorageDirectory();

                                        File nDir = new File(storageDir + File.separator +"Wrapper"+ File.separator+ "Templates");

                                        //Delete file
                                        File template = new File(nDir + File.separator + mAdapter.data.get(abs_pos).name);
                                        // Directory entries are left on disk, but the item is
                                        // still removed from the list below.
                                        if (!template.isDirectory()) {
                                            template.delete();
                                        }

                                        // The item is read through abs_pos, which indexes data,
                                        // the list the adapter is currently showing.
                                        final TemplateItem ra = mAdapter.data.get(abs_pos);

                                        // The item is removed from the adapter and from both data
                                        // and oData, so it stays gone after the search filter is
                                        // changed or cleared.
                                        mAdapter.remove(ra);
                                        mAdapter.oData.remove(ra);
                                        mAdapter.data.remove(ra);

                                        mAdapter.notifyDataSetChanged();
                                        Openned=-1;
                                    }
                                });
                                ll_export.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            File storageDir = Environment.getExternalStorageDirectory();
                                            // The template is copied into the app's cache
                                            // directory under the same name, and that name is
                                            // passed to Utils.getSendEmailIntent as its last
                                            // argument.
                                            File cacheDir = getActivity().getCacheDir();

                                            String Template = storageDir + File.separator + "Wrapper" + File.separator + "Templates" + File.separator + mAdapter.data.get(abs_pos).name;
                                            File newDir = cacheDir;


                                            String outFileName = newDir.toString()+ File.separator + mAdapter.data.get(abs_pos).name;
                                            copyFile(Template, outFileName);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        PackageInfo pInfo = null;
                                        try {
                                            // The version name is read from the app's own package
                                            // so it can be quoted in the email body.
                                            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        String version = pInfo.versionName;

                                        startActivity(Utils.getSendEmailIntent(getActivity(),  "",  "Template "+mAdapter.data.get(abs_pos).name+" sent",  "Please save file to 'Download' folder and 'Import' from application menu.\nSent by 'ContentWrapper®' v"+ version, mAdapter.data.get(abs_pos).name));

                                        // After sending, the buttons are hidden directly on this
                                        // row's views and Openned is cleared, the same end state
                                        // closeOpenedRow gives.
                                        ll_delete.setVisibility(View.GONE);
                                        ll_export.setVisibility(View.GONE);
                                        Openned=-1;
                                    }
                                });

                            // Returning true consumes the ACTION_UP, so the swipe is not also
                            // delivered as an item click.
                            return true;
                        }
                        else
                        {

                            if (Openned>=0)
                            {
                                closeOpenedRow();
                            }
                            // A rightward swipe over no row still closes any open row and is
                            // consumed.
                            return true;
                        }
                    }

                    break;

                default:
                    return false;
                }
                return false;
            }
        });
        mTemplatelist=new TemplateList("Main");
        // The adapter is given TemplateList's List for the "Main" list; the import handler later
        // points data and oData at the refreshed List.
        mAdapter= new CustomAdapterTemplate(getActivity(), R.layout.custom_adapter_template, mTemplatelist.List);


        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Filtering itself is driven by onQueryTextChange through the adapter's Filter.
        mListView.setTextFilterEnabled(true);

        setupSearchView();

        return view;
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = ((ActionBarActivity) getActivity())
                .getSupportActionBar();
        // Requires the host to be an ActionBarActivity; any other activity type fails the cast.
        actionBar.setTitle(R.string.all_templates_item);
    }
    /**
     * Copies inpuFile to outFileName, creating or overwriting the target; an IOException from
     * opening, reading or writing is passed to the caller.
     */
    private void copyFile(String inpuFile, String outFileName) throws IOException
    {

        InputStream myInput=new FileInputStream(inpuFile);

        try {
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                byte[] buffer = new byte[1024];

                int length;

                // read returns -1 at end of stream, which ends the loop; a 2500-byte file is
                // written as 1024, 1024 and then 452 bytes.
                while ( (length = myInput.read(buffer))>0){

                    myOutput.write(buffer, 0, length);

                }

                myOutput.flush();
            } finally {
                // Each stream is closed in its own finally, the output first and then the input,
                // so neither stays open when a copy fails partway.
                myOutput.close();
            }
        } finally {
            myInput.close();
        }

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnTemplateFragmentInteractionListener; otherwise
            // attaching fails with a ClassCastException naming the activity.
            mListener = (OnTemplateFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onItemClick stops forwarding selections once the fragment is detached.
        mListener = null;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated and the action bar title set only once onCreateView has created the
        // list.
        if (mListView!=null) {

            inflater.inflate(R.menu.all_template_fragment, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupSearchView()
    {

        // The search field stays expanded and has no submit button, so filtering happens as the
        // user types.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);

    }
    public boolean onQueryTextChange(String newText) {
        // Each keystroke refilters the adapter; an empty string is passed on like any other query.
        mAdapter.getFilter().filter(newText.toString());
        return true;
    }

    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling.
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;


            switch (item.getItemId()) {

                case R.id.menu_import_tml:
                    // Only names ending in ".xml" in the public Downloads directory are offered;
                    // File.list returns null when the directory cannot be listed.
                    final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    final String[] names = downloadDir.list(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".xml");
                        }
                    });
                    // A one-element array lets the dialog's inner listener record the chosen name.
                    final String[] selectedFile = new String[1];

                    // The "Nothing to import" dialog appears only when list returned null; both of
                    // its buttons just close it.
                    if (names==null) {

                        new AlertDialog.Builder(getActivity())
                                .setMessage("Nothing to import....")
                                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                } )
                                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                } )
                                .show();

                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Template Import");
                        builder.setItems(names, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                selectedFile[0]=names[item];
                                File importFile = new File(downloadDir+ File.separator + selectedFile[0]);
                                File storageDir = Environment.getExternalStorageDirectory();
                                // The imported file keeps its name in Wrapper/Templates, so a
                                // template with the same name is overwritten.
                                File outputFile = new File(storageDir + File.separator + "Wrapper" + File.separator + "Templates" + File.separator + selectedFile[0]);
                                String resultFile=outputFile.getAbsolutePath();
                                if (importFile.exists()) {

                                        try {
                                            copyFile(importFile.getAbsolutePath(), resultFile);
                                            // The query is cleared before reloading so the
                                            // refreshed list is not shown through an old filter.
                                            mSearchView.setQuery("",false);
                                            mTemplatelist.RefreshList();
                                            // Both data and oData are pointed at the freshly
                                            // loaded List so the filtered and full views match the
                                            // disk.
                                            mAdapter.data=mTemplatelist.List;
                                            mAdapter.oData=mTemplatelist.List;
                                            mAdapter.notifyDataSetChanged();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    break;

                default:
                    // Items other than import are passed to the base Fragment, whose result is
                    // returned.
                    handled = super.onOptionsItemSelected(item);
            }


        return handled;
    }
    /**
     * Hides the buttons of the open row. Openned is a list position, so it is turned back into a
     * child index among the rows on screen; a row scrolled off screen has no child left to close.
     */
    private void closeOpenedRow() {
        // The offset is needed because getChildAt takes an index among the rows on screen: with
        // Openned 12 and position 10 at the top, child 2 is hidden.
        LinearLayout ll_ = (LinearLayout) mListView.getChildAt(Openned - mListView.getFirstVisiblePosition());
        if (ll_ != null) {
            ll_.findViewById(R.id.ll_delete).setVisibility(View.GONE);
            ll_.findViewById(R.id.ll_export).setVisibility(View.GONE);
        }
        Openned=-1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LinearLayout ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);

        LinearLayout ll_export = (LinearLayout) view.findViewById(R.id.ll_export);

        ll_delete.getLayoutParams();
        // Branches are checked in order: any open row is closed first, then a row whose buttons
        // are visible is hidden, and only a plain tap on a closed row reaches the listener.
        if (Openned>=0)
        {
            closeOpenedRow();
        }
       else if (ll_delete.getVisibility()==View.VISIBLE)
        {
            ll_delete.setVisibility(View.GONE);
            ll_export.setVisibility(View.GONE);
        }

        else if (null != mListener) {

            File storageDir = Environment.getExternalStorageDirectory();


            // The full path points into Wrapper/Templates on external storage, the same folder
            // that delete, export and import use.
            String templateName = storageDir + File.separator +"Wrapper"+ File.separator+ "Templates" + File.separator+ mAdapter.data.get(position).name ;

            // Notify the active listener (the activity, if the fragment is attached to
            // one) that an item has been selected.
            mListener.onTemplateListItemSelect( mAdapter.data.get(position).uri, templateName);

        }

    }

    public void setEmptyText(CharSequence emptyText) {
        // The text is set only when the list's empty view is a TextView; any other empty view is
        // left unchanged.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces; it receives the selected
     * template's uri and its file path on external storage.
     */
    public interface OnTemplateFragmentInteractionListener {

        public void onTemplateListItemSelect(Uri id, String TemplatePath);
    }

}

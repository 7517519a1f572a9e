/*
 * Hosts the editor screen for one report. It builds a scrolling list of el_Wrap views from the XML
 * file in a report folder. That folder holds an existing report, a copied template, or nothing
 * yet, and from the screen the user can add, delete, expand and collapse wraps, toggle edit mode,
 * and save, zip, send, share or turn the report into a PDF. Most state lives in static fields: the
 * wrap container, the report folder, the save flag, edit mode, the layout and the listener. For
 * that reason the static saveReport and reloadReportForEdit work only after onAttach and
 * onCreateView have set these fields. Photo capture is a two-step exchange:
 * dispatchTakePictureIntent stores the target photo's indexes and a temp file, and
 * onActivityResult uses them to fill that PhotoElement with a square thumbnail. On detach,
 * temporary files are removed from the data folder and the report is saved once more.
 */
package com.sylelor.wrapper.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelor.wrapper.Factories.XMLCreator;
import com.sylelor.wrapper.Factories.XMLCreator_Template;
import com.sylelor.wrapper.Factories.saveHTML;
import com.sylelor.wrapper.R;
import com.sylelor.wrapper.dragndrop.cwDragListener_trash;
import com.sylelor.wrapper.ui.addin.SynchronizedScrollView;
import com.sylelor.wrapper.ui.addin.float_toolbar;
import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.el_Audio;
import com.sylelor.wrapper.ui.fragments.elements.el_Photos;
import com.sylelor.wrapper.ui.fragments.elements.el_Wrap;
import com.sylelor.wrapper.ui.fragments.elements.el_location;
import com.sylelor.wrapper.ui.fragments.elements.el_webview;
import com.sylelor.wrapper.utils.FetchPreparePDFTask;
import com.sylelor.wrapper.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link reportFragment.OnProgressFinishedListener} interface
 * to handle interaction events.
 * Use the {@link reportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

@SuppressLint("SdCardPath")
public class reportFragment extends Fragment
{
    /**
     * Argument keys written by newInstance and read back in onCreateView; PATH is only read when
     * IS_NEW is false.
     */
    public static final String PATH = "path";
    public static final String IS_NEW = "is_new";
    public static final String REPORT_TYPE_ID = "reportTypeID";
    public static final String REPORT_TYPE_NAME = "reportTypeName";
    public static final String REPORT_NAME = "reportName";
    /**
     * Request codes for startActivityForResult. onActivityResult only processes a successful
     * REQUEST_IMAGE_CAPTURE; every other combination, including REQUEST_IMAGE_EDIT, falls into the
     * branch that deletes the pending image file.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_IMAGE_EDIT = 2;
    /**
     * LinearLayout holding one el_Wrap per wrap. It is static so the static save and edit-mode
     * methods can reach it, and it is set by newEmpty, openReport or newFromTemplate.
     */
    static ViewGroup contr = null;
    /**
     * Folder of the open report, holding the XML file and photo files and zipped for send and
     * share; it stays null until prepareReport or openReport sets it.
     */
    private static File newRDir = null;
    /**
     * Cleared when loading a report or template fails, so every later saveReport call, including
     * the one in onDetach, does nothing and returns false.
     */
    static boolean canSave = true;
    /**
     * Shared edit-mode flag; when true, the add, delete and grab controls are shown. It is reset
     * to false in each onCreateView.
     */
    public static boolean mOnEditMode = false;
    public ProgressDialog dialog;
    private static RelativeLayout llLayout;
    /**
     * Host activity cast in onAttach; it is told when the screen is built and asked to refresh its
     * report list after each save.
     */
    private static OnProgressFinishedListener mListener;
    /**
     * Pending photo target set by dispatchTakePictureIntent: the temp file that receives the
     * picture, the wrap index in contr, the child index inside that wrap, and the photo index
     * inside the el_Photos row.
     */
    private Uri current_ImageUri;
    private int current_Id;
    private int current_in_position;
    private int current_offset;
    private static LinearLayout toolbar_l;
    private Bundle savedInstanceState;
    /**
     * Edge length in pixels of the square thumbnails made by getThumbnail.
     */
    private static final int THUMBNAIL_SIZE = 250;
    private ImageView iv_trash;
    /**
     * Report name shown in the header and passed to wraps, the floating toolbar, saveHTML and the
     * PDF task.
     */
    private static String currentName;
    /**
     * Listener created anew each time the PDF menu item is chosen.
     */
    private FetchPreparePDFTask.GetPreparePDFListener getPreparePDFListener;

    /**
     * Sets the static currentName at once, before any view exists, and packs every parameter into
     * the argument bundle that onCreateView reads.
     */
    public static reportFragment newInstance(String path, int reportTypeID, String reportType, String repName, Boolean is_new)
    {
        reportFragment fragment = new reportFragment();
        currentName = repName;
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putInt(REPORT_TYPE_ID, reportTypeID);
        args.putString(REPORT_TYPE_NAME, reportType);
        args.putString(REPORT_NAME, repName);
        args.putBoolean(IS_NEW, is_new);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu runs and the save, send, share, template and PDF
        // items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Static state outlives the previous fragment instance and is reset here. Without the
        // reset, a new screen would start with the old container, the old folder or a disabled
        // save flag. llLayout is cleared just before the check, so the layout is inflated on every
        // call.
        mOnEditMode=false;
        contr = null;
        newRDir = null;
        canSave = true;
        llLayout = null;
        if (llLayout==null) {
            llLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_report, container, false);
            this.savedInstanceState = savedInstanceState;

            // There are three ways in: a new blank report, a new report seeded from a template
            // file (REPORT_TYPE_NAME then holds the template's path), or an existing report loaded
            // from PATH. Both new cases save straight away.
            if (getArguments().getBoolean(IS_NEW)) {
                // The literal value "empty" selects the blank report; any other value is passed on
                // as a template path.
                if (getArguments().getString(REPORT_TYPE_NAME).equals("empty")) {
                    prepareReport(getArguments().getString(REPORT_NAME));
                    currentName=getArguments().getString(REPORT_NAME);
                    newEmpty();
                    saveReport();
                } else {
                    prepareReport(getArguments().getString(REPORT_NAME));
                    currentName = getArguments().getString(REPORT_NAME);
                    newFromTemplate(getArguments().getString(REPORT_TYPE_NAME));
                    saveReport();
                }
            } else {
                try {
                    // For existing reports the header text is set directly here, whereas
                    // prepareReport sets it only when the folder already exists.
                    TextView capture = (TextView) llLayout.findViewById(R.id.tv_report_name);
                    capture.setText(getArguments().getString(REPORT_NAME));
                    currentName=getArguments().getString(REPORT_NAME);
                    // PATH is read with get and String.valueOf, so a missing entry becomes the
                    // text "null" instead of throwing at this point.
                    openReport(String.valueOf(getArguments().get(PATH)));


                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }

        // Must run after the report is built, because it hands contr to the floating toolbar and
        // then signals the listener that loading is complete.
        showGlobalContextActionBar();

        return llLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Moves touch focus to the scroll view's first child once the activity is created.
        final ScrollView scrollView = (ScrollView) llLayout.findViewById(R.id.scrollView);
        if (scrollView.getChildCount() > 0) {
            View firstChild = scrollView.getChildAt(0);
            firstChild.requestFocusFromTouch();
        }

        final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        };

        // Each touch registers the scroll listener on the current ViewTreeObserver. Returning
        // false leaves the touch event to the ScrollView, so scrolling keeps working.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewTreeObserver vto = scrollView.getViewTreeObserver();
                vto.addOnScrollChangedListener(onScrollChangedListener);
                return false;
            }
        });
        // The trash icon accepts drops through cwDragListener_trash; setTrashVisible repositions
        // it.
        iv_trash = (ImageView) llLayout.findViewById(R.id.iv_trash);
        iv_trash.setOnDragListener(new cwDragListener_trash());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails unless the host activity implements OnProgressFinishedListener, and
            // the rethrown exception includes the host's toString.
            mListener = (OnProgressFinishedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Delete temporary files from the data folder
        File storageDir = Environment.getExternalStorageDirectory();
        File nDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "DATA");

        // listFiles returns null when the folder is missing, which the check covers. The "_temp"
        // match is made on the lower-cased path, so any letter case is removed.
        File[] file = nDir.listFiles();
        if (file != null) {
            for(File aFile : file){
                if (aFile.getPath().toLowerCase().contains("_temp")) {
                    aFile.delete();
                }
            }
        }

        // Saves after the cleanup; when canSave is false, this does nothing. The custom action bar
        // view is then switched off.
        saveReport();
        ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowCustomEnabled(false);
    }

    /**
     * Configures the action bar and rebuilds the floating toolbar around the current container. It
     * then links the synchronized scroll view, wires the header buttons and finally calls
     * onProgressFinished, so contr must already be set by the time it is called.
     */
    private void showGlobalContextActionBar() {
        final ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        assert actionBar != null;

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        toolbar_l = (LinearLayout) llLayout.findViewById(R.id.ll_float_tb);
        // Clearing first leaves exactly one float_toolbar after the view is rebuilt.
        toolbar_l.removeAllViews();
        toolbar_l.addView(new float_toolbar(getActivity(),getActivity(),currentName,contr,getChildFragmentManager(),savedInstanceState), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        // The scroll view gets the title tools as its anchor view and the floating toolbar as its
        // synchronized view.
        SynchronizedScrollView mScrollView = (SynchronizedScrollView) llLayout.findViewById(R.id.scrollView);
        mScrollView.setAnchorView(llLayout.findViewById(R.id.ll_title_tools));
        mScrollView.setSynchronizedView(llLayout.findViewById(R.id.ll_float_tb));

        ImageButton ib_editmode = (ImageButton) llLayout.findViewById(R.id.ib_editmode);
        ib_editmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the reload, because reloadReportForEdit reads it to
                // pick icons and visibilities; the save icon is shown while editing.
                mOnEditMode=!mOnEditMode;
                reloadReportForEdit(getResources().getDrawable( R.drawable.ic_action_content_save),getResources().getDrawable( R.drawable.ic_action_content_edit));
            }
        });
        ImageButton ib_New_Wrap = (ImageButton) llLayout.findViewById(R.id.ib_add_new_wrap);
        ib_New_Wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-line field for the wrap name; an empty name is accepted as is.
                final EditText input_ = new EditText(getActivity());
                input_.setLines(1);
                input_.setSingleLine(true);
                new AlertDialog.Builder(getActivity()).setTitle("Wrap name").setMessage("Please enter name for new Wrap:").setView(input_)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Built only on OK and appended at the end of contr, so mPosition
                                // becomes the last index.
                                final el_Wrap wrap = new el_Wrap(getActivity(),getActivity(),currentName,getChildFragmentManager());
                                wrap.el_tv_Wrap_Name.setText(input_.getText().toString());
                                contr.addView(wrap);
                                wrap.mPosition=contr.indexOfChild(wrap);
                                wrap.setClickable(true);
                                // Focusable in touch mode so that requestFocusFromTouch can move
                                // focus onto the new wrap.
                                wrap.setFocusable(true);
                                wrap.setFocusableInTouchMode(true);
                                wrap.requestFocusFromTouch();

                                wrap.el_Delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new AlertDialog.Builder(getActivity()).setTitle("Delete Wrap..").setMessage("Are you sure?")
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Removes the wrap, then deletes the files of every
                                                        // photo in each child tagged "Photos". Every child
                                                        // of the content layout must carry a tag, since
                                                        // getTag is compared directly.
                                                        contr.removeView(wrap);

                                                        LinearLayout ll_wrap = (LinearLayout) wrap.findViewById(R.id.ll_el_content);
                                                        for (int j = 0; j <ll_wrap.getChildCount() ; j++) {
                                                            if (ll_wrap.getChildAt(j).getTag().equals("Photos")){

                                                                LinearLayout ll_photos = (LinearLayout) ll_wrap.getChildAt(j).findViewById(R.id.ll_photos);
                                                                for (int i = 0; i < ll_photos.getChildCount(); i++) {
                                                                   ((PhotoElement)ll_photos.getChildAt(i)).DeleteFile();
                                                                }
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Do nothing.
                                                    }
                                                }).show();

                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        }).show();
            }
        });

        ImageButton ib_wrap_exp = (ImageButton) llLayout.findViewById(R.id.ib_wraps_expand);
        ib_wrap_exp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each child of contr is cast to el_Wrap, so contr must contain only wraps.
                int wraps_count =  contr.getChildCount();
                for (int i = 0; i <wraps_count ; i++) {
                    ((el_Wrap)contr.getChildAt(i)).expand();

                }
            }
        });

        ImageButton ib_wrap_col = (ImageButton) llLayout.findViewById(R.id.ib_wraps_collapse);
        ib_wrap_col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int wraps_count =  contr.getChildCount();
                for (int i = 0; i <wraps_count ; i++) {
                    ((el_Wrap)contr.getChildAt(i)).collapse();
                }
            }
        });


        // Tells the host the screen is ready; mListener comes from onAttach, which runs before
        // view creation.
        mListener.onProgressFinished();
    }

    /**
     * Saves first, so switching mode in either direction writes the report. It then applies
     * mOnEditMode to the edit icon and the add-wrap button in both the header and the floating
     * toolbar, to each wrap's add and delete buttons, and to each item's grab handle.
     */
    public static void reloadReportForEdit(Drawable ic_action_content_save, Drawable ic_action_content_edit) {
        saveReport();


        if (mOnEditMode){
            ((ImageButton) llLayout.findViewById(R.id.ib_editmode)).setImageDrawable(ic_action_content_save);
            ((ImageButton) toolbar_l.findViewById(R.id.ib_editmode)).setImageDrawable(ic_action_content_save);
        }else{
            ((ImageButton) llLayout.findViewById(R.id.ib_editmode)).setImageDrawable(ic_action_content_edit);
            ((ImageButton) toolbar_l.findViewById(R.id.ib_editmode)).setImageDrawable(ic_action_content_edit);
        }
        llLayout.findViewById(R.id.ib_add_new_wrap).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
        toolbar_l.findViewById(R.id.ib_add_new_wrap_).setVisibility(mOnEditMode ? View.VISIBLE : View.GONE);

        int wrapsCount = contr.getChildCount();
        for (int i = 0; i <wrapsCount ; i++) {
            contr.getChildAt(i).findViewById(R.id.ib_el_add_content).setVisibility(mOnEditMode ? View.VISIBLE : View.GONE);
            contr.getChildAt(i).findViewById(R.id.ib_el_delete).setVisibility(mOnEditMode ? View.VISIBLE : View.GONE);

            ViewGroup wrap_content = (ViewGroup) contr.getChildAt(i).findViewById(R.id.ll_el_content);
            int itemsCount =  wrap_content.getChildCount();
            for (int j = 0; j <itemsCount ; j++) {
                 // Not every wrap item has a grab handle, so a missing iv_grab is skipped.
                 View view = wrap_content.getChildAt(j).findViewById(R.id.iv_grab);
                if ( view != null){
                    view.setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                }
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            case R.id.menu_save:
                try
                {
                    // saveReport returns false both after an exception and when saving is
                    // disabled, so one toast covers both cases.
                    if (saveReport()) {
                        Toast.makeText(getActivity(), "Report saved...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Cannot save...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Cannot save..." + e.toString(), Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.menu_sent:
                saveReport();

                // The archive name is the report folder name plus ".zip": for a folder ending in
                // DATA/Site1 it is Site1.zip. The zip goes to the app cache directory and is
                // attached by that name to the email intent.
                Uri uriold = Uri.parse(newRDir.getAbsolutePath()+".zip");

                final String fileName = new File(uriold.toString()).getName();

                zipFileAtPath(newRDir.getAbsolutePath(), getActivity().getCacheDir()+File.separator+fileName);

                String version = "";

                PackageInfo  pInfo = null;
                try {
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Here a missing package info is only asserted; the share branch below checks for
                // null and keeps an empty version.
                assert pInfo != null;
                version = pInfo.versionName;

                startActivity(Utils.getSendEmailIntent(super.getActivity(), "", "Archive " + fileName + " sent", "See attached Report.\nSent by 'Instant Report Notes\u00ae' v" + version,  fileName));

                return true;

            case R.id.menu_share:
                saveReport();

                Uri uriolds = Uri.parse(newRDir.getAbsolutePath()+".zip");

                final String fileNames = new File(uriolds.toString()).getName();

                File storageDirs = Environment.getExternalStorageDirectory();

                String storagePath = storageDirs.getAbsolutePath();

                // Unlike send, share writes the archive to the Wrapper folder on external storage
                // and offers a chooser titled "Send Report".
                zipFileAtPath(newRDir.getAbsolutePath(), storagePath+File.separator+"Wrapper"+File.separator+fileNames);

                version = "";

                pInfo = null;
                try {
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if(pInfo != null)
                {
                    version = pInfo.versionName;
                }

                startActivity(Intent.createChooser(Utils.getSendEmailIntents(super.getActivity(), "", "Archive " + fileNames + " sent", "See attached Report.\nSent by 'Instant Report Notes\u00ae' v" + version,  fileNames),"Send Report"));


                return true;

            case R.id.menu_save_as_template:



                final EditText input = new EditText(getActivity());
                input.setLines(1);
                input.setSingleLine(true);
                new AlertDialog.Builder(getActivity()).setTitle("Template Name").setMessage("Input Template name:").setView(input)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String _name_ = input.getText().toString();
                                // The entered name and the current container are passed to
                                // XMLCreator_Template; an empty name is not rejected.
                                new XMLCreator_Template(_name_,contr);


                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        }).show();


                return true;

            case R.id.menu_save_as_pdf:
                // Callback for the PDF task. A non-null file is exposed through the app's content
                // provider authority using only its last path segment, then opened; a null result
                // is ignored.
                getPreparePDFListener = new FetchPreparePDFTask.GetPreparePDFListener() {
                    @Override
                    public void onRemoteCallComplete(File result) {
                        if ( result != null) {
                            Uri uri = Uri.parse("content://com.sylelor.wrapper.provider" + File.separator
                                    + Uri.parse(result.getAbsolutePath()).getLastPathSegment());
                            dispatchOpenPDFIntent(uri);
                        }
                    }
                };

                // The PDF option needs API level 19 or higher; older devices get a toast instead.
                if (Build.VERSION.SDK_INT>=19) {
                    new FetchPreparePDFTask(getActivity(),newRDir,contr, currentName,getPreparePDFListener).execute(new Context[0]);


                }else {
                    Toast.makeText(getActivity(), "Unfortunately this option is not supported on your device. You need to have at least KiKat.", Toast.LENGTH_LONG).show();
                }


                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Static so other components can trigger a save. It constructs XMLCreator and saveHTML with
     * the report folder and container, then asks the listener to refresh the report list. Any
     * exception makes it return false, and with canSave false nothing runs and false is returned.
     */
    public static boolean saveReport(){
        if (canSave) {
            try {
                new XMLCreator(newRDir, contr);
                new saveHTML(newRDir, contr, currentName);
                mListener.refreshReportsList();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return canSave;
    }

    /**
     * Creates an empty, uniquely named file in the report folder, named wrx plus a generated
     * number plus .jpg. The file already exists on disk when returned, and an IOException
     * propagates to the caller.
     */
    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name

        File image = File.createTempFile(
                "wrx",  /* prefix */
                ".jpg",         /* suffix */
                newRDir          /* directory */
        );

        return image;
    }

    /**
     * Callbacks the host activity must provide: onProgressFinished after the screen is built, and
     * refreshReportsList after each save that does not throw.
     */
    static public interface OnProgressFinishedListener{
        public void onProgressFinished();
        public void refreshReportsList();
    }

    /**
     * position is the wrap index in contr, inwrapPosition the child index of the el_Photos inside
     * the wrap, and offset the PhotoElement index; onActivityResult uses all three to find the
     * target. If the temp file cannot be created, nothing is launched and the stored fields keep
     * their previous values.
     */
    public void dispatchTakePictureIntent(int position, int inwrapPosition, int offset) {

        {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                current_ImageUri = Uri.fromFile(photoFile);
                current_Id = position;
                current_in_position = inwrapPosition;
                current_offset = offset;

                List<Intent> cameraIntents = new ArrayList<Intent>();

                // Builds one explicit capture intent per camera activity found, each told through
                // EXTRA_OUTPUT to write into the temp file.
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> listCam = super.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);
                for (ResolveInfo res : listCam) {
                    String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    cameraIntents.add(intent);

                }
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                // The chooser lists the gallery picker plus the camera intents as extra initial
                // entries, so both sources come back under the same request code.
                Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
                startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);
            }

        }

    }

    /**
     * Copies the report's photo with the URI's last segment into a new temp file in the cache
     * directory, then opens it read-only through the content provider. createTempFile needs a
     * prefix of at least three characters and appends the suffix without a dot, so wrx5.jpg
     * becomes wrx5.jpg followed by a generated number and tmp.
     */
    public void dispatchOpenPictureIntent(Uri uri) {
        Intent openPictureIntent = new Intent(Intent.ACTION_VIEW);

        Utils.trimCache(getActivity());
        Utils.trimCacheinternal(getActivity());

        File cachDir = getActivity().getCacheDir();


        try
        {
            File temFile = File.createTempFile(uri.getLastPathSegment(), "tmp", cachDir);
            Utils.copy(new File(newRDir+ File.separator+uri.getLastPathSegment()), temFile);
            openPictureIntent.setDataAndType(Uri.parse("content://com.sylelor.wrapper.provider"+File.separator+Uri.parse(temFile.getAbsolutePath()).getLastPathSegment()),"image/*");
            openPictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(openPictureIntent, null));
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void dispatchOpenPDFIntent(Uri uri) {
        Intent openPDFIntent = new Intent(Intent.ACTION_VIEW);
        openPDFIntent.setDataAndType(uri,"application/pdf");
        // Read permission lets the viewer open the provider URI, and NO_HISTORY keeps the viewer
        // activity out of the history stack once the user leaves it.
        openPDFIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openPDFIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(Intent.createChooser(openPDFIntent,null));
    }

    @SuppressLint("NewApi")
    public void dispatchErasePicture(Uri uri) {
        // Deletes the file behind the URI path. A null URI is ignored, and a failed delete goes
        // unreported.
        if (uri!= null) {
            File temp = new File(uri.getPath());
            temp.delete();
        }
    }

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean isCamera = true; // If the response was from picture get is as a camera intent or from the gallery?
        final File[] imageBitmapFile = new File[1];

        // The target PhotoElement is located before the request code is checked, so current_Id,
        // current_in_position and current_offset must still point at it. That contr child must be
        // an el_Wrap, and its child at current_in_position must be an el_Photos.
        el_Wrap wrap = (el_Wrap) contr.getChildAt(current_Id);
        el_Photos photos = (el_Photos) wrap.ll_el_Container.getChildAt(current_in_position);
        LinearLayout ll_photos = photos.ll_photos;
        PhotoElement pe_temp = (PhotoElement) ll_photos.getChildAt(current_offset);
        ProgressBar pb_Photo = (ProgressBar) pe_temp.findViewById(R.id.pb_Photo);


        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            // A null result intent counts as a camera capture, since the camera wrote to the
            // EXTRA_OUTPUT file. An intent without an action counts as a gallery pick; otherwise
            // the action decides.
            if (intent == null) {
                isCamera = true;
            } else {
                final String action = intent.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }


            if (!isCamera) {
                try {
                    pb_Photo.setVisibility(View.VISIBLE);

                    // Gallery picks are copied into the pending temp file, so the thumbnail step
                    // below reads the same file for both sources.
                    Uri selectedImage = intent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);


                    // URIs from the older gallery authority are rewritten to the other gallery
                    // authority before the checks below.
                    if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
                        selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                    }


                    if (cursor != null) {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // For the two gallery authorities the DATA column is not used. Instead the
                        // content is streamed through getBitmap into a cache file and then copied;
                        // this happens only when the cursor has a DISPLAY_NAME column.
                        if (selectedImage.toString().startsWith("content://com.sec.android.gallery3d") ||
                                selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {

                            if (cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME) != -1) {
                                String filename = "image_temp_wrapper.jpg";

                                imageBitmapFile[0] = getBitmap(filename, selectedImage);
                                try {

                                    Utils.copy(imageBitmapFile[0], new File(current_ImageUri.getPath()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            cursor.close();
                        } else {
                            // Other providers supply a file path in DATA, and that file is copied
                            // directly.
                            String filePath = cursor.getString(columnIndex);
                            cursor.close();


                            imageBitmapFile[0] = new File(filePath);

                            Utils.copy(imageBitmapFile[0], new File(current_ImageUri.getPath()));
                        }

                    } else {

                        // Without a cursor, the URI is streamed through getBitmap into a fixed
                        // cache file name.
                        if (selectedImage.toString().length() > 0) {
                            String filename = "image_file_name.jpg";
                            imageBitmapFile[0] = getBitmap(filename, selectedImage);
                            try {

                                Utils.copy(imageBitmapFile[0], new File(current_ImageUri.getPath()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Builds the thumbnail and activates the element. Any failure, including a null
                // decode, deletes the pending file and hides the spinner.
                Bitmap imageBitmap = getThumbnail(current_ImageUri);
                pe_temp.mImage.setImageBitmap(imageBitmap);
                pe_temp.mUri = current_ImageUri;
                pe_temp.mClean.setEnabled(true);
                // Depending on Android Version use different function for Alfa
                if (Build.VERSION.SDK_INT > 15) {
                    // setImageAlpha exists from API 16; older versions use setAlpha, and both take
                    // 255 as fully opaque.
                    pe_temp.mClean.setImageAlpha(255);
                } else {
                    pe_temp.mClean.setAlpha(255);
                }

                pe_temp.mTvTag.setEnabled(true);
                pb_Photo.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
                if (current_ImageUri != null) {
                    new File(current_ImageUri.getPath()).delete();
                    Log.e(null, "Exeption: "+ e.getMessage() + " Temporary file" + current_ImageUri.toString() +" was deleted!");
                    pb_Photo.setVisibility(View.GONE);
                }
            }

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());


            // When the "use_system_resolution" preference is on, the stored picture is passed to
            // Utils.scalePic after the thumbnail has been made.
            boolean useFixedPicSize = sharedPrefs.getBoolean("use_system_resolution", false);
            if (useFixedPicSize) {
                Utils.scalePic(getActivity(), current_ImageUri);
            }
        }else{
            // Cancelled or failed captures, and any other request, leave the empty temp file from
            // createImageFile behind, so it is deleted here.
            if( new File(current_ImageUri.getPath()).delete()){
                Log.e(null,"Temporary file" + current_ImageUri.toString() + " was deleted!");
            }
        }

        if (requestCode == REQUEST_IMAGE_EDIT && resultCode == Activity.RESULT_OK){
            new File( current_ImageUri.toString()).delete();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Streams the content at url into a file named tag, under .WRAPPER on mounted external storage
     * or else in the app cache directory. Gallery authorities are read through the content
     * resolver; any other URI goes through java.net.URL, which throws a MalformedURLException for
     * schemes it has no handler for. On any IOException the result is null.
     */
    private  File getBitmap(String tag, Uri url){



        File cacheDir;

        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if(android.os.Environment.getExternalStorageState().equals("mounted"))
            cacheDir=new File(android.os.Environment.getExternalStorageDirectory(), ".WRAPPER");
        else
            cacheDir=getActivity().getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
        File f=new File(cacheDir, tag);
        InputStream is;
        try {
            if (url.toString().startsWith("content://com.sec.android.gallery3d") ||
                    url.toString().startsWith("content://com.google.android.gallery3d")) {
                is = getActivity().getContentResolver().openInputStream(url);
            } else {
                is = new URL(url.toString()).openStream();
            }
            OutputStream os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            os.flush();
            os.close();
            is.close();

        } catch (IOException e) {
            Log.d("debug", "Exception: " + e.getMessage());
            e.printStackTrace();
            f = null;
        }
        return f;
    }

    /**
     * Produces a THUMBNAIL_SIZE square: it decodes a sampled bitmap, scales so the shorter side
     * becomes 250 and crops the centred square. For 1000x600, the scale is 250/600 ≈ 0.417 and
     * start is (1000−600)/2 = 200, so the 600x600 square at x = 200 becomes 250x250.
     */
    public Bitmap getThumbnail(Uri uri) {
        Bitmap bitmap = null;
        try
        {
            FileInputStream is = new FileInputStream(uri.getPath());
            bitmap = Utils.decodeSampledBitmapFromResourceMemOpt(getActivity(), is, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        Bitmap resizedBitmap = null;
        boolean landscape = false;

        if (bitmap != null) {
            // Equal width and height count as portrait, giving start 0 and no cropping.
            landscape = (bitmap.getWidth() > (bitmap.getHeight()));
        }

        int start;
        float scale_factor;
        if (landscape){
            // A null bitmap throws here when its size is read; onActivityResult catches that and
            // deletes the file.
            scale_factor = ((float)THUMBNAIL_SIZE / bitmap.getHeight());
        }else{
            scale_factor = ((float)THUMBNAIL_SIZE / bitmap.getWidth());
        }

        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scale_factor, scale_factor);

        if(landscape) {
            start = (bitmap.getWidth() - bitmap.getHeight())/2;
            resizedBitmap = Bitmap.createBitmap(bitmap, start, 0, bitmap.getHeight(), bitmap.getHeight(), matrix, true);
        }else{
            start = (bitmap.getHeight() - bitmap.getWidth()) /2 ;
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, start, bitmap.getWidth(), bitmap.getWidth(), matrix, true);
        }
        // The decoded source is recycled; only the cropped copy is returned.
        bitmap.recycle();
        // RECREATE THE NEW BITMAP
        return resizedBitmap;
    }

    /**
     * Returns true once the zip is written and false on any exception. For a folder, entries are
     * named relative to its parent, so the folder name leads each entry; a single file becomes one
     * entry named by its last path component.
     */
    static public boolean zipFileAtPath(String sourcePath, String toLocation) {
        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(toLocation);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if (sourceFile.isDirectory()) {
                // The parent path length is the cut-off: for /sd/Wrapper/DATA/Site1/a.xml with
                // parent /sd/Wrapper/DATA, the entry is /Site1/a.xml, including the leading
                // separator.
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Recursively adds every file under folder, copied 2048 bytes at a time. Directories get no
     * entry of their own, so empty folders are left out. listFiles must not return null, or the
     * loop throws and zipFileAtPath returns false.
     */
    static private void zipSubFolder(ZipOutputStream out, File folder,int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {

                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                // All files share the same base length, so nested files keep their subfolder path
                // in the entry name.
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                Log.i("ZIP SUBFOLDER", "Relative Path : " + relativePath);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

                origin.close();

            }
        }
    }

    /*
     * gets the last path component
     *
     * Example: getLastPathComponent("downloads/example/fileToZip");
     * Result: "fileToZip"
     */
    static public String getLastPathComponent(String filePath) {
        // String.split drops trailing empty strings, so "a/b/" yields b, and an empty path yields
        // an empty name.
        String[] segments = filePath.split("/");
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }

    /**
     * Loads an existing report: newRDir becomes path, the report XML file inside it is parsed, and
     * each wrap element becomes an el_Wrap in contr with its items rebuilt. Any exception stops
     * the load, disables saving, shows a toast and pops the back stack, so this screen's later
     * saves do not overwrite the file.
     */
    public void openReport(String path) throws IOException{

        newRDir = new File(path);


        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            File inp = new File(path + File.separator + "ecpk_19281.xml");

            InputStream inputStream = new FileInputStream(inp);

            assert builder != null;
            Document doc = builder.parse(inputStream);
            inputStream.close();
            assert doc != null;
            Element root = doc.getDocumentElement();

            // getElementsByTagName finds wrap elements at any depth, in document order.
            NodeList wraps = root.getElementsByTagName("wrap");

            // contr is assigned only after parsing has succeeded.
            contr = (LinearLayout) llLayout.findViewById(R.id.ll_report_title);


            for (int i = 0; i < wraps.getLength(); i++) {
                Node wrap = wraps.item(i);


                final el_Wrap el_wrap = new el_Wrap(getActivity(),getActivity(),currentName,getChildFragmentManager());

                // The name attribute is required; a missing one throws and aborts the whole load.
                el_wrap.el_tv_Wrap_Name.setText(wrap.getAttributes().getNamedItem("name").getNodeValue());
                el_wrap.findViewById(R.id.ib_el_add_content).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                el_wrap.findViewById(R.id.ib_el_delete).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);

                contr.addView(el_wrap);
                // The index after appending equals the wrap's position among the wraps in the
                // file.
                el_wrap.mPosition = contr.indexOfChild(el_wrap);

                el_wrap.el_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Delete Wrap")
                                .setMessage("Are you sure you want to delete this Wrap?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        contr.removeView(el_wrap);
                                        for (int j = 0; j < el_wrap.ll_el_Container.getChildCount(); j++) {
                                            if (el_wrap.ll_el_Container.getChildAt(j).getTag().equals("Photos")) {
                                                LinearLayout ll_photos = ((el_Photos) el_wrap.ll_el_Container.getChildAt(j)).ll_photos;
                                                for (int i = 0; i < ll_photos.getChildCount(); i++) {
                                                    ((PhotoElement) ll_photos.getChildAt(i)).DeleteFile();
                                                }
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Do nothing.
                                    }
                                }).show();
                    }
                });

                int elements_counter = 0;

                // Only el_item children count: whitespace text nodes and other tags are skipped,
                // and the name match ignores case. Unknown type values fall through the switch and
                // add nothing.
                NodeList wrap_elements = wrap.getChildNodes();
                for (int j = 0; j < wrap_elements.getLength(); j++) {
                    Node wrap_element = wrap_elements.item(j);
                    if (wrap_element.getNodeName().equalsIgnoreCase("el_item")) {
                        elements_counter++;
                        final String el_type = wrap_element.getAttributes().getNamedItem("type").getNodeValue();
                        switch (el_type) {
                            case "Audio":
                                String filename = wrap_element.getAttributes().getNamedItem("filename").getNodeValue();
                                el_Audio audio = el_wrap.getSound(currentName);
                                // An empty filename keeps the element's default audio file, and
                                // preparePlayer is called after the view is attached.
                                if (!filename.equals("")) {
                                    audio.mAudioFile = filename;
                                }
                                audio.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                                el_wrap.ll_el_Container.addView(audio);

                                audio.preparePlayer();

                                break;
                            case "Input":
                                getInput(wrap_element, el_wrap);
                                break;

                            case "Title":
                                String value = "";
                                // A Title with no child node gets an empty value.
                                if(wrap_element.getChildNodes().getLength() > 0) {
                                    value = wrap_element.getFirstChild().getNodeValue();
                                }
                                View title = el_wrap.getTitle(value);
                                title.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                                el_wrap.ll_el_Container.addView(title);

                                break;

                            case "Location":
                                String lat = wrap_element.getAttributes().getNamedItem("lat").getNodeValue();
                                String longt = wrap_element.getAttributes().getNamedItem("long").getNodeValue();
                                el_location location = el_wrap.getLocationEl();
                                location.tv_Lat.setText(lat);
                                location.tv_Long.setText(longt);
                                // Coordinates are parsed as doubles for populatePosition, and
                                // non-numeric text throws and aborts the load; Location GPS
                                // entries below only fill the text fields.
                                location.populatePosition(Double.parseDouble(lat),Double.parseDouble(longt));
                                location.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                                el_wrap.ll_el_Container.addView(location);
                                break;

                            case "Location GPS":
                                String lat1 = wrap_element.getAttributes().getNamedItem("lat").getNodeValue();
                                String long1 = wrap_element.getAttributes().getNamedItem("long").getNodeValue();
                                el_location location1 = el_wrap.getLocationGPSEl();
                                location1.tv_Lat.setText(lat1);
                                location1.tv_Long.setText(long1);
                                location1.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                                el_wrap.ll_el_Container.addView(location1);
                                break;

                            case "Web View":
                                getWebView(el_wrap, wrap_element);
                                break;

                            case "Photos":
                                // false means stored photo file names are resolved against the
                                // report folder.
                                getPhotos(el_wrap, el_type, wrap_element, false);
                                break;
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {e.printStackTrace();
            canSave = false;
            Toast.makeText(getActivity(),"Something wrong with this package. If it's not deleted, you can try to reopen it.", Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Rebuilds a web view item. height sets both the height field and the WebView's pixel height,
     * the first child's text becomes the HTML source, url fills the URL field, and the use
     * attribute picks what is loaded; with no use attribute nothing is loaded.
     */
    private void getWebView(el_Wrap el_wrap, Node wrap_element) {
        String value;
        String value_url;
        el_webview webview = el_wrap.getWebViewEl();
        value = "";
        value_url = "";

        if(wrap_element.getAttributes().getNamedItem("height")!=null && wrap_element.getAttributes().getNamedItem("height").getNodeValue() !=null) {
            webview.et_height.setText(wrap_element.getAttributes().getNamedItem("height").getNodeValue());
            // The height must be an integer string, or parseInt throws.
            webview.webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Integer.parseInt(webview.et_height.getText().toString())));
        }

        if(wrap_element.getFirstChild() != null && wrap_element.getFirstChild().getNodeValue() !=null) {
            value = wrap_element.getFirstChild().getNodeValue();
            webview.et_Edit.setText(value);
        }

        if(wrap_element.getAttributes().getNamedItem("url")!= null) {
            value_url = wrap_element.getAttributes().getNamedItem("url").getNodeValue();
            webview.et_Edit_URL.setText(value_url);
        }

        if(wrap_element.getAttributes().getNamedItem("use") != null) {
            // use="source" renders the stored HTML. Any other value loads the URL with a plain
            // WebViewClient, so pages open inside the view, and switches the editor to the URL
            // field.
            if (wrap_element.getAttributes().getNamedItem("use").getNodeValue().equals("source")) {
                if (value != null) {
                    webview.webView.loadData(value, "text/html", null);
                }
            } else {
                if (value_url != null) {
                    webview.webView.setWebViewClient(new WebViewClient());
                    webview.webView.loadUrl(value_url);
                    webview.et_Edit.setVisibility(View.GONE);
                    webview.et_Edit_URL.setVisibility(View.VISIBLE);
                    webview.tv_Use.setText("Use Source...");
                }
            }
        }

        webview.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);


        el_wrap.ll_el_Container.addView(webview);
    }

    /**
     * input_type is required. input_name is optional and defaults to an empty string, as does the
     * value when the element has no child.
     */
    private void getInput(Node wrap_element, el_Wrap el_wrap) {{
        final String input_type = wrap_element.getAttributes().getNamedItem("input_type").getNodeValue();
        String input_name;
        Node temp_node = wrap_element.getAttributes().getNamedItem("input_name");
        if ( temp_node != null){
            input_name =  temp_node.getNodeValue();
        } else{
            input_name = "";
        }
                String value = "";
                if(wrap_element.getChildNodes().getLength() > 0) {
                    value = wrap_element.getFirstChild().getNodeValue();
                }
                View input = el_wrap.getInput(input_type, value, input_name);
                input.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                el_wrap.ll_el_Container.addView(input);
            }
        }

    /**
     * Points newRDir at DATA/reportName under external storage without creating the folder; an
     * empty name leaves newRDir unchanged. The header and currentName are updated only if the
     * folder already exists.
     */
    public void prepareReport(String reportName) {
        if (reportName.getBytes().length != 0) {
            File storageDir = Environment.getExternalStorageDirectory();
            newRDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "DATA" + File.separator + reportName );

            if (newRDir.exists()) {
                TextView capture = (TextView) llLayout.findViewById(R.id.tv_report_name);
                capture.setText(reportName);
                currentName = reportName;

            }
        }

    }


    /**
     * A blank report only needs the container; no wraps are added.
     */
    public void newEmpty()
    {
        contr = (LinearLayout)llLayout.findViewById(R.id.ll_report_title);

    }

    /**
     * Copies the template file into the report folder as its XML, then parses it like openReport
     * but with template values: audio has no file, both location kinds start at 0.00, and photos
     * are created without pictures. Only I/O, parser setup and SAX errors are caught; each one
     * disables saving, shows a toast and pops the back stack.
     */
    public void newFromTemplate(String templateName) {

        try {
            // Needs newRDir from prepareReport and an existing folder; otherwise the copy fails
            // with an IOException and the template toast is shown.
            copyTemplate(templateName);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            DocumentBuilder builder = factory.newDocumentBuilder();
            File inp = new File(newRDir + File.separator + "ecpk_19281.xml");

            InputStream inputStream = new FileInputStream(inp);

            assert builder != null;
            Document doc = builder.parse(inputStream);
            inputStream.close();
            assert doc != null;
            Element root = doc.getDocumentElement();

            NodeList wraps = root.getElementsByTagName("wrap");

            contr = (LinearLayout)llLayout.findViewById(R.id.ll_report_title);


            for (int i = 0; i < wraps.getLength(); i++) {
                Node wrap = wraps.item(i);


                final el_Wrap el_wrap = new el_Wrap(getActivity(),getActivity(),currentName,getChildFragmentManager());

                el_wrap.el_tv_Wrap_Name.setText(wrap.getAttributes().getNamedItem("name").getNodeValue());
                el_wrap.findViewById(R.id.ib_el_add_content).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                el_wrap.findViewById(R.id.ib_el_delete).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);

                contr.addView(el_wrap);
                el_wrap.mPosition = contr.indexOfChild(el_wrap);

                el_wrap.el_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Delete Wrap")
                                .setMessage("Are you sure you want to delete this Wrap?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Here deleting a wrap only removes the view; photo files
                                        // are left in place.
                                        contr.removeView(el_wrap);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Do nothing.
                                    }
                                }).show();
                    }
                });

                int elements_counter = 0;

                NodeList wrap_elements = wrap.getChildNodes();
                for (int j = 0; j < wrap_elements.getLength(); j++)  {
                    Node wrap_element = wrap_elements.item(j);
                    if (wrap_element.getNodeName().equalsIgnoreCase("el_item"))  {
                        elements_counter++;
                        final String el_type = wrap_element.getAttributes().getNamedItem("type").getNodeValue();
                        switch (el_type) {
                            case "Audio":
                                el_Audio audio = el_wrap.getSound(currentName);
                                audio.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);

                                el_wrap.ll_el_Container.addView(audio);
                                break;

                            case "Input":
                                getInput(wrap_element, el_wrap);
                                break;

                            case "Title":
                                String value = "";
                                if(wrap_element.getChildNodes().getLength() > 0) {
                                    value = wrap_element.getFirstChild().getNodeValue();
                                }
                                View title = el_wrap.getTitle(value);
                                title.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                                el_wrap.ll_el_Container.addView(title);
                                break;

                            case "Location":
                                el_location location = el_wrap.getLocationEl();
                                location.tv_Lat.setText("0.00");
                                location.tv_Long.setText("0.00");
                                location.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                                el_wrap.ll_el_Container.addView(location);
                                break;
                            case "Location GPS":
                                el_location location1 = el_wrap.getLocationGPSEl();
                                location1.tv_Lat.setText("0.00");
                                location1.tv_Long.setText("0.00");
                                location1.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);
                                el_wrap.ll_el_Container.addView(location1);
                                break;
                            case "Web View":
                                getWebView(el_wrap, wrap_element);
                                break;
                            case "Photos":
                                getPhotos(el_wrap, el_type, wrap_element, true);
                                break;
                        }
                    }
                }
            }



        } catch (IOException e) {
            e.printStackTrace();
            canSave = false;
            Toast.makeText(getActivity(),"Strange... Cannot find template file. You delete it..:)", Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            canSave = false;
            Toast.makeText(getActivity(),"ParserConfigurationException: " + e.getMessage(), Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (SAXException e) {
            e.printStackTrace();
            canSave = false;
            Toast.makeText(getActivity(),"SAX exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Builds one el_Photos from photo_item children. The string "null" in uri marks an empty slot;
     * otherwise a template gives an element without a picture, and a report resolves the file name
     * against newRDir. The group is tagged with el_type, which the wrap delete handlers look for,
     * and its index in the wrap is stored.
     */
    private void getPhotos(final el_Wrap el_wrap, String el_type, Node wrap_element, boolean isTemplate) {
        PhotoElement pe;
        final el_Photos el_photos = el_wrap.getPhotos(0);
        el_photos.setTag(el_type);
        int pics_counter =0;
        NodeList pics = wrap_element.getChildNodes();
        for (int c = 0; c < pics.getLength(); c++) {
            Node pic = pics.item(c);
            if (pic.getNodeName().equalsIgnoreCase("photo_item")) {
                pics_counter++;

                // uri and tag attributes are required on every photo_item.
                if (!pic.getAttributes().getNamedItem("uri").getNodeValue().equals("null")) {
                    if (isTemplate){
                       pe = new PhotoElement(getActivity());
                    }else {
                        Uri uri = Uri.parse(newRDir.getAbsolutePath() + File.separator + pic.getAttributes().getNamedItem("uri").getNodeValue());
                        pe = new PhotoElement(getActivity(), uri);
                    }

                } else {
                    pe = new PhotoElement(getActivity(),null);
                }
                el_photos.ll_photos.addView(pe);
                pe.mTvTag.setText(pic.getAttributes().getNamedItem("tag").getNodeValue());

                final PhotoElement element = pe;
                pe.mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Delete Photo")
                                .setMessage("Are you sure you want to delete this Photo?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Confirming removes the file, clears the URI and drops
                                        // the view from the row.
                                        element.DeleteFile();
                                        element.mUri = null;

                                        el_photos.ll_photos.removeView(element);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Do nothing.
                                    }
                                }).show();
                    }
                });
            }
        }

        el_photos.findViewById(R.id.iv_grab).setVisibility(mOnEditMode?View.VISIBLE:View.GONE);

        el_wrap.ll_el_Container.addView(el_photos);
        // Recorded after adding, so it equals the group's index among the wrap's items.
        el_photos.mInWrapPosition=el_wrap.ll_el_Container.indexOfChild(el_photos);
    }

    /**
     * templateName is a file path. The file is copied in 1024-byte chunks over any existing report
     * XML in newRDir, and the loop stops when read returns 0 or -1.
     */
    private void copyTemplate(String templateName) throws IOException {
        InputStream myInput;
        File Template = new File(templateName);
        myInput = new FileInputStream(Template);

        String outFileName = newRDir.toString() + File.separator + "ecpk_19281.xml";

        // Open the report file as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void setTrashVisible() {
        // Places the trash icon as a 140x140 pixel square, centred at the bottom with an 80 pixel
        // bottom margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(140, 140);
        lp.setMargins(0, 0, 0, 80);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv_trash.setLayoutParams(lp);
    }
}

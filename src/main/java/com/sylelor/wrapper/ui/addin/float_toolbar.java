/*
 * Builds a floating toolbar, inflated from a layout, whose buttons act on a container of wrap
 * elements passed in by the caller. The add button asks for a name in a dialog, appends a new
 * el_Wrap to that container and wires the wrap's delete button. That delete button asks for
 * confirmation, removes the wrap and deletes the files of its photo children. The edit-mode button
 * flips a static flag on reportFragment and asks it to reload, while the expand and collapse
 * buttons walk every child of the container. Views are looked up once in loadViews, which each
 * constructor calls after inflation.
 */
package com.sylelor.wrapper.ui.addin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.el_Wrap;
import com.sylelor.wrapper.ui.fragments.reportFragment;

public class float_toolbar extends LinearLayout {

    /**
     * Holds the return of inflate with this as root, which is this toolbar itself, so lookups
     * through it search the inflated children.
     */
    private final LinearLayout ll_toolbar_body;
    private Context mContext;
    /**
     * Container that wraps are added to and read back from; the expand and collapse buttons cast
     * every child to el_Wrap, so it must hold nothing else.
     */
    ViewGroup contr =null;
    private Activity mActivity;
    private String mCurrentName;
    FragmentManager supportFragmentManager;
    Bundle savedInstanceState;
    public ImageButton ib_New_Wrap;

    /**
     * Full constructor: stores the activity, report name, container and fragment manager that the
     * add-wrap flow later hands to each new el_Wrap.
     */
    public float_toolbar(Activity act, Context context, String ReportName,
                         ViewGroup View_Container, FragmentManager sFragManager,
                         Bundle sIS) {
        super(context);

        mContext = context;
        mActivity = act;
        savedInstanceState = sIS;
        supportFragmentManager = sFragManager;
        mCurrentName = ReportName;
        contr = View_Container;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views to this toolbar and returns
        // this, which is why the cast to LinearLayout holds.
        ll_toolbar_body =
                (LinearLayout) inflater.inflate(R.layout.float_toolbar, this);

        // Must follow inflation, since loadViews finds views inside the inflated layout and reads
        // mCurrentName set just above.
        loadViews();
    }

    /**
     * Layout-inflation constructor: only mContext is set here, so mActivity, mCurrentName, contr
     * and supportFragmentManager stay null and the report name text is set to null.
     */
    public float_toolbar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);


        mContext = ctx;

        LayoutInflater inflater = LayoutInflater.from(ctx);
        ll_toolbar_body =
                (LinearLayout) inflater.inflate(R.layout.float_toolbar, this);

        loadViews();
    }

    /**
     * Finds the toolbar's views and attaches the four button listeners; each listener reads the
     * fields set by the constructor at click time, not when it is attached.
     */
    private void loadViews() {

        TextView report_name =
                ((TextView)ll_toolbar_body.findViewById(R.id.tv_report_name_));
        report_name.setText(mCurrentName);

        ib_New_Wrap = (ImageButton)
                ll_toolbar_body.findViewById(R.id.ib_add_new_wrap_);
        ib_New_Wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-line EditText becomes the dialog's body; it is final so the OK listener
                // can read its text after the user types.
                final EditText input_ = new EditText(mContext);
                input_.setLines(1);
                input_.setSingleLine(true);
                new AlertDialog.Builder(mContext)
                                .setTitle("Wrap name")
                                .setMessage("Please enter name for new Wrap:")
                                .setView(input_)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton)
                                            {
                                                // The wrap gets the same activity, context, report
                                                // name and fragment manager given to this toolbar;
                                                // it is final so the delete listener below can
                                                // capture it.
                                                final el_Wrap Wrap =
                                                        new el_Wrap(mActivity,
                                                                    mContext,
                                                                    mCurrentName,
                                                                    supportFragmentManager);

                                                // The typed text is used as given, so an empty name
                                                // is accepted too.
                                                Wrap.el_tv_Wrap_Name
                                                        .setText(input_.getText().toString());
                                                // Appends the wrap as the container's last child;
                                                // this has to come before indexOfChild, which
                                                // returns -1 for a view not yet added.
                                                contr.addView(Wrap);
                                                // Records the index at creation time, e.g. with
                                                // three wraps already present the new one gets 3.
                                                Wrap.mPosition =
                                                        contr.indexOfChild(Wrap);
                                                // Makes the new wrap clickable and focusable by
                                                // touch, then moves focus to it so it is the focused
                                                // item right after being added.
                                                Wrap.setClickable(true);
                                                Wrap.setFocusable(true);
                                                Wrap.setFocusableInTouchMode(true);
                                                Wrap.requestFocusFromTouch();
                                                Wrap.el_Delete.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new AlertDialog.Builder(mContext)
                                                                .setTitle("Delete Wrap..")
                                                                .setMessage("Are you sure?")

                                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                                                {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int whichButton)
                                                                    {
                                                                        // The wrap is detached first; looking up
                                                                        // ll_el_content still works afterwards because
                                                                        // findViewById searches the wrap's own subtree.
                                                                        contr.removeView(Wrap);
                                                                        // remove the files behind the wrap's photos
                                                                        LinearLayout ll_wrap =
                                                                                (LinearLayout) Wrap.findViewById(R.id.ll_el_content);
                                                                        // Every child of ll_el_content must carry a
                                                                        // non-null tag, or getTag().equals throws.
                                                                        for(int j =0; j<ll_wrap.getChildCount();j++){
                                                                            if( ll_wrap.getChildAt(j).getTag().equals("Photos")){
                                                                                LinearLayout ll_photos =
                                                                                        (LinearLayout) ll_wrap.getChildAt(j).findViewById(R.id.ll_photos);
                                                                                // Each child of ll_photos is cast to PhotoElement,
                                                                                // so that layout must hold only photo elements;
                                                                                // DeleteFile runs once per photo.
                                                                                for (int i =0;i<ll_photos.getChildCount();i++){
                                                                                    ((PhotoElement)ll_photos.getChildAt(i)).DeleteFile();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                })
                                                                .setNegativeButton(R.string.cancel,
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            // Cancel does nothing beyond the dialog closing on
                                                                            // its own.
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int whichButton)
                                                                            {
                                                                            }
                                                                        }).show();
                                                    }
                                                });
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener()
                                        {
                                            // Cancel adds nothing and no wrap is created.
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton)
                                            {
                                            }
                                        }
                                ).show();
            }
        });

        ImageButton ib_editmode = (ImageButton)
                ll_toolbar_body.findViewById(R.id.ib_editmode);
        ib_editmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit flag is a static field on reportFragment, so every toolbar shares it
                // and each tap flips it for the whole report.
                reportFragment.mOnEditMode =
                        !reportFragment.mOnEditMode;
                // Reloads after the flip so the report sees the new flag value; both icons are
                // handed over on every tap, save first and edit second.
                reportFragment.reloadReportForEdit
                        (getResources().getDrawable(R.drawable.ic_action_content_save),
                                getResources().getDrawable(R.drawable.ic_action_content_edit));
            }
        });

        ImageButton ib_wrap_exp = (ImageButton)
                ll_toolbar_body.findViewById(R.id.ib_wraps_expand_);

        ib_wrap_exp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks every container child in order and expands each; a child that is not an
                // el_Wrap would throw ClassCastException at the cast.
                int wraps_count = contr.getChildCount();
                for(int i=0; i<wraps_count;i++){
                    el_Wrap esteemed_Wrap =
                            ((el_Wrap) contr.getChildAt(i));
                    esteemed_Wrap.expand();
                }
            }
        });

        ImageButton ib_wrap_col = (ImageButton)
                ll_toolbar_body.findViewById(R.id.ib_wraps_collapse_);

        ib_wrap_col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same walk as the expand button, calling collapse on each wrap instead.
                int wraps_count = contr.getChildCount();
                for(int i=0; i<wraps_count;i++){
                    el_Wrap esteemed_Wrap =
                            ((el_Wrap) contr.getChildAt(i));
                    esteemed_Wrap.collapse();
                }
            }
        });
    }
}

/*
 * A wrap of a report: a title row plus a container LinearLayout of elements, each built by a get…
 * factory that sets the element's view tag to its kind. The add-content button offers
 * ELEMENT_KINDS, and addContent maps the chosen label to a factory followed by addElement; "Input"
 * first goes through askInput for a name and a type. The factories are public, so elements can
 * also be built from outside with stored values. The delete button, the add button and each
 * element's grab handle are shown or hidden from reportFragment.mOnEditMode at the moment they are
 * built, so later mode changes do not reach them through this class.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.dragndrop.cwDragListener;
import com.sylelor.wrapper.ui.fragments.reportFragment;

/**
 * One named wrap of a report: a title row with add-content and delete buttons, and the container
 * ll_el_Container whose children are the elements, each tagged with the type the report XML uses.
 */
public class el_Wrap extends LinearLayout {

    /**
     * Each label must match a case in addContent exactly, and each label also equals the tag that
     * the matching factory sets; an unmatched label is silently ignored by the switch.
     */
    static final String[] ELEMENT_KINDS = {"Title", "Input", "Photos", "Location", "Location GPS", "Web View", "Audio"};
    /**
     * getInput tests for "Number", "Date" and "Check List"; "Text" falls through to the layout's
     * plain EditText.
     */
    static final String[] INPUT_TYPES = {"Text", "Number", "Date", "Check List"};
    /**
     * A stored check-list value outside these three leaves the Spinner on its first entry, "Yes".
     */
    static final String[] CHECK_LIST = {"Yes", "No", "N/A"};

    public TextView el_tv_Wrap_Name;
    public ImageButton el_Delete;
    public LinearLayout ll_el_Container;
    /**
     * Passed by value to every el_Photos created in getPhotos, so changing it later does not reach
     * photo elements that already exist.
     */
    public int mPosition;

    private ImageButton el_Add_Content;
    private Activity mActivity;
    private Context mContext;
    private String mReportName;
    private FragmentManager mFragmentManager;

    public el_Wrap(Activity activity, Context context, String reportName, FragmentManager fm) {
        super(context);
        mActivity = activity;
        mContext = context;
        mReportName = reportName;
        mFragmentManager = fm;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.el_wrap, this);
        loadViews();
    }

    private void loadViews() {
        el_tv_Wrap_Name = (TextView) findViewById(R.id.tv_wrap_name);
        el_Delete = (ImageButton) findViewById(R.id.ib_el_delete);
        el_Add_Content = (ImageButton) findViewById(R.id.ib_el_add_content);
        ll_el_Container = (LinearLayout) findViewById(R.id.ll_el_content);
        ll_el_Container.setOnDragListener(new cwDragListener(ll_el_Container));

        // The edit mode is read once, when the wrap is built.
        el_Delete.setVisibility(reportFragment.mOnEditMode ? VISIBLE : GONE);
        el_Add_Content.setVisibility(reportFragment.mOnEditMode ? VISIBLE : GONE);
        el_Add_Content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity)
                        .setTitle("Add content")
                        .setItems(ELEMENT_KINDS, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row, so it indexes
                                // ELEMENT_KINDS directly.
                                addContent(ELEMENT_KINDS[which]);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            }
        });
    }

    private void addContent(String kind) {
        switch (kind) {
            case "Title":
                addElement(getTitle("Title"));
                break;
            case "Input":
                askInput();
                break;
            case "Photos":
                // A new Photos element starts with one picture slot.
                el_Photos photos = getPhotos(1);
                addElement(photos);
                // The index is read after addView, so it is the element's own position; for
                // example, with two children already present it is 2.
                photos.mInWrapPosition = ll_el_Container.indexOfChild(photos);
                break;
            case "Location":
                addElement(getLocationEl());
                break;
            case "Location GPS":
                addElement(getLocationGPSEl());
                break;
            case "Web View":
                addElement(getWebViewEl());
                break;
            case "Audio":
                // The wrap's report name is passed on, so recordings go into this report's folder.
                addElement(getSound(mReportName));
                break;
        }
    }

    private void addElement(View element) {
        // Every element layout must contain an iv_grab view, otherwise findViewById returns null
        // and this call throws.
        element.findViewById(R.id.iv_grab).setVisibility(reportFragment.mOnEditMode ? VISIBLE : GONE);
        ll_el_Container.addView(element);
    }

    /** Asks the name and the type of a new input. */
    private void askInput() {
        // The form stacks a single-line name field over a Spinner of INPUT_TYPES.
        LinearLayout form = new LinearLayout(mContext);
        form.setOrientation(VERTICAL);
        final EditText name = new EditText(mContext);
        name.setSingleLine(true);
        name.setHint("Name");
        final Spinner type = new Spinner(mContext);
        type.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, INPUT_TYPES));
        form.addView(name);
        form.addView(type);
        new AlertDialog.Builder(mActivity)
                .setTitle("Input")
                .setMessage("Name and type of the new input:")
                .setView(form)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The input is added only on OK; an empty name is accepted, the value
                        // starts as "", and the spinner's selected label becomes the type.
                        addElement(getInput(type.getSelectedItem().toString(), "", name.getText().toString()));
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    public void collapse() {
        // Only the container is hidden; the title row with its buttons stays visible.
        ll_el_Container.setVisibility(GONE);
    }

    public void expand() {
        ll_el_Container.setVisibility(VISIBLE);
    }

    public el_Text getTitle(String text) {
        el_Text title = new el_Text(mContext);
        title.setTag("Title");
        title.tv_el_text.setText(text);
        return title;
    }

    /** "Check List" gets a Spinner at index 1 of ll_input, every other type an EditText. */
    public el_Input getInput(String type, String value, String name) {
        // The returned element carries its kind twice: as the view tag and in its type field.
        el_Input input = new el_Input(mContext);
        input.setTag("Input");
        input.type = type;
        input.el_name = (TextView) input.ll_input.findViewById(R.id.el_name);
        input.el_name.setText(name);
        // Assumes that child 1 of ll_input in the el_Input layout is the EditText.
        EditText edit = (EditText) input.ll_input.getChildAt(1);
        if (type.equals("Check List")) {
            Spinner choice = new Spinner(mContext);
            ArrayAdapter<String> choices = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, CHECK_LIST);
            choices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            choice.setAdapter(choices);
            // getPosition returns -1 for "" or an unknown value, which would be an invalid
            // selection; for example, "No" gives position 1 and selects the second entry.
            if (choices.getPosition(value) >= 0) {
                choice.setSelection(choices.getPosition(value));
            }
            input.ll_input.removeView(edit);
            // The Spinner takes the EditText's place at index 1, with zero width and weight 1, so
            // it fills the remaining width of the row.
            input.ll_input.addView(choice, 1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        } else {
            if (type.equals("Number")) {
                // Allows signed decimals such as -2.5.
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else if (type.equals("Date")) {
                edit.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            }
            // For "Text" the layout's own input type is kept.
            edit.setText(value);
        }
        return input;
    }

    public el_Photos getPhotos(int numOfPics) {
        el_Photos photos = new el_Photos(mContext, numOfPics, mPosition, mReportName);
        photos.setTag("Photos");
        // loadViews is called after the constructor and tagging, before the element is handed
        // back.
        photos.loadViews();
        return photos;
    }

    public el_location getLocationEl() {
        // The two location factories differ only in these two boolean flags and in the kind
        // string.
        el_location location = new el_location(mContext, mFragmentManager, true, false);
        location.setTag("Location");
        location.type = "Location";
        return location;
    }

    public el_location getLocationGPSEl() {
        el_location location = new el_location(mContext, mFragmentManager, false, true);
        location.setTag("Location GPS");
        location.type = "Location GPS";
        return location;
    }

    public el_webview getWebViewEl() {
        el_webview webview = new el_webview(mContext);
        webview.setTag("Web View");
        return webview;
    }

    public el_Audio getSound(String reportName) {
        el_Audio audio = new el_Audio(mContext, reportName);
        audio.setTag("Audio");
        return audio;
    }
}

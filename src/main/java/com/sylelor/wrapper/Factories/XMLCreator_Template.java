/*
 * Saves the layout of a report as a reusable template file in Wrapper/Templates on external
 * storage, named after templateName. It walks the same wrap and element view tree as the report
 * writer and emits the same root, wrap, el_item and photo_item structure. It keeps names, input
 * types, photo tags, Title text and Web View settings, but blanks what a user fills in: input
 * values are empty, photo uris and audio filenames are the string null, and locations are 0.00.
 * The file is written as _temp.xml and renamed at the end. Any failure, a failed rename included,
 * is caught and shown in a Toast instead of reaching the caller.
 */
package com.sylelor.wrapper.Factories;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.el_Input;
import com.sylelor.wrapper.ui.fragments.elements.el_Photos;
import com.sylelor.wrapper.ui.fragments.elements.el_Text;
import com.sylelor.wrapper.ui.fragments.elements.el_Wrap;
import com.sylelor.wrapper.ui.fragments.elements.el_location;
import com.sylelor.wrapper.ui.fragments.elements.el_webview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XMLCreator_Template {

    /**
     * Keeps the content group, though the constructor works from its parameter of the same name.
     */
    ViewGroup llContent;

    // constructor
    public XMLCreator_Template(String templateName, ViewGroup llContent) {

        this.llContent = llContent;

        // Wrapper/Templates must already exist here; otherwise creating _temp.xml and opening its
        // stream fail, and both failures are only logged.
        File storageDirs = Environment.getExternalStorageDirectory();

        // ******* create temp xml file *******
        File newxmlfile = new File(storageDirs + "/Wrapper/Templates" + "/_temp.xml");

        try{
            // An existing _temp.xml makes createNewFile return false, and the stream below then
            // truncates it.
            newxmlfile.createNewFile();
        } catch(IOException e){
            Log.e("IOException", "exception in createNewFile() method");
        }

        FileOutputStream fileos = null;
        try{
            fileos = new FileOutputStream(newxmlfile);
        } catch(FileNotFoundException e){
            Log.e("FileNotFoundException", "can't create FileOutputStream");
        }

        XmlSerializer serializer = Xml.newSerializer();
        // Closes the stream on every path, including when serialization throws.
        try (FileOutputStream closedOnEveryPath = fileos) {
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // set root
            serializer.startTag(null, "root");

            // **** start writing your information here ****
            // get number of wraps
            int wrapsCount = llContent.getChildCount();
            for (int i=0; i < wrapsCount; i++) {
                // set wrap and wrap attributes
                serializer.startTag(null, "wrap");
                serializer.attribute(null, "name", ((el_Wrap) llContent.getChildAt(i)).el_tv_Wrap_Name.getText().toString());

                // go to each child element, get its type (TAG)
                el_Wrap wrap = (el_Wrap) llContent.getChildAt(i);
                LinearLayout temp = wrap.ll_el_Container;

                int elCount = temp.getChildCount();

                for (int j=0; j < elCount; j++) {
                    // set element with elements name attribute if there is any
                    serializer.startTag(null, "el_item");
                    // The tag string is written verbatim as type and selects the branch; a tag
                    // matching none gives an el_item with only this attribute.
                    serializer.attribute(null, "type", temp.getChildAt(j).getTag().toString());

                    if (temp.getChildAt(j).getTag().toString().equals("Title")) {
                        // Title text is found by position: the el_Text's child 0 is a LinearLayout
                        // whose child 0 is the TextView.
                        serializer.text((((TextView) (((LinearLayout)((el_Text) temp.getChildAt(j)).getChildAt(0))).getChildAt(0))).getText().toString());
                    } else if (temp.getChildAt(j).getTag().toString().equals("Input")) {
                        // Input type and name go into the template, but both branches below write
                        // empty text, so no entered value or selection is kept.
                        serializer.attribute(null, "input_type", ((el_Input) temp.getChildAt(j)).type);
                        serializer.attribute(null, "input_name", ((el_Input) temp.getChildAt(j)).el_name.getText().toString());
                        if (((el_Input) temp.getChildAt(j)).type.equals("Check List")) {
                            serializer.text("");
                        } else {
                            serializer.text("");
                        }
                    } else if (temp.getChildAt(j).getTag().toString().equals("Photos")) {
                        // Positional path to the photo row: child 0, then the HorizontalScrollView
                        // at index 1, then that view's child 0.
                        LinearLayout ll_photos = (LinearLayout) ((HorizontalScrollView) ((LinearLayout)((el_Photos) temp.getChildAt(j)).getChildAt(0)).getChildAt(1)).getChildAt(0);

                        int photosCount = ll_photos.getChildCount();
                        // Written before the photo_item loop because attributes cannot follow
                        // child tags; the number of slots and their tags survive while every uri
                        // is the string null.
                        serializer.attribute(null, "num_of_pics", String.valueOf(photosCount));

                        for(int c=0; c < photosCount; c++) {
                            serializer.startTag(null, "photo_item");
                            serializer.attribute(null, "tag", ((PhotoElement)ll_photos.getChildAt(c)).mTvTag.getText().toString());
                            serializer.attribute(null, "uri", "null");
                            serializer.endTag(null, "photo_item");
                        }
                    } else if (temp.getChildAt(j).getTag().toString().equals("Location")) {
                        el_location l = (el_location) temp.getChildAt(j);
                        // Both location kinds get the placeholder 0.00 for lat and long, whatever
                        // the view shows.
                        serializer.attribute(null, "lat", "0.00");
                        serializer.attribute(null, "long", "0.00");
                    } else if (temp.getChildAt(j).getTag().toString().equals("Location GPS")) {
                        el_location l = (el_location) temp.getChildAt(j);
                        serializer.attribute(null, "lat", "0.00");
                        serializer.attribute(null, "long", "0.00");
                    } else if (temp.getChildAt(j).getTag().toString().equals("Audio")) {
                        // The template writes the string null here, while a report with no
                        // recording gets an empty filename.
                        serializer.attribute(null, "filename", "null");

                    }  else if (temp.getChildAt(j).getTag().toString().equals("Web View")) {
                        el_webview webview = (el_webview) temp.getChildAt(j);

                        // Web View settings are kept as in a report: height only when not blank,
                        // use from the button label, the URL text, and the source as CDATA.
                        if (webview.et_height.getText().toString().trim().length() != 0) {
                            serializer.attribute(null, "height", webview.et_height.getText().toString());
                        }

                        if (webview.tv_Use.getText().toString().equals("Use Source...")) {
                            serializer.attribute(null, "use", "url");
                        } else {
                            serializer.attribute(null, "use", "source");
                        }

                        if (webview.et_Edit_URL.getText().toString() != null) {
                            serializer.attribute(null, "url", webview.et_Edit_URL.getText().toString());
                        } else {
                            serializer.attribute(null, "url", "");
                        }

                        if (webview.et_Edit.getText().toString() != null) {
                            serializer.cdsect(webview.et_Edit.getText().toString());
                        }
                    }
                    // end el_item
                    serializer.endTag(null, "el_item");
                }
                // end wrap tag
                serializer.endTag(null, "wrap");
            }


            // end root tag
            serializer.endTag(null, "root");

            // end document
            serializer.endDocument();
            serializer.flush();

            // Closed before the rename so the file is complete; the automatic close afterwards has
            // no further effect.
            fileos.close();


            // rename _temp.xml to final name
            File oldfile = newxmlfile;
            // The final name is templateName plus .xml, so the name Site visit is saved as Site
            // visit.xml.
            File newfile = new File(storageDirs + "/Wrapper/Templates/" + templateName + ".xml");
            boolean onResult = oldfile.renameTo(newfile);
            if(onResult) {
                Log.e("Success", "Temp xml file renamed.");
            } else {
                // Turning a failed rename into an IOException sends it to the same Toast as other
                // failures, with the template name in the message.
                throw new IOException("cannot save the template as " + templateName);
            }

        } catch(Exception e){
            Log.e("Exception", "error occurred while creating xml file");
            // Every failure ends here and the constructor returns normally, so success and failure
            // look the same to the caller. Toast needs a thread with a Looper, such as the main
            // thread.
            Toast.makeText(
                    llContent.getContext(),
                    "Something went wrong during saving: " + e.getMessage() + "\nPlease try again.",
                    Toast.LENGTH_LONG).show();
        }

    }
}

/*
 * Turns a report's on-screen content into an XML file inside the report directory, doing all the
 * work in the constructor. The view group holds el_Wrap children, and each wrap's ll_el_Container
 * holds element views. Each element's view tag string decides how it is written. The output is a
 * root element with one wrap per wrap and one el_item per element, each el_item carrying a type
 * attribute plus type-specific attributes, text, photo_item children or CDATA. Everything is
 * written to _temp.xml and renamed to a fixed file name only after the document is ended and
 * flushed.
 */
package com.sylelor.wrapper.Factories;

import android.util.Log;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.el_Audio;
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

public class XMLCreator {

    /**
     * Holds the same view group passed in as llReportContent; the constructor itself reads through
     * its parameter, not this field.
     */
    ViewGroup llReportTitle;
    File current_Report_dir;

    // constructor
    public XMLCreator(File current_Report_dir, ViewGroup llReportContent) {

        this.current_Report_dir = current_Report_dir;
        llReportTitle = llReportContent;

        // ******* create temp xml file *******
        File newxmlfile = new File(current_Report_dir + "/_temp.xml");

        try{
            // createNewFile returns false without error when _temp.xml already exists, and the
            // stream opened below truncates it, so a leftover file is overwritten.
            newxmlfile.createNewFile();
        } catch(IOException e){
            Log.e("IOException", "exception in createTempNewFile() method");
        }

        FileOutputStream fileos = null;
        try{
            fileos = new FileOutputStream(newxmlfile);
        } catch(FileNotFoundException e){
            Log.e("FileNotFoundException", "can't create FileOutputStream");
        }

        XmlSerializer serializer = Xml.newSerializer();
        // Try-with-resources closes the stream on every path, including when serialization throws
        // part way through.
        try (FileOutputStream closedOnEveryPath = fileos) {
            serializer.setOutput(fileos, "UTF-8");
            // Writes the XML declaration with standalone set to yes; the output encoding was given
            // to setOutput just above.
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // set root
            serializer.startTag(null, "root");

            // **** start writing your information here ****
            // get number of wraps
            int wrapsCount = llReportContent.getChildCount();
            // Each direct child is cast to el_Wrap, so any other kind of view here throws
            // ClassCastException, which ends in the catch below.
            for (int i=0; i < wrapsCount; i++) {
                // set wrap and wrap attributes
                serializer.startTag(null, "wrap");
                serializer.attribute(null, "name", ((el_Wrap) llReportContent.getChildAt(i)).el_tv_Wrap_Name.getText().toString());

                // go to each child element, get its type (TAG)
                el_Wrap wrap = (el_Wrap) llReportContent.getChildAt(i);
                LinearLayout temp = wrap.ll_el_Container;

                int elCount = temp.getChildCount();

                for (int j=0; j < elCount; j++) {
                    // set element with elements name attribute if there is any
                    serializer.startTag(null, "el_item");
                    // Each element view needs a non-null tag. Its string is written verbatim as
                    // type and selects the branch below, and a tag matching no branch yields an
                    // el_item with only this attribute.
                    serializer.attribute(null, "type", temp.getChildAt(j).getTag().toString());

                    if (temp.getChildAt(j).getTag().toString().equals("Title")) {
                        serializer.text(((el_Text) temp.getChildAt(j)).tv_el_text.getText().toString());
                    } else if (temp.getChildAt(j).getTag().toString().equals("Input")) {
                        // XmlSerializer accepts attributes only before any text, cdsect or child
                        // tag of the element, so every branch writes its attributes first.
                        serializer.attribute(null, "input_type", ((el_Input) temp.getChildAt(j)).type);
                        serializer.attribute(null, "input_name", ((el_Input) temp.getChildAt(j)).el_name.getText().toString());
                        if (((el_Input) temp.getChildAt(j)).type.equals("Check List")) {
                            // Both value reads walk el_Input by position: child 0, then its child
                            // 0, then child 1, which is a Spinner for Check List and an EditText
                            // otherwise. The Spinner must have a selected item for toString to
                            // work.
                            serializer.text(((Spinner) (((LinearLayout) (((LinearLayout)((el_Input) temp.getChildAt(j)).getChildAt(0)).getChildAt(0))).getChildAt(1))).getSelectedItem().toString());
                        } else {
                            serializer.text(((EditText) (((LinearLayout) (((LinearLayout)((el_Input) temp.getChildAt(j)).getChildAt(0)).getChildAt(0))).getChildAt(1))).getText().toString());
                        }
                    } else if (temp.getChildAt(j).getTag().toString().equals("Photos")) {
                        // Walks el_Photos by position: child 0 is a LinearLayout, its child 1 a
                        // HorizontalScrollView, whose child 0 is the LinearLayout of PhotoElement
                        // views.
                        LinearLayout ll_photos = (LinearLayout) ((HorizontalScrollView) ((LinearLayout)((el_Photos) temp.getChildAt(j)).getChildAt(0)).getChildAt(1)).getChildAt(0);

                        int photosCount = ll_photos.getChildCount();
                        // The count must precede the photo_item children because attributes cannot
                        // follow them; three photos give num_of_pics="3" and three photo_item
                        // elements.
                        serializer.attribute(null, "num_of_pics", String.valueOf(photosCount));

                        for(int c=0; c < photosCount; c++) {
                            serializer.startTag(null, "photo_item");
                            serializer.attribute(null, "tag", ((PhotoElement)ll_photos.getChildAt(c)).mTvTag.getText().toString());
                            // A photo without a uri is stored as the literal string null;
                            // otherwise only the last path segment is kept, so a uri ending
                            // /Pictures/img_1.jpg gives img_1.jpg.
                            if (((PhotoElement)ll_photos.getChildAt(c)).mUri == null) {
                                serializer.attribute(null, "uri", "null");
                            } else {
                                serializer.attribute(null, "uri", ((PhotoElement)ll_photos.getChildAt(c)).mUri.getLastPathSegment());
                            }
                            serializer.endTag(null, "photo_item");
                        }
                    } else if (temp.getChildAt(j).getTag().toString().equals("Location")) {
                        // Location and Location GPS are written identically, with lat and long
                        // copied as the text views show them.
                        el_location location = (el_location) temp.getChildAt(j);
                        serializer.attribute(null, "lat", location.tv_Lat.getText().toString());
                        serializer.attribute(null, "long", location.tv_Long.getText().toString());
                    } else if (temp.getChildAt(j).getTag().toString().equals("Location GPS")) {
                        el_location location = (el_location) temp.getChildAt(j);
                        serializer.attribute(null, "lat", location.tv_Lat.getText().toString());
                        serializer.attribute(null, "long", location.tv_Long.getText().toString());
                    } else if (temp.getChildAt(j).getTag().toString().equals("Audio")) {
                        el_Audio audio = (el_Audio) temp.getChildAt(j);
                        // A missing recording still gets a filename attribute, with an empty
                        // value.
                        if (audio.mAudioFile != null) {
                            serializer.attribute(null, "filename", audio.mAudioFile);
                        } else {
                            serializer.attribute(null, "filename", "");
                        }

                    }  else if (temp.getChildAt(j).getTag().toString().equals("Web View")) {
                        el_webview webview = (el_webview) temp.getChildAt(j);

                        // Height is written only when it holds non-whitespace, and then untrimmed,
                        // so " 300 " keeps its spaces while "   " is omitted.
                        if (webview.et_height.getText().toString().trim().length() != 0) {
                            serializer.attribute(null, "height", webview.et_height.getText().toString());
                        }

                        // The label Use Source... maps to use="url"; every other label maps to
                        // use="source".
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
                            // CDATA keeps markup in the source text as typed instead of escaping
                            // it.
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

            // Closed before the rename so the file is complete on disk; the automatic close at the
            // end of the try then has no further effect.
            fileos.close();

            // rename _temp.xml to ecpk_19281.xml
            File oldfile = newxmlfile;
            // Every report gets this same fixed name inside its own report directory.
            File newfile = new File(current_Report_dir + "/" + "ecpk_19281" +".xml");
            // A false result is neither logged nor thrown. _temp.xml then stays, and any file
            // under the final name is left as it was.
            boolean onResult = oldfile.renameTo(newfile);
            if(onResult) {
                Log.e("Success", "Temp xml file renamed.");
            }

        } catch(Exception e){
            // Any failure lands here after a partial write. The partial _temp.xml is left in place,
            // the final file is not replaced and the caller learns of the failure.
            Log.e("Exception", "error od report deleted occurred while creating xml file" + ": " + e.getMessage());
            throw new RuntimeException(e);
        }

    }
}

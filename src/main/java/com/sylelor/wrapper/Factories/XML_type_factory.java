/*
 * Maintains two settings files in Wrapper/Settings on external storage. reports.xml holds
 * phot:report elements under its root, and picset.xml holds set:list elements. A report is tied to
 * its list by a photo_list_id attribute equal to the list's id. Saving creates a blank list and a
 * report pointing at it; importing copies the first report and list from an exported file under a
 * fresh id; deleting removes a report by position together with its list. Each change parses a
 * whole file into a DOM, edits it and rewrites it through xmlWrite, and picset.xml is written
 * before reports.xml in all three.
 */
package com.sylelor.wrapper.Factories;

import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XML_type_factory {

    /**
     * A zero-based position among reports in deleteReportType, but the newly created list id in
     * saveReportType and importReportType.
     */
    int type_id;
    String type_name;
    /**
     * The list id most recently created by getNextListID or read by deleteReportType.
     */
    int list_id;

    public XML_type_factory() throws Exception {
    }

    /**
     * Removes the report at the given zero-based position together with the list it points to.
     */
    public void deleteReportType(int type_id) throws Exception {

        this.type_id = type_id;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        File storageDir = Environment.getExternalStorageDirectory();
        File reportFile = new File(storageDir.toString() + File.separator + "Wrapper" + File.separator + "Settings" + File.separator + "reports.xml");
        try {

            // A missing file is only printed here; parse then receives a null stream and throws
            // IllegalArgumentException to the caller.
            inputStream = new BufferedInputStream(new FileInputStream(reportFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        assert builder != null;
        Document doc = null;
        try {
            doc = builder.parse(inputStream);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Element root = doc.getDocumentElement();

        // The factory is not namespace-aware by default, so phot:report is matched as a literal
        // name, among all descendants in document order.
        NodeList reports = root.getElementsByTagName("phot:report");

        // move to the id "photo_list_id" in order to delete picture list
        Node report = reports.item(type_id);
        // item returns null for a position past the end, so an out-of-range type_id fails here
        // with NullPointerException; photo_list_id must parse as an int.
        list_id = Integer.parseInt(report.getAttributes().getNamedItem("photo_list_id").getNodeValue());

        // The list is removed and picset.xml rewritten before the report leaves reports.xml.
        deleteListID(list_id);

        // removeChild requires the report to be a direct child of the root element.
        root.removeChild(report);

        xmlWrite(doc, reportFile);
    }

    /**
     * Appends a report named type_name that points to a newly created blank list.
     */
    public void saveReportType(String type_name) throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        File storageDir = Environment.getExternalStorageDirectory();
        File reportFile = new File(storageDir.toString() + File.separator + "Wrapper" + File.separator + "Settings" + File.separator + "reports.xml");
        try {

            inputStream = new BufferedInputStream(new FileInputStream(reportFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        assert builder != null;
        Document doc = null;
        try {
            doc = builder.parse(inputStream);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Element root = doc.getDocumentElement();

        Element new_item = doc.createElement("phot:report");
        new_item.setAttribute("name", type_name);
        // getNextListID(null) appends an empty set:list to picset.xml and returns its id; if the
        // last list has id 4, the new report gets photo_list_id="5".
        type_id = getNextListID(null);
        new_item.setAttribute("photo_list_id", Integer.toString(type_id));

        root.appendChild(new_item);

        xmlWrite(doc, reportFile);

    }

    public void importReportType(Uri uri) throws Exception {
        // The uri's path is opened as a plain file, so only uris whose path names a readable file
        // can be imported.
        String path = uri.getPath().toString();

        /******************************* get report and list from expo XML file first *********************************/

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // refuse DTDs in the imported file so external entities are never resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // If the parser does not support that feature, entity expansion is switched off
            // instead.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        FileInputStream inputStreamExp = null;
        File expFile = new File(path);
        try {
            inputStreamExp = new FileInputStream(expFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        assert builder != null;
        Document exp = null;
        try {
            exp = builder.parse(inputStreamExp);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        assert exp != null;
        Element root = exp.getDocumentElement();

        NodeList reports = root.getElementsByTagName("phot:report");
        // Only the first report and the first list of the exported file are used; any others are
        // ignored.
        Node exp_report = reports.item(0);

        NodeList lists = root.getElementsByTagName("set:list");
        Node exp_list = lists.item(0);

        /******************************* add report and list to imp XML file now *********************************/

        type_id = getNextListID(exp_list);

        // Retargets the exported report at the new id: with an exported list id 3 and a last local
        // id 12, the appended list and this report both end up with 13.
        Element fstElmnt = (Element) exp_report;
        fstElmnt.setAttribute("photo_list_id", String.valueOf(type_id));

        try {
            // A fresh builder from the same factory, so the DTD refusal also applies when parsing
            // reports.xml.
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        InputStream inputStreamImp = null;
        File storageDir = Environment.getExternalStorageDirectory();
        File reportFile = new File(storageDir.toString() + File.separator + "Wrapper" + File.separator + "Settings" + File.separator + "reports.xml");
        try {

            inputStreamImp = new BufferedInputStream(new FileInputStream(reportFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        assert builder != null;
        Document imp = null;
        try {
            imp = builder.parse(inputStreamImp);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Element imp_root = imp.getDocumentElement();

        // The report belongs to the exported document, so it is deep-copied into imp first;
        // appending it directly would raise a DOM wrong-document error.
        Node importedNode = imp.importNode(fstElmnt, true);
        imp_root.appendChild(importedNode);

        xmlWrite(imp, reportFile);

    }

    /**
     * Serializes the whole document through an identity transformer with UTF-8 and indentation.
     * The FileWriter truncates the file first, so its old content is fully replaced, and
     * try-with-resources closes it.
     */
    public static final void xmlWrite(Document xml, File reportFile) throws Exception {

        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        tf.setOutputProperty(OutputKeys.INDENT,"yes");
        try (Writer out = new FileWriter(reportFile)) {
            tf.transform(new DOMSource(xml), new StreamResult(out));
            System.out.println(out.toString());
        }
    }


    /**
     * The next id is the last set:list id plus one. For example, a last id of 7 gives 8. This
     * assumes ids grow in document order. With no set:list yet, the first id is 1. As a side
     * effect, the method appends the list and rewrites picset.xml before returning.
     */
    private int getNextListID(Node exp_list) throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        File storageDir = Environment.getExternalStorageDirectory();
        File reportFile = new File(storageDir.toString() + File.separator + "Wrapper" + File.separator + "Settings" + File.separator + "picset.xml");
        try {
            inputStream = new BufferedInputStream(new FileInputStream(reportFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        assert builder != null;
        Document doc = null;
        try {
            doc = builder.parse(inputStream);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Element root = doc.getDocumentElement();

        /******************************* calculate the next list id *********************************/
        NodeList lists = root.getElementsByTagName("set:list");
        int length = lists.getLength();

        // get the last item id and add one to create a new id
        Node lastList = length == 0 ? null : lists.item(length-1);
        // The last list's id attribute must exist and parse as an int, or this throws before
        // picset.xml is changed.
        int nextId = lastList == null ? 1 : Integer.parseInt(lastList.getAttributes().getNamedItem("id").getNodeValue()) + 1;

        if (exp_list != null) {
            Element new_item = (Element) exp_list;
            // The exported list's id is set in its own document before the deep copy, so the copy
            // carries nextId whatever id it had.
            new_item.setAttribute("id", Integer.toString(nextId));
            Node importedNode = doc.importNode(new_item, true);

            root.appendChild(importedNode);
        } else {
            // create a new list item
            Element new_item = doc.createElement("set:list");

            // A new list starts with an empty name.
            new_item.setAttribute("name", "");
            new_item.setAttribute("id", Integer.toString(nextId));

            root.appendChild(new_item);

        }
        // Also stored in list_id on this instance.
        list_id = nextId;

        reportFile = new File(storageDir.toString() + File.separator + "Wrapper" + File.separator + "Settings" + File.separator + "picset.xml");
        // picset.xml is rewritten here, before the caller touches reports.xml.
        xmlWrite(doc, reportFile);
        return nextId;
    }

    private void deleteListID(int listid) throws Exception {

        // get list item
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        File storageDir = Environment.getExternalStorageDirectory();
        try {
            inputStream = new BufferedInputStream(new FileInputStream(new File(storageDir.toString() + File.separator + "Wrapper" + File.separator + "Settings" + File.separator + "picset.xml")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        assert builder != null;
        Document doc = null;
        try {
            doc = builder.parse(inputStream);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Element root = doc.getDocumentElement();

        NodeList lists = root.getElementsByTagName("set:list");
        int i = 0;
        int tempid = 0;
        Node list = null;
        // Scans lists in document order until one carries listid: with ids 1, 4, 9 and listid 4 it
        // stops at the second list. If none matches, item returns null past the end and the next
        // read throws NullPointerException.
        while (tempid != listid) {
            list =lists.item(i);
            tempid = Integer.parseInt(list.getAttributes().getNamedItem("id").getNodeValue());
            i++;
        }

        // removeChild requires the matched list to be a direct child of the root element,
        // otherwise it throws.
        root.removeChild(list);

        // save the changes into the file
        File reportFile = new File(storageDir.toString() + File.separator + "Wrapper" + File.separator + "Settings" + File.separator + "picset.xml");
        xmlWrite(doc, reportFile);

    }


}

/*
 * Builds an HTML report from a tree of Android views and writes it as index.html into the given
 * directory. The constructor does all the work: it loads template.html from the app assets, fills
 * in the title placeholder, walks each wrap view and each element inside it, and appends markup
 * chosen by the element's tag string. Web View elements go through addScript and then formatHTML,
 * which turn the user's HTML into a JavaScript string that is written into an iframe. User text
 * goes through escapeHtml, and I/O failures are rethrown as RuntimeException.
 */
package com.sylelor.wrapper.Factories;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.el_Audio;
import com.sylelor.wrapper.ui.fragments.elements.el_Input;
import com.sylelor.wrapper.ui.fragments.elements.el_Photos;
import com.sylelor.wrapper.ui.fragments.elements.el_Text;
import com.sylelor.wrapper.ui.fragments.elements.el_Wrap;
import com.sylelor.wrapper.ui.fragments.elements.el_location;
import com.sylelor.wrapper.ui.fragments.elements.el_webview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class saveHTML {
	/**
	 * Output directory; index.html is created directly inside it.
	 */
	File current_Report_dir;
	/**
	 * Holds the container passed as llReportContent, whose children are cast to el_Wrap below.
	 */
	ViewGroup llReportTitle;
	public saveHTML(File current_Report_dir,
			ViewGroup llReportContent, String currentName) {
		this.current_Report_dir=current_Report_dir;
		this.llReportTitle = llReportContent;
		try {
			// The whole template is read in one call into a buffer sized by available(), then
			// decoded with the platform default charset.
			InputStream is = llReportContent.getContext().getAssets().open("template.html");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String template = new String(buffer);
			
			String inserts ="";
			
			// Each direct child is cast to el_Wrap, so any other kind of child causes a
			// ClassCastException.
			int wrapsCount = llReportContent.getChildCount();
			
			// Every occurrence of the literal placeholder is replaced, and the content pack name
			// is escaped first.
			template=template.replace("report name here...!!!","Content pack name: "+ escapeHtml(currentName));
			// Counts across all wraps, so iframe ids stay unique; for example, one Web View in
			// each of two wraps yields frame0 and frame1.
			int frame_count = 0;
			for (int i = 0; i < wrapsCount; i++) {
				
				// Opens a panel whose heading is the wrap's name and a form for its elements; both
				// are closed after the inner loop.
				inserts +="<div class='panel panel-primary'>"+ "\n"+
						"<div class='panel-heading'>"+"\n"+
						"<h5 class='panel-title'>"
						+escapeHtml(((el_Wrap)llReportContent.getChildAt(i)).el_tv_Wrap_Name.getText().toString())+
						"</h5>"+"\n"+
						"</div>"+"\n"+
						"<div class='panel-body'>"+"\n"+
						"<form class='form-horizontal' role='form'>"+"\n";
				el_Wrap wrap = (el_Wrap)llReportContent.getChildAt(i); 
				LinearLayout temp = wrap.ll_el_Container;
				int elCount = temp.getChildCount();
				// Dispatch is on each child's tag string, so every child needs a non-null tag; a
				// tag that matches no branch adds nothing.
				for (int j = 0; j < elCount; j++) {
					if(temp.getChildAt(j).getTag().toString().equals("Title")){
						inserts+= "<label class='col-sm-12 control-label'>"+escapeHtml(((el_Text)temp.getChildAt(j)).tv_el_text.getText().toString())+" </label>"+"\n";
					}else if(temp.getChildAt(j).getTag().toString().equals("Input")){
						// The mrk class lets the injected Android.getText/setText find this group:
						// child 0 is the label and child 1 holds the input.
						inserts+= "<div class='form-group form-group-sm mrk'>"+"\n";
						// A Check List shows the Spinner's selected item as a readonly field, and
						// any other input shows the EditText text; both reach the label and
						// control through two nested getChildAt(0) calls.
						if (((el_Input)temp.getChildAt(j)).type.equals("Check List")) {
							inserts+= "<label class='col-sm-10 control-label' style='text-align:left'>"+escapeHtml(((TextView)(((LinearLayout)((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0)).getChildAt(0))).getText().toString())+"</label>"+"\n"+
									"<div class='col-sm-2'>"+"\n"+
									"<input type='text' class='form-control' value='"+escapeHtml(((Spinner)(((LinearLayout)((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0)).getChildAt(1))).getSelectedItem().toString())+"' readonly>"+
									"</div>"+"\n"+
									"</div>"+"\n";	
						}else{
							inserts+= "<label class='col-sm-4 control-label'>"+escapeHtml(((TextView)(((LinearLayout)((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0)).getChildAt(0))).getText().toString())+"</label>"+"\n"+
									"<div class='col-sm-8'>"+"\n"+
									"<input type='text' class='form-control' value='"+escapeHtml(((EditText)(((LinearLayout)((LinearLayout)((el_Input)temp.getChildAt(j)).getChildAt(0)).getChildAt(0)).getChildAt(1))).getText().toString())+"'>"+
									"</div>"+"\n"+
									"</div>"+"\n";
						}
						
					}else if((temp.getChildAt(j).getTag().toString().equals("Location")) 
							||temp.getChildAt(j).getTag().toString().equals("Location GPS") ){
						el_location location_el = (el_location)temp.getChildAt(j);
						String lat_value = location_el.tv_Lat.getText().toString();
						String lot_value = location_el.tv_Long.getText().toString();
						// If either coordinate text is exactly "0.00", a fixed label replaces the
						// map; for example, lat "0.00" with long "12.5" still gives the label.
						if(lat_value.equals("0.00")||lot_value.equals("0.00")){
							inserts+= "<h4>"+"Given coordinates:"+"<span class='label label-info'>"+"lat:0.00 long:0.00"+"</span></h4>"+"\n";
						}else{
							// The coordinate strings go unchanged into the embed URL's q parameter
							// as "lat,long".
							inserts+="   <iframe"+"\n"+
									"   width='98%'"+"\n"+
									"   height='450'"+"\n"+
									"   style='margin:10px'"+"\n"+
									"   frameborder='0' style='border:0'"+"\n"+
									"   src='https://www.google.com/maps/embed/v1/place?key=YOUR_GOOGLE_MAPS_API_KEY&q="+lat_value+","+lot_value+"&zoom=18'>"+"\n"+
									"   </iframe>"+"\n";
						}
					}else if(temp.getChildAt(j).getTag().toString().equals("Photos")){
						el_Photos photos_item = (el_Photos)temp.getChildAt(j);
						// Path to the thumbnails: the element's first child, then that layout's
						// second child (a HorizontalScrollView), then its single child, which
						// holds the PhotoElement views.
						LinearLayout ll_photos=(LinearLayout)((HorizontalScrollView)
								((LinearLayout)photos_item.getChildAt(0)).getChildAt(1)).getChildAt(0); 
						int photosCount = ll_photos.getChildCount();
						inserts+="<div id='outer_wrapper'>"+"\n"+
								"<div id='inner_wrapper'>"+"\n";
						for (int k = 0; k < photosCount; k++) {
							PhotoElement photoElement = (PhotoElement) ll_photos.getChildAt(k);
							String _path="";
							String _pathStr="";
							// Without a URI, the link target is the text "null" and the background
							// is an inline data URI; otherwise both use the URI's last path
							// segment, a relative name resolved beside index.html.
							if(photoElement.mUri==null){
								_path="null";
								_pathStr="data:image/svg+xml;base64,PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0idXRmLTgiPz4KPCEtLSBHZW5lcmF0b3I6IEFkb2JlIElsbHVzdHJhdG9yIDE2LjAuMCwgU1ZHIEV4cG9ydCBQbHVnLUluIC4gU1ZHIFZlcnNpb246IDYuMDAgQnVpbGQgMCkgIC0tPgo8IURPQ1RZUEUgc3ZnIFBVQkxJQyAiLS8vVzNDLy9EVEQgU1ZHIDEuMS8vRU4iICJodHRwOi8vd3d3LnczLm9yZy9HcmFwaGljcy9TVkcvMS4xL0RURC9zdmcxMS5kdGQiPgo8c3ZnIHZlcnNpb249IjEuMSIgaWQ9IkxheWVyXzEiIHhtbG5zPSJodHRwOi8vd3d3LnczLm9yZy8yMDAwL3N2ZyIgeG1sbnM6eGxpbms9Imh0dHA6Ly93d3cudzMub3JnLzE5OTkveGxpbmsiIHg9IjBweCIgeT0iMHB4IgoJIHdpZHRoPSIzMDBweCIgaGVpZ2h0PSIzMDBweCIgdmlld0JveD0iMCAwIDMwMCAzMDAiIGVuYWJsZS1iYWNrZ3JvdW5kPSJuZXcgMCAwIDMwMCAzMDAiIHhtbDpzcGFjZT0icHJlc2VydmUiPgo8cmVjdCB4PSItMS4xMjkiIHk9IjAuODUiIGZpbGw9IiNFNkU3RTgiIHdpZHRoPSIzMDAiIGhlaWdodD0iMzAwIi8+Cjx0ZXh0IHRyYW5zZm9ybT0ibWF0cml4KDAuOTE5NSAwIDAgMSA1OC4yNDcxIDE2MS45OTgpIiBmaWxsPSIjQTdBOUFDIiBmb250LWZhbWlseT0iJ0Nvb3BlckJsYWNrU3RkJyIgZm9udC1zaXplPSI2MC43NTAxIj5lbXB0eTwvdGV4dD4KPC9zdmc+";
							}else{
								_path=photoElement.mUri.getLastPathSegment();
								_pathStr=_path;
							}
							inserts+="   <div class='box'>"+"\n"+
									"       <div class='thumbnail'>"+"\n"+
									"           <a href='"+escapeHtml(_path)+"' class='thumbnail'>"+"\n"+
									"               <div class='thumb centered' style='background-image:url("+_pathStr+");'></div>"+"\n"+
									"           </a>"+"\n"+
									"           <div class='caption'>"+"\n"+
									"                  <h5>"+escapeHtml(photoElement.mTvTag.getText().toString())+"</h5>"+"\n"+
									"           </div>"+"\n"+
									"       </div>"+"\n"+
									"   </div>"+"\n";
						}
						inserts+=
										"</div>"+"\n"+
										"</div>"+"\n";
					}else if(temp.getChildAt(j).getTag().toString().equals("Audio")){
						el_Audio elAudio = (el_Audio)temp.getChildAt(j);
						// mAudioFile is concatenated as it is into the src attribute.
						inserts+="<audio id='testClip' "+
								"name='testClip' controls='' preload='auto' "+
								"src='"+elAudio.mAudioFile+"'"+" style='margin:15px'>"+"\n"+
								"        Y'all's browser doesn't support the &lt;audio&gt; tag, so this test is pointless.  I recommend upgrading to the current version of <a href='http://getfirefox.com'>Mozilla Firefox</a>,"+"\n"+
								"although <a href='http://google.com/chrome'>Google's Chrome browser</a> and <a href='http://opera.com'>Opera</a> are also good."+"\n"+
								"If you feel you MUST use Microsoft Internet Explorer, <a href='http://windows.microsoft.com/en-US/internet-explorer/downloads/ie-9/worldwide-languages'>IE9</a> is the earliest version that supports &lt;audio&gt;."+"\n"+
								"</audio>";
					}else if(temp.getChildAt(j).getTag().toString().equals("Web View")){
						el_webview web_View = (el_webview)temp.getChildAt(j);

						// Order matters: addScript first parses the HTML and injects the Android
						// helper, then formatHTML turns the whole document into the JavaScript
						// expression assigned to str.
						String html_content = web_View.et_Edit.getText().toString();
						html_content= addScript( html_content);
						html_content= formatHTML( html_content);
						String height_str = web_View.et_height.getText().toString();
						
						// the height is parsed but not used in the generated frame, so a bad one is ignored
						if (!(height_str.trim().length()==0)) {
							try {
								Integer.parseInt(web_View.et_height.getText().toString());
							} catch (NumberFormatException e) {
							}
						}
						
						// The inline script writes str into this iframe's document, so the id used
						// here must match the one in getElementById.
						inserts+="<iframe id='frame"+frame_count+"' frameborder='0' width='48%' onload='javascript:resizeIframe(this);'></iframe>"+"\n"
								+"<script>"+"\n"+
								"var str = "+html_content+";\n"+
								"var newIframe = document.getElementById('frame"+frame_count+"');"+"\n"+
								"newIframe.contentWindow.document.open();"+"\n"+										
								"newIframe.contentWindow.document.write(str);"+"\n"+
								"newIframe.contentWindow.document.close();"+"\n"+										
								"</script>"+"\n";
							// Incremented only after the id is used in both the markup and the
							// script.
							frame_count++;
					}
				}
				inserts+="</form>"+"\n"+
						"</div>"+"\n"+
						"</div>"+"\n";
				
			}
			// The second placeholder receives all panels built above.
			template=template.replace("put my code here", inserts);
			// The stream is closed by try-with-resources, and any existing index.html is
			// overwritten.
			try (FileOutputStream fileout=new FileOutputStream(current_Report_dir+"/index.html")) {
			  	OutputStreamWriter outputStreamWriter=new OutputStreamWriter(fileout);
		    	outputStreamWriter.write(template);
		    	outputStreamWriter.flush();
		    	outputStreamWriter.close();
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so both handlers act the same: print the
			// trace, then wrap the exception.
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * Replaces the five characters that matter in text and in the single-quoted attributes built
	 * above; null gives "". For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Makes each line a double-quoted JavaScript literal ending in " +", joined by newlines, with
	 * the last '+' cut off. For example, the line <p>"hi"</p> becomes "\<p\>'hi'\</p\>" followed
	 * by a space.
	 */
	private String formatHTML(String html) throws IOException {
		String result = "";
		
		StringReader sr = new StringReader(html);
		BufferedReader br = new BufferedReader(sr);
		String line;
		while ((line = br.readLine()) != null) {
			// The regex \< matches '<', and the replacement writes a literal backslash before it,
			// so no "</script>" appears in the inline script.
			line = line.replaceAll("\\<", "\\\\<");
			line = line.replaceAll("\\>", "\\\\>");
			// Double quotes become single quotes so they cannot end the double-quoted literal.
			line = line.replace("\"", "'");
			line = "\"" + line + "\" +";
			result += "\n" + line;
		}

		result = result.substring(0, result.length() - 1);

		return result;
	}
	
	/**
	 * The injected Android object searches the parent page's .mrk groups for a label whose
	 * innerText equals the name. getText returns that input's value or 'Error...', and setText
	 * sets the value of every match.
	 */
	private String addScript(String html) {
		String scriptStr = "<script type='text/javascript'>"
				+ "function AnroidClass () { "
				+ "\t\t\tthis.getText = function(name) {"
				+ "\t\t\t\tvar all_mark = parent.document.getElementsByClassName('mrk');"
				+ "\t\t\t\tfor (var i = 0; i < all_mark.length; i++) {"
				+ "\t\t\t\t\tvar item = all_mark[i];"
				+ "\t\t\t\t\tif (item.children[0].innerText == name)"
				+ "\t\t\t\t\treturn item.children[1].children[0].value;"
				+ "\t\t\t\t}"
				+ "\t\t\t\treturn 'Error...';"
				+ "\t\t\t};"
				+ "\t\t\tthis.setText = function(name,value) {"
				+ "\t\t\t\tvar all_mark = parent.document.getElementsByClassName('mrk');"
				+ "\t\t\t\tfor (var i = 0; i < all_mark.length; i++) {"
				+ "\t\t\t\t\tvar item = all_mark[i];"
				+ "\t\t\t\t\tif (item.children[0].innerText == name)"
				+ "\t\t\t\t\titem.children[1].children[0].value = value;"
				+ "\t\t\t\t}"
				+ "\t\t\t};"
				+ "\t};"
				+ "\tvar Android = new AnroidClass();"
				+ "\t</script>";
		// Jsoup.parse builds a full document with a head even from a fragment, so the script lands
		// in that head.
		Document doc = Jsoup.parse(html);

		Elements head = doc.getElementsByTag("head");

		if (head != null) {
			head.append(scriptStr);
		} else {
			doc.appendElement("head");
			doc.getElementsByTag("head").append(scriptStr);
		}

		// Serializes the whole normalized document, including its html, head and body tags.
		return doc.html();
	}
}

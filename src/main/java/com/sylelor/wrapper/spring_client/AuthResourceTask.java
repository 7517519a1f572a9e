/*
 * Authenticates the user in the background and caches the returned token. onPreExecute shows a
 * progress dialog. doInBackground reads the username and password from default shared preferences,
 * POSTs them form-encoded to base_uri plus /rest/users/authenticate, and maps the JSON reply to a
 * TokenTransfer. onPostExecute saves the token under "authToken" and notifies the activity, or
 * shows a toast on failure. asyncException carries a background failure over to the UI-thread
 * step.
 */
package com.sylelor.wrapper.spring_client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.spring_client.transfer.TokenTransfer;

import java.net.URI;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class AuthResourceTask extends AsyncTask<Context, Void, TokenTransfer> {
 
	protected static final String TAG = "AUTH";
    private  String username, password;
 
    private AuthProcessListener mListener;
    
    /**
     * Set only when the request throws RestClientException; onPostExecute branches on it instead
     * of on a null result.
     */
    private Exception asyncException;
    private ProgressDialog progressDialog;
    
    Activity mActivity;
    
    

    /**
     * The activity must implement AuthProcessListener. The dialog is created here, so the null
     * checks in show and dismiss always pass.
     */
    public AuthResourceTask(Activity activity) {
    	this.mActivity = activity;
    	this.mListener = (AuthProcessListener) activity;
    	
    	progressDialog = new ProgressDialog(mActivity);
    }

    /**
     * Called only after the new token has been written to preferences.
     */
    public interface AuthProcessListener {
        public void onRemoteCallComplete();
    }
    
 
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        showLoadingProgressDialog();
    }
 
    @Override
    protected TokenTransfer doInBackground(Context... params) {
		// Missing credentials default to empty strings, which are sent as they are.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		username = sharedPrefs.getString("username", "");
		password = sharedPrefs.getString("password", "");
		
		
		// This string is only logged; the request goes to targetUrl, which is built from the same
		// base and path.
		final String url = mActivity.getString(R.string.base_uri)+"/rest/users/authenticate";
		  
		  URI targetUrl= UriComponentsBuilder.fromUriString(mActivity.getString(R.string.base_uri))    // Connect to URL
			        .path("/rest/users/authenticate")    // Add path
			        .build()    // Build the URL
			        .toUri();   
		 
		  // Credentials are sent as a form-encoded request body
		  MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		  form.add("username", username);
		  form.add("password", password);
		 
		  // Make the HTTP POST request and map the JSON response to a TokenTransfer
		  	//Set Headers for JSON
	   	 	HttpHeaders requestHeaders = new HttpHeaders();
	   	 	// The form content type lets FormHttpMessageConverter write the map as a URL-encoded
	   	 	// body, and Accept asks the server to reply in JSON.
	   	 	requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
	   	 	requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

	   	 	//Create RestTemplate with MessageConverters
	 		RestTemplate restTemplate = new RestTemplate();
	 	 	// Jackson reads the JSON response into TokenTransfer, and the form converter writes
	 	 	// the request body.
	 	 	restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	 	 	//Add FormConverter
	 	 	restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		  	TokenTransfer token;		  	
		  
        try {     	
        		// Log the URL
        		Log.d(TAG,url);
        		ResponseEntity<TokenTransfer> resp = restTemplate.exchange(targetUrl, HttpMethod.POST, new HttpEntity<MultiValueMap<String, String>>(form, requestHeaders), TokenTransfer.class);
        		token = resp.getBody();		

            } catch (RestClientException e) {
            	
            	// Only RestClientException is caught here; any other exception escapes
            	// doInBackground.
            	Log.e(TAG, e.getLocalizedMessage(), e);
            	asyncException = e;
            
            	// A null result together with asyncException tells onPostExecute that the call
            	// failed.
            	return null;          
        }

        return token;
    }
    
    @Override
    protected void onPostExecute(TokenTransfer result) {    	
    	dismissProgressDialog();
    	
    	// On success the token is stored under "authToken", the key
    	// FetchMyProjectsListResourceTask reads.
    	if (asyncException == null) {
	    	// Store the token
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("authToken", result.getToken());
			// commit writes synchronously, so the token is saved before the listener runs.
			editor.commit();
			
    		dismissProgressDialog();
    		mListener.onRemoteCallComplete();
    		
    	} else {
    		Toast.makeText(mActivity,
					"Cannot connect to the ColaBox.NET Server :(. Please check your internet connection and app settings.",
					Toast.LENGTH_LONG).show();
    	}
    	
    }    
    
    
    
    public void showLoadingProgressDialog() {
        showProgressDialog("Authorizing. Please wait...");
    }

    /**
     * Reuses the dialog from the constructor as an indeterminate spinner showing the given
     * message.
     */
    public void showProgressDialog(CharSequence message) {
        if (progressDialog != null) {          
              progressDialog.setIndeterminate(true);        
          
           
            progressDialog.setMessage(message);         
            progressDialog.show(); 
        }
    }
    
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

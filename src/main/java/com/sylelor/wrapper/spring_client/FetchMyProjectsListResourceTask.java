/*
 * Loads a team's project list from the server in the background. It first reuses the cached
 * "authToken" when TokenUtils accepts it for the stored username. Otherwise it re-authenticates
 * with the stored credentials, the same way AuthResourceTask does, and caches the new token. It
 * then GETs base_uri plus /rest/team/{team_id}/projects with the token in an X-Auth-Token header
 * and maps the JSON to a ProjectListResource. On the UI thread the result goes to
 * GetReportsJSONListener, or a toast reports the failure. The progress dialog is created on first
 * show.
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
import com.sylelor.wrapper.spring_client.resources.ProjectListResource;
import com.sylelor.wrapper.spring_client.transfer.TokenTransfer;
import com.sylelor.wrapper.utils.TokenUtils;

import java.net.URI;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class FetchMyProjectsListResourceTask extends AsyncTask<Context, Void, ProjectListResource> {

    protected static final String TAG = "ReST";
    private String username, password;

    Activity mActivity;
    
    /**
     * Must not be null, because doInBackground calls toString on it to build the URL.
     */
    Long team_id;
    private ProgressDialog progressDialog;
    
    /**
     * Receives the parsed project list on the UI thread when both requests succeed.
     */
    GetReportsJSONListener getReportsJSONListener;
    
    /**
     * Holds a failure from either the authentication or the project request; null means neither
     * failed.
     */
    private RestClientException asyncException;


    /**
     * The listener is passed in directly instead of being cast from the activity.
     */
    public FetchMyProjectsListResourceTask(Activity activity, GetReportsJSONListener getReportsJSONListener,Long team_id) {
    	this.mActivity = activity;
    	this.team_id = team_id;
    	this.getReportsJSONListener = getReportsJSONListener;
    }

    public interface GetReportsJSONListener {
        public void onRemoteCallComplete(ProjectListResource jsonFromNet);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoadingProgressDialog();
    }


    
    @Override
    protected ProjectListResource doInBackground(Context... params) {
    	
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// The username is read first because token validation checks the token against it.
		username = sharedPrefs.getString("username", "");

		// Example: team_id 7 gives base_uri + "/rest/team/7/projects".
		final String url = mActivity.getString(R.string.base_uri)+"/rest/team/"+team_id.toString()+"/projects";
		
		// Check if authToken is available and valid
		final String authToken = sharedPrefs.getString("authToken", null);
		String final_token;

		// Re-authenticate when no token is cached or the cached one fails validation; the null
		// test short-circuits, so isValidToken never receives null.
		if (authToken == null || !(TokenUtils.isValidToken(authToken, username))) {

			 // Re-authenticate and store the new token
			 username = sharedPrefs.getString("username", "");
			 // The same preference keys as in AuthResourceTask supply the login form.
			 password = sharedPrefs.getString("password", "");
			 
			 URI targetUrl= UriComponentsBuilder.fromUriString(mActivity.getString(R.string.base_uri))    // Connect to URL
				        .path("/rest/users/authenticate")    // Add path
				        .build()    // Build the URL
				        .toUri();

			 // Credentials are sent as a form-encoded request body
			 MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
			 form.add("username", username);
			 form.add("password", password);

			 
			// Make the HTTP POST request and map the JSON response to a TokenTransfer
			  //Set Headers
			  	HttpHeaders requestHeaders = new HttpHeaders();
			    requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
			    requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
			  //Create RestTemplate with Spring Converters	 
			    RestTemplate restTemplate = new RestTemplate();
			    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
			    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
			  //Making Request
			    try {     	
			    		// Log the URL
			    		Log.d(TAG,mActivity.getString(R.string.base_uri)+"/rest/users/authenticate");
			    		// This POST uses the same form body and headers as AuthResourceTask.
			    		ResponseEntity<TokenTransfer> response = restTemplate.exchange(targetUrl, HttpMethod.POST, new HttpEntity<MultiValueMap<String, String>>(form, requestHeaders), TokenTransfer.class);
			    		
			    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
						SharedPreferences.Editor editor = settings.edit();
						// The new token is cached so that later runs can skip logging in while it
						// stays valid.
						editor.putString("authToken", response.getBody().getToken());
						editor.commit();
						final_token = response.getBody().getToken(); 
	
			        } catch (RestClientException e) {
			        	
			        	Log.e(TAG, e.getLocalizedMessage(), e);
			        	asyncException = e;
			        
			        	// A failed login returns at once, so the project request is never sent.
			        	return null;          
			    }

			
		} else {
			
			final_token = authToken;
		}
		
		
		  //Set Headers
		  	HttpHeaders requestHeaders = new HttpHeaders();
			// The server reads the session token from the X-Auth-Token header.
			requestHeaders.add("X-Auth-Token", final_token);
		    requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		  //Create RestTemplate with Spring Converters	 
		    RestTemplate restTemplate = new RestTemplate();
		    // Only the JSON converter is added, because this GET has no body to write.
		    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		  	ProjectListResource result;
		  
		    try {     	
		    		Log.d(TAG,url);
		    		// The entity carries only headers; the response body is deserialized as
		    		// ProjectListResource.
		    		ResponseEntity<ProjectListResource> response = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<ProjectListResource>(requestHeaders), ProjectListResource.class);
		    		
		    		result = response.getBody();

		        } catch (RestClientException e) {
		        	
		        	Log.e(TAG, e.getLocalizedMessage(), e);
		        	asyncException = e;
		        
		        	return null;          
		    }
		    

        return result;
    }
    
    @Override
    protected void onPostExecute(ProjectListResource result) {
    	dismissProgressDialog();
    	// The listener is called only when asyncException is null, and it receives the result as
    	// returned.
    	if (asyncException == null) {
	        getReportsJSONListener.onRemoteCallComplete(result);
	        Log.d(TAG, result.toString());
	    	
    	} else {
    		Toast.makeText(mActivity,
					"Cannot connect to the ColaBox.NET Server :(. Please check your internet connection and app settings.",
					Toast.LENGTH_LONG).show();
    	}
        
    }
    
    
    public void showLoadingProgressDialog() {
        showProgressDialog("Loading. Please wait...");
    }

    public void showProgressDialog(CharSequence message) {
        // The dialog is built on first use; onPreExecute runs on the UI thread, so it is created
        // there.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }
    
    public void dismissProgressDialog() {
        // The guard covers a dismiss that happens before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Loads every team of the stored user from the REST server in the background and delivers the
 * parsed TeamListResource to a listener on the UI thread. doInBackground builds the team URL from
 * the stored username, reuses the cached token from the default SharedPreferences while TokenUtils
 * accepts it, and otherwise logs in with the stored password and saves the new token. The GET
 * sends that token in the X-Auth-Token header. Failures are kept in asyncException, so
 * onPostExecute can dismiss the progress dialog and then either call the listener or show an error
 * toast.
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
import com.sylelor.wrapper.spring_client.resources.TeamListResource;
import com.sylelor.wrapper.spring_client.transfer.TokenTransfer;
import com.sylelor.wrapper.utils.TokenUtils;

import java.net.URI;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The TeamListResource returned by doInBackground reaches onPostExecute; null means one of the two
 * requests failed.
 */
public class FetchMyTeamsListResourceTask extends AsyncTask<Context, Void, TeamListResource> {
    protected static final String TAG = "ReST";
	Activity mActivity;
	Context ApplicationContext;
	private ProgressDialog progressDialog;
	private String username;
	private String password;

	/**
	 * Despite its name, this listener type receives a TeamListResource.
	 */
	GetReportsJSONListener getReportsJSONListener;
    /**
     * Set only in the catch blocks of doInBackground; onPostExecute takes the error path whenever
     * it is non-null.
     */
    private RestClientException asyncException;

	/**
	 * No project or team id is taken; the URL depends only on the username stored in preferences.
	 */
	public FetchMyTeamsListResourceTask(Activity activity, GetReportsJSONListener getReportsJSONListener) {
		mActivity = activity;
		this.getReportsJSONListener = getReportsJSONListener;
	}
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog opens on the UI thread before the network work starts and is closed in
        // onPostExecute.
        showLoadingProgressDialog();
    }
	
	@Override
    protected TeamListResource doInBackground(Context ... params )
    {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		username = sharedPrefs.getString("username", "");
		
		String url=null;
		// With username "u1" this gives base_uri + "/rest/users/u1/all_teams"; an unset username
		// leaves an empty path segment.
		url= mActivity.getString(R.string.base_uri)+ "/rest/users/" + username + "/all_teams";
	
		String authToken = sharedPrefs.getString("authToken", null);
		// Login runs only when no token is cached or TokenUtils rejects it for this username.
		if (authToken==null || !TokenUtils.isValidToken(authToken, username)){
			username = sharedPrefs.getString("username", "");
			password = sharedPrefs.getString("password", "");
	        
	        final URI targetUrl
            = UriComponentsBuilder.fromUriString(mActivity.getString(R.string.base_uri))
                                                                .path("/rest/users/authenticate")
                                                                .build()
                                                                .toUri();
	        // Credentials are sent as a form-encoded request body
	        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
	        form.add("username", username);
	        form.add("password", password);
	        // Set the Accept header for "application/json"
	        HttpHeaders requestHeaders = new HttpHeaders();
	        requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
	        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
	        
	        RestTemplate restTemplate = new RestTemplate();
	        // Lets RestTemplate parse the JSON login reply into TokenTransfer.
	        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	        
	        try
	        {
	            // log only the path
	            Log.d(TAG, targetUrl.getPath());
	            // Populate the headers in an HttpEntity object to use for the request
	            HttpEntity<?> requestEntity = new HttpEntity<MultiValueMap<String, String>>(form, requestHeaders);    
	            
	            // Make the HTTP POST request to the token service
	            ResponseEntity<TokenTransfer> response = restTemplate.exchange(targetUrl, HttpMethod.POST, requestEntity, TokenTransfer.class);
	            
	            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
	        	SharedPreferences.Editor editor = settings.edit();
	        	// The stored token is shared through the "authToken" key with the other fetch
	        	// tasks, so a login here also serves them.
	        	editor.putString("authToken", response.getBody().getToken());
	        	editor.commit();
	            
	        	// The GET below must use the fresh token, not the rejected value read earlier.
	        	authToken=response.getBody().getToken();
	        }
	        catch (RestClientException rce)
	        {
	            Log.e(TAG, rce.getLocalizedMessage(), rce);
	            asyncException = rce;
	            // Returning here skips the team request; the stored exception makes onPostExecute
	            // show the toast.
	            return null;
	        }
		}
		HttpHeaders requestHeaders = new HttpHeaders();
        // Sends the token instead of the credentials.
        requestHeaders.add("X-Auth-Token", authToken);
        requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

        // Remains null if the GET throws, and the error path in onPostExecute handles that case.
        TeamListResource result=null;
        
        try
        {
            Log.d(TAG, url);
            // Populate the headers in an HttpEntity object to use for the request
            HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

            // Perform the HTTP GET request
            ResponseEntity<TeamListResource> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, TeamListResource.class);
            // Deserialized by the Jackson converter added just above.
            result= responseEntity.getBody();
        }
        catch (RestClientException rce)
        {
            Log.e(TAG, rce.getLocalizedMessage(), rce);
            asyncException = rce;  // rce will then be handled in the onPostExecute method
        }
        return result; 
    }
    
    @Override
    protected void onPostExecute(TeamListResource result) {
        // Closed first, so it never stays open after a failure.
        dismissProgressDialog();
    	if (asyncException == null)
        {
    		// Runs on the UI thread, so the listener may touch views.
    		getReportsJSONListener.onRemoteCallComplete(result);
            Log.d(TAG, (result).toString());
        } else {
            // The same toast covers both a failed login and a failed team request.
            Toast.makeText(mActivity, "Cannot connect to the ColaBox.NET Server :(. Please check your internet connection and app settings.", Toast.LENGTH_LONG)
                    .show();
        }
    }
    
	 /**
     * 
     * Shows a default Loading Progress Dialog with the message, 'Loading. Please wait...'
     * 
     */
    public void showLoadingProgressDialog() {
        showProgressDialog("Loading. Please wait...");
    }

    /**
     * 
     * Shows a progress dialog with a message
     * 
     * @param message
     *            Message to display when showing progress dialog
     */
    public void showProgressDialog(CharSequence message) {
        // Created once and reused, so repeated calls update the text of one dialog instead of
        // stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();

    }

    /**
     * 
     * Dismisses the progress dialog if showing
     * 
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
	
    /**
     * The caller implements this to receive the team list; it is called only after both requests
     * succeed.
     */
    public interface GetReportsJSONListener {
        public void onRemoteCallComplete(TeamListResource reportsResource);
    }
}

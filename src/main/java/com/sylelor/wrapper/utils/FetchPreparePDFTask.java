package com.sylelor.wrapper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sylelor.wrapper.Factories.PDFFactory;

import java.io.File;

public class FetchPreparePDFTask extends AsyncTask<Context, Void, File> {
	protected static final String TAG = "PDF";

	/** any exception generated from async call */
	private Exception asyncException;

	/** dialog to display while making remote call */
	private ProgressDialog progressDialog;

	/** activity reference so we can update UI elements */
	Activity mActivity;
	private File newRDir;
	private ViewGroup contr;
	private String currentName;
	GetPreparePDFListener getPreparePDFListener;

	public FetchPreparePDFTask(Activity activity, File newRDir, ViewGroup contr, String currentName, GetPreparePDFListener getPreparePDFListener) {
		this.mActivity = activity;
		this.newRDir = newRDir;
		this.contr = contr;
		this.currentName = currentName;
		this.getPreparePDFListener = getPreparePDFListener;
	}

	/**
	 * Display a loading progress dialog while remote call is being made.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		showLoadingProgressDialog();

	}
	
	@Override
	protected File doInBackground(Context... context) {
		
		Utils.trimCache(mActivity);
		Utils.trimCacheinternal(mActivity);
		
		PDFFactory pdfFactory = new PDFFactory(mActivity);
		
		try {
			return pdfFactory.cookPDF(newRDir, contr, currentName);
		} catch (RuntimeException e) {
			asyncException = e;
			return null;
		}
	}
	
	/**
	 * Called once the PDF has been prepared.
	 * 
	 * @param file
	 *            the prepared PDF file.
	 */
	@Override
	protected void onPostExecute(File file) {

		dismissProgressDialog();

		// pass the exception or data back to the external caller using callback object
		if (asyncException == null && file != null) {

			getPreparePDFListener.onRemoteCallComplete(file);
			Log.d(TAG, file.toString());

		} else {

			Toast.makeText(mActivity, "Error during PDF preparation....", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Display a loading progress dialog while remote call is being made.
	 */
	public void showLoadingProgressDialog() {
		showProgressDialog("Preparing PDF. Please wait...");
	}

	/**
	 * Display a progress dialog with a custom message (that is provided as a parameter).
	 * 
	 * @param message
	 *            to display in the progress dialog.
	 */
	public void showProgressDialog(CharSequence message) {

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);

			progressDialog.setIndeterminate(true);
		}

		progressDialog.setMessage(message);
		progressDialog.show();
	}
	/**
	 * Dismiss progress dialog now that the remote call has completed.
	 */
	public void dismissProgressDialog() {
		// Hide progress dialog
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public interface GetPreparePDFListener {
		void onRemoteCallComplete(File file);
	}
	
	

}

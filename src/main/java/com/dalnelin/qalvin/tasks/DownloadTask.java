/*
 * Downloads each URL in a list on a background thread and writes each body into a storage folder,
 * named after the URL's last path segment. doInBackground sends the requests in list order through
 * one shared HttpClient and passes each successful response to saveToStorageDirectory.
 * onPostExecute then calls downloadsComplete on the context when it is a FirmwareActivity or a
 * CalibrationTableActivity. Failures are not reported, so that callback runs whether or not any
 * file was saved.
 */
package com.dalnelin.qalvin.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnelin.qalvin.activities.CalibrationTableActivity;
import com.dalnelin.qalvin.activities.FirmwareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.kobjects.base64.Base64;

public class DownloadTask extends AsyncTask<Void, Integer, Void> {
	protected ArrayList<String> mUrls = null;
	protected Context mContext = null;
	protected File mStorageFolder = null;
	protected final HttpClient mHttpClient;
	protected String mUsername = null;
	protected String mPassword = null;
	/**
	 * When false, a file that already exists is kept, and the new response body for it is
	 * discarded unread.
	 */
	protected boolean mOverwrite = false;
	
	public DownloadTask(Context context, 
			ArrayList<String> urls, 
			File storageFolder,
			String username, 
			String password, 
			boolean overwrite)
	{
		mContext = context;
		mUrls = urls;
		mStorageFolder = storageFolder;
		mUsername = username;
		mPassword = password;
		mOverwrite = overwrite;
		mHttpClient = new DefaultHttpClient();
	}
	
	@Override
	protected void onPreExecute() {}
	
	@Override
	protected Void doInBackground(Void... params) {
		for(String url : mUrls) {
			HttpRequestBase request = null;
			// With both credentials set, the request becomes a POST with a Basic header holding
			// base64 of username:password; otherwise a plain GET is sent.
			if (mUsername != null && mPassword != null) 
			{
				request = new HttpPost(url);
				request.setHeader("Authorization", "Basic " + Base64.encode((mUsername + ":" + mPassword).getBytes()));
			} 
			else {
				request = new HttpGet(url);
			}
			try {
				HttpResponse response = mHttpClient.execute(request);
				StatusLine status = response.getStatusLine();
				// Only status 200 is saved. Any other status, or an exception, skips just this
				// URL, and the loop goes on.
				if(status.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					InputStream in = entity.getContent();
					
					// Get file name from URL
					String fileName = url.substring(url.lastIndexOf("/") + 1);
					// The name is everything after the last slash, so a/b/fw.bin gives fw.bin, and
					// two URLs ending in the same segment write to the same file.
					this.saveToStorageDirectory(fileName, in);
					// The stream is closed here even when saveToStorageDirectory returned early
					// without reading it.
					in.close();
				}
			} catch(Exception e) {
				// No op
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {}
	
	@Override
	protected void onPostExecute(Void result) {
		if(mContext instanceof FirmwareActivity) {
			((FirmwareActivity)mContext).downloadsComplete();
		}
		else if(mContext instanceof CalibrationTableActivity) {
			((CalibrationTableActivity)mContext).downloadsComplete();
		}
	}
	
	protected void saveToStorageDirectory(String fileName, InputStream in) {
		String tmpFilePath = mStorageFolder.getAbsolutePath() + "/" + fileName;
		File localFile = new File(tmpFilePath);
		// An existing file is left alone unless overwrite was requested.
		if(localFile.exists() && !mOverwrite) return;
		
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmpFilePath);

	    	// Read bytes to the Buffer until there is nothing more to read(-1).
	    	byte[] buf = new byte[1024];
	    	int len;
	    	while ((len = in.read(buf)) != -1) 
	    	{
	    		out.write(buf, 0, len);
	    	}
		    
	    	out.flush();
	    	out.close();
	    	System.out.println("Saving file: " + tmpFilePath);
	    }
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	// What was written is dropped, so a partial file is never taken for a download.
	    	try { if (out != null) out.close(); } catch (Exception c) {}
	    	// With overwrite on, this also removes the file that was there before the attempt.
	    	localFile.delete();
	    }
	}
}

/*
 * Shows a message's attachments, downloads the one chosen through the bound REST service, writes
 * it into the app cache directory and hands it to another app for viewing. onCreate reads the list
 * from a serialized extra and binds the service. AttachmentServiceConnection stores the service in
 * restService, and fragment taps arrive through onAttachmentSelected. Both paths set
 * selectedAttachmentId, which getAttachmentResult uses to look up the name and content type before
 * caching and opening the bytes.
 */
package se.gov.melrolia.attachmentslist;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.R;
import se.gov.melrolia.services.MMRestServiceBase.RestServiceResult;
import se.gov.melrolia.services.MessagesRestService;
import se.gov.melrolia.services.MessagesRestService.Attachment;
import se.gov.melrolia.services.MessagesRestService.GetAttachmentResult;
import se.gov.melrolia.services.MessagesRestService.RestGetAttachmentCallback;
import se.gov.melrolia.util.DialogUtils;

public class AttachmentsListActivity extends BaseActivity implements AttachmentSelectionListener, RestGetAttachmentCallback {
	private static final String TAG = "AttachmentsListActivity";

	/**
	 * Cap on the total bytes in the cache directory, 5 × 1024 × 1024 = 5,242,880; createCacheFile
	 * trims entries to keep a new file under it.
	 */
	private static final long CACHE_MAX_SIZE = 1024 * 1024 * 5; // 5 MB

	/**
	 * Package-private, like the fields below, because AttachmentServiceConnection sets and reads
	 * them; stays null until the binding connects, so earlier taps are ignored.
	 */
	MessagesRestService restService = null;

	private ServiceConnection serviceConnection = new AttachmentServiceConnection(this);
	
	ArrayList<Attachment> attachments;
	
	String selectedAttachmentId;

	View attachmentListLayout;
	View progressStatusView;
	
	/**
	 * Sums the lengths of regular files directly in the directory; subdirectories are not
	 * descended into.
	 */
	private static long calculateDirectorySize(File directory) {
		File[] files = directory.listFiles();
		long cacheSize = 0;

		for (File file : files) {
			if (file.isFile()) {
				cacheSize += file.length();
			}
		}
		return cacheSize;
	}

	/**
	 * Canonical paths resolve '..' segments and links, and the appended separator stops a sibling
	 * such as cache-old from matching the prefix cache.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	/**
	 * Deletes entries in listFiles order until the removed lengths reach bytesToDelete; with
	 * 1,048,576 bytes to free and files of 600 KB then 700 KB, both go and the loop stops at 1,300
	 * KB.
	 */
	private static void trimCache(File directory, long bytesToDelete) {
		File[] files = directory.listFiles();
		long totalSize = 0;

		for (File file : files) {
			totalSize += file.length();
			file.delete();
			if (totalSize >= bytesToDelete) {
				break;
			}
		}
		Log.d(TAG, "Cleaning of cache done! bytes deleted: " + totalSize);
	}

	private void openAttachment(String fileName, String contentType){
		Log.d(TAG, "openFileUsingContentProvider fileName: " + fileName);
		
		// The URI's last path segment is the cached file name, which MMFileProvider resolves
		// against the same cache directory.
		Uri uri = Uri.parse("content://se.gov.melrolia/" + fileName);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_VIEW);
		shareIntent.setDataAndType(uri, contentType);

		// Several capable apps get a chooser, exactly one is launched directly, and none gives an
		// error dialog.
		List<ResolveInfo> resInfos =  getPackageManager().queryIntentActivities(shareIntent, 0);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Log.d(TAG, "No of activities: " + resInfos.size());
		if(resInfos.size() > 1){
			Log.d(TAG, "More than one app can open document, let the user choose");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.open_attachment)));
		}else if(resInfos.size() == 1){
			Log.d(TAG, "Only one app can open document, just open");
			startActivity(shareIntent);
		}else{
			Log.d(TAG, "No app avaliable");
			DialogUtils.showErrorDialog(this, getString(R.string.attachment_error_no_reader_header), getString(R.string.attachment_error_no_reader), null);
		}
	}

	private void createCacheFile(byte[] content, String fileName) {

		Log.d(TAG, "createFileOnInternalStorage fileName: " + fileName + " content size:" + content.length);

		try {
			InputStream inputStream = new ByteArrayInputStream(content);
			File cacheDir = this.getCacheDir();

			// The projected size includes the new content: 4 MB cached plus a 2 MB document is 6
			// MB, so 1 MB is trimmed before writing.
			long cacheSize = calculateDirectorySize(cacheDir) + content.length;
			if (cacheSize > CACHE_MAX_SIZE) {
				Log.d(TAG, "New size of cache too large, cleaning cache!");
				trimCache(cacheDir, cacheSize - CACHE_MAX_SIZE);
			} else {
				Log.d(TAG, "New size of cache:" + cacheSize + " not larger than max, do nothing!");
			}

			File file = new File(cacheDir, fileName);
			// A name resolving outside the cache directory is rejected and nothing is written.
			if (!isInsideDirectory(cacheDir, file)) {
				Log.d(TAG, " error when creating file: invalid file name " + fileName);
				inputStream.close();
				return;
			}
			// Copies in 1 KB chunks; finally closes the output even if a write fails, and an
			// IOException is only logged, so the caller still tries to open the file.
			OutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
			try {
				byte buffer[] = new byte[1024];
				int length = 0;
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}

				outputStream.flush();
			} finally {
				outputStream.close();
			}
			inputStream.close();
		} catch (IOException e) {
			Log.d(TAG, " error when creating file:" + e);
		}
	}


	/**
	 * Linear search by id; returns null when nothing matches or the lookup throws, and
	 * getAttachmentResult then uses a random name.
	 */
	private String getFileName(String attachmentId){
		try{
			for(int i=0;i<attachments.size();i++){
				Attachment attachment = attachments.get(i);
				if(attachment.getId().equals(attachmentId)){
					return attachment.getFileName();
				}
			}	
		}catch (Exception e){
			Log.e(TAG, "Error when getting filename for attachment:" + attachmentId);
		}

		return null;
	}

	/**
	 * Same search as getFileName, but falls back to application/pdf.
	 */
	private String getContentType(String attachmentId){
		try{
			for(int i=0;i<attachments.size();i++){
				Attachment attachment = attachments.get(i);
				if(attachment.getId().equals(attachmentId)){
					return attachment.getContentType();
				}
			}	
		}catch (Exception e){
			Log.e(TAG, "Error when getting contenType for attachment:" + attachmentId);
		}	

		return "application/pdf";	
	}
	
	@Override
	public void onAttachmentSelected(String attachmentId) {
		Log.d(TAG, "onItemSelected:" + attachmentId);
		// Taps made offline or before the service connects do nothing; selectedAttachmentId is set
		// first because the result callback reads it.
		if(isConnected() && restService != null){
			selectedAttachmentId = attachmentId;
			DialogUtils.showProgress(true, getApplicationContext(), progressStatusView, attachmentListLayout);
			Log.d(TAG, "Calling getAttachment");
			restService.getAttachment(getInitialUser(), attachmentId, this);			
		}
	}
	
    /**
     * Get attachments
     * @return The list of attachments for this message
     */
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

	@Override
	public void getAttachmentResult(GetAttachmentResult result) {
		Log.d(TAG, "getAttachmentResult called!");
		// Only a success carrying a document writes and opens a file. A login timeout shows the
		// login dialog, and a general failure shows the error and closes the activity.
		if (result!=null && result.getResult().equals(RestServiceResult.SUCCESS)) {
			Log.d(TAG, "Got a result!");
			if(result.getDocument()!=null){

				Log.d(TAG, "Document size:" + result.getDocument().length);
				String fileName = getFileName(selectedAttachmentId);
				if(fileName!=null){
					// Keeps only the last name component, so docs/letter.pdf becomes letter.pdf.
					// An empty name, '.' or '..' becomes a random UUID, so the file lands directly
					// in the cache directory.
					fileName = new File(fileName).getName();
				}
				if(fileName==null || fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")){
					fileName = UUID.randomUUID().toString();
				}

				String contentType = getContentType(selectedAttachmentId);

				Log.d(TAG, "Sharing file: " + fileName + " and contentType: " + contentType);
				createCacheFile(result.getDocument(),fileName);
				openAttachment(fileName, contentType);
			}
		} else if (result!=null && result.getResult().equals(RestServiceResult.LOGIN_TIMEOUT)) {
			Log.e(TAG, "Got login timeout");
			DialogUtils.showLoginTimeoutDialog(this);
		}else if(result!=null && result.getResult().equals(RestServiceResult.GENERAL_FAIL)){
			Log.e(TAG, "Got general fail");
			DialogUtils.showErrorMessage(this, result.getErrorMessage(), null);
			finish();
		}else{
			Log.d(TAG, "Result was null!");
		}
		
		// In single-attachment mode there is no list to return to, so the activity closes after
		// any outcome.
		if(attachments.size()==1){
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The binding callback runs later on the main thread, after onCreate has set attachments,
		// which AttachmentServiceConnection reads.
		bindService(new Intent(this, MessagesRestService.class), serviceConnection, Context.BIND_AUTO_CREATE);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Get the data from the intent
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Get the attachments of the message
			attachments = (ArrayList<Attachment>) bundle.getSerializable("attachments");
			Log.d(TAG, "attachments size:" + attachments.size());
		}
		
		// One attachment gets a layout for a direct download; several get the list layout.
		if(attachments.size()==1){
			setContentView(R.layout.activity_attachment_list_one_message);
		}else{
		    setContentView(R.layout.activity_attachment_list);
		}
		
		attachmentListLayout = findViewById(R.id.attachment_list_linear_layout);
		progressStatusView = findViewById(R.id.attachment_progress_status);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    unbindService(serviceConnection);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume(){
    	super.onResume();
    	// Hides the progress view on return, for example after the viewer app closes.
    	DialogUtils.showProgress(false, getApplicationContext(), progressStatusView, attachmentListLayout);
    }
	
}

/*
 * Serves as a base Activity for the app's screens. It holds process-wide user names in static
 * fields and exposes the app's private preferences. It checks connectivity and Play Services and
 * shows a dialog when either is missing. It routes the shared options-menu items to the home-up,
 * about, BankID and settings screens.
 */
package se.gov.melrolia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;

import se.gov.melrolia.about.AboutActivity;
import se.gov.melrolia.aboutbankid.AboutBankIdActivity;
import se.gov.melrolia.settings.SettingsActivity;
import se.gov.melrolia.util.DialogUtils;
import se.gov.melrolia.util.NetworkUtils;

public class BaseActivity extends Activity {

	/**
	 * These static fields are shared by every activity in the process and live until the process
	 * ends.
	 */
	private static String currentUser;
	private static String initialUser;

	public static void setCurrentUser(String userName) {
		currentUser = userName;
		// Only the first name set while initialUser is still null is kept. If that first name was
		// itself null, the next call sets it. setInitialUser overwrites the value unconditionally.
		if (initialUser == null) {
			initialUser = userName;
		}
	}
	
	public static void setInitialUser(String userName) {
		initialUser = userName;
	}

	public static String getCurrentUser() {
		return currentUser;
	}
	
	public static String getInitialUser() {
		return initialUser;
	}
	
	public void enableHomeUp() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	protected SharedPreferences getAppPreferences() {
		return getApplicationContext().getSharedPreferences(
				"MelroLia", Context.MODE_PRIVATE);
	}
	
	protected boolean isConnected() {
		// The dialog gets a null activity to finish, so pressing its button only closes the dialog
		// and leaves this screen open.
		if(NetworkUtils.getConnectivityStatus(getApplicationContext()) == NetworkUtils.TYPE_NOT_CONNECTED) {
			DialogUtils.showErrorDialog(this, getString(R.string.general_connectivity_error_header),
					getString(R.string.general_connectivity_error), null);
			return false;
		}
		return true;
	}
	
	public boolean checkPlayServices() {
	    int status = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    // A status of 0 means Play Services is available. A recoverable problem shows the
	    // library's fix dialog with request code 9000. Any other problem finishes this activity.
	    // Both failure paths return false.
	    if (status != 0) {
	        if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(status)) {
	        	com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(status, this,
	                    9000).show();
	        } else {
	            Log.i("MMBaseActivity", "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true for the items handled here. The default branch replaces it with the
		// superclass result.
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// This pairs with enableHomeUp and navigates to the parent activity declared for this
			// screen.
			NavUtils.navigateUpFromSameTask(this);
		    break;
		
		case R.id.menu_item_about:
			Log.d("MMBaseActivity", "About app clicked!");
			startActivity(new Intent(this, AboutActivity.class));
			break;

		case R.id.menu_item_about_bankid:
			Log.d("MMBaseActivity", "About bankid clicked!");
			startActivity(new Intent(this, AboutBankIdActivity.class));
			break;
			
		case R.id.menu_item_settnings:
			Log.d("MMBaseActivity", "Settings clicked!");
			startActivity(new Intent(this, SettingsActivity.class));
			break;

			
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}

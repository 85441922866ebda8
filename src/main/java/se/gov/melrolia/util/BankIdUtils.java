/*
 * Launches the external BankID app, checks whether it is installed, and shows an error dialog when
 * it cannot start. While MockServer.ON is set, openBankIdApp does nothing and isBankIdAppInstalled
 * reports true without checking.
 */
package se.gov.melrolia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import se.gov.melrolia.R;
import se.gov.melrolia.services.mock.MockServer;

public class BankIdUtils {

	public static void openBankIdApp(Activity activity) {
		if (!MockServer.ON) {
			Log.d("MBIAppUtils", "openMBIApp");
			Intent intent = new Intent();
			intent.setPackage("com.bankid.bus");
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setType("bankid");
			intent.setData(Uri.parse("bankid://redirect=null"));
			// The request code is 0, so the result comes back to the calling activity's
			// onActivityResult with that code.
			activity.startActivityForResult(intent, 0);
		}
	}

	public static boolean isBankIdAppInstalled(Context context) {
		// This defaults to true, so the mock mode skips the package lookup and still reports the
		// app as installed.
		boolean isMBIInstalled = true;
		if (MockServer.ON == false) {
			Log.d("MBIAppUtils", "isMBIAppInstalled");
			try {
				// The returned info is discarded. The only signal is whether NameNotFoundException
				// is thrown for the package name.
				context.getPackageManager()
						.getApplicationInfo("com.bankid.bus",
								0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d("MBIAppUtils", "MBI app not found: " + e);
				isMBIInstalled = false;
			}
		}
		return isMBIInstalled;
	}

	public static void showBankIdStartError(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity
				.getString(R.string.login_error_bank_id_start_failed_header));
		builder.setMessage(activity
				.getString(R.string.login_error_bank_id_start_failed));

		// Ok opens the BankID info screen. The neutral button only dismisses the dialog.
		builder.setPositiveButton("Ok", new OpenAboutBankIdListener(activity));
		builder.setNeutralButton("Avbryt", new NoOpClickListener());
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}

/*
 * Acts as a dialog button listener that opens the BankID information screen from the stored
 * activity. showBankIdStartError uses it for the Ok button.
 */
package se.gov.melrolia.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import se.gov.melrolia.aboutbankid.AboutBankIdActivity;

final class OpenAboutBankIdListener implements OnClickListener {
	final Activity activity;
	OpenAboutBankIdListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, AboutBankIdActivity.class);
		activity.startActivity(intent); 
	}
}

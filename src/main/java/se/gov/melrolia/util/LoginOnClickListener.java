/*
 * Acts as a dialog button listener that opens the login screen on a cleared task through
 * DialogUtils.openLoginActivity, using the stored context.
 */
package se.gov.melrolia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class LoginOnClickListener implements OnClickListener {
	final Context context;
	LoginOnClickListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogUtils.openLoginActivity(context);
	}

}

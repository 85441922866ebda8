/*
 * Acts as a dialog button listener whose click does nothing, leaving only the dialog's own
 * dismissal.
 */
package se.gov.melrolia.util;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class NoOpClickListener implements OnClickListener {
	NoOpClickListener() {	
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {	
	}
}

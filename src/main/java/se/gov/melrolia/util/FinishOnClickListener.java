/*
 * Acts as a dialog button listener that finishes the given activity when clicked. With a null
 * activity the click does nothing beyond the dialog's own dismissal.
 */
package se.gov.melrolia.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class FinishOnClickListener implements OnClickListener {
   final Activity activity;
   FinishOnClickListener(Activity activity) {
      this.activity = activity;
  }
   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (activity != null) {
          activity.finish();
      }
   }
}

package se.gov.melrolia.logout;

import android.content.DialogInterface;

class LogoutDialogClickListener implements DialogInterface.OnClickListener {

    final LogoutDialogFragment dialogFragment;

    LogoutDialogClickListener(LogoutDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The same redirect also runs from onDismiss, which then finds the activity finishing.
        dialogFragment.redirectToLogin();
    }
}

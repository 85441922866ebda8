package se.gov.melrolia.logout;

import android.content.DialogInterface;

class LogoutDialogClickListener implements DialogInterface.OnClickListener {

    final LogoutDialogFragment dialogFragment;

    LogoutDialogClickListener(LogoutDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The same redirect also runs from onDismiss, so login may be started twice.
        dialogFragment.redirectToLogin();
    }
}

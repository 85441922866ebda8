package se.gov.melrolia.logout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import se.gov.melrolia.R;
import se.gov.melrolia.login.LoginActivity;

public class LogoutDialogFragment extends DialogFragment {

    /**
     * Does nothing if the fragment is detached or its activity is finishing, so it is safe to call
     * twice.
     */
    final void redirectToLogin() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Return to login page
            Intent intent = new Intent(activity,
                    LoginActivity.class);
            startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d("LoggedOutPopUp", "onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        // Set dialog messages
        builder.setTitle(getString(R.string.popup_title))
                .setMessage(getString(R.string.popup_text));

        // Set ok button
        // Go to login page
        builder.setPositiveButton(getString(R.string.general_ok_button_title),
                new LogoutDialogClickListener(this));

        AlertDialog dialog = builder.create();

        return dialog;

    }

    /**
     * Dismissing by any means, including back, also returns to the login screen.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        redirectToLogin();
    }
}

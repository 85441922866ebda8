/*
 * Builds the app's alert dialogs and the progress cross-fade, and opens the login screen on a
 * cleared task. Dialog buttons use the package's listener classes, for example logging in again
 * after a timeout or finishing a given activity. Messages are rendered as HTML with clickable
 * links.
 */
package se.gov.melrolia.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import se.gov.melrolia.R;
import se.gov.melrolia.login.LoginActivity;

public class DialogUtils {

	public static void showLoginTimeoutDialog(Context context) {
      OnClickListener loginListener = new LoginOnClickListener(context);
      AlertDialog errorDialog = new AlertDialog.Builder(context)
         .setTitle(context.getString(R.string.general_login_timeout_error_header))
         .setIcon(android.R.drawable.ic_dialog_info)
         .setMessage(Html.fromHtml(context.getString(R.string.general_login_timeout_error)))
         .setNeutralButton(context.getString(R.string.general_ok_button_title), loginListener)
         .show();
      ((TextView)errorDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	
	public static void showErrorMessage(Context context, String messageMMErrorDescription, Activity finishActivity) {
		// A null title makes showErrorDialog fall back to the generic error title.
		showErrorDialog(context, null, messageMMErrorDescription, finishActivity);
	}
	
	
    public static void showErrorDialog(Context context, String title, String errorMessage, Activity finishActivity) {
        Log.d("LayoutUtils", "showErrorDialog: title:" + title + " errorMessage:" + errorMessage);

        // A null or empty message is replaced by the generic error text, so the dialog never
        // appears blank.
        if (errorMessage == null || errorMessage.equals(""))
            errorMessage = context.getString(R.string.general_mm_error);

        // finishActivity may be null, in which case the button only dismisses the dialog.
        OnClickListener finishListener = new FinishOnClickListener(finishActivity);
        String dialogTitle;
        if (title == null || title.isEmpty()) {
            dialogTitle = context.getString(R.string.general_error_dialog_title);
        }
        else {
            dialogTitle = title;
        }
        // Any exception while building or showing the dialog is swallowed. The caller then gets no
        // dialog and no error.
        try {
            AlertDialog errorDialog = new AlertDialog.Builder(context)
                    .setTitle(dialogTitle).setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(Html.fromHtml(errorMessage))
                    .setNeutralButton(context.getString(R.string.general_ok_button_title), finishListener)
                    .show();
            ((TextView)errorDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        catch (Exception e) {
            // Ignore failures to show the dialog
        }
    }
	
	
	/**
	 * Cross-fades between the two views when show is true; viewToShow ends VISIBLE and viewToHide
	 * ends GONE. When show is false, viewToShow ends GONE and viewToHide ends VISIBLE.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(
            final boolean show, Context context, final View viewToShow,
            final View viewToHide) {
        Log.d("LayoutUtils", "showProgress: " + show);
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to
        // cross-fade the two views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = context.getResources().getInteger(
                    android.R.integer.config_shortAnimTime);
            // Both views are made visible first so that each fade can be seen. The end listeners
            // then set the final visibility once the animation completes.
            viewToShow.setVisibility(View.VISIBLE);
            viewToShow.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0).setListener(new ViewShowEndListener(viewToShow, show));
            viewToHide.setVisibility(View.VISIBLE);
            viewToHide.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                    .setListener(new ViewHideEndListener(viewToHide, show));  
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            viewToShow.setVisibility(show ? View.VISIBLE : View.GONE);
            viewToHide.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    } 

    
	public static void openLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets a non-Activity context start the screen. CLEAR_TASK removes the existing
		// activities, so Back cannot return past the login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}

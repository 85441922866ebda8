/*
 * Forwards clicks on the login button to LoginActivity.attemptLogin, which does all the checks.
 */
package se.gov.melrolia.login;

import android.view.View;

class LoginClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptLogin();
    }
}

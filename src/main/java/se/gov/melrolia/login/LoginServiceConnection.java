/*
 * Writes the bound LoginService into LoginActivity's package-visible loginService field once the
 * bind from onResume completes. Until then, performLogin finds null and restores the form.
 */
package se.gov.melrolia.login;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import se.gov.melrolia.services.LoginService.LoginBinder;

class LoginServiceConnection implements ServiceConnection {

    final LoginActivity activity;

    LoginServiceConnection(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The cast only holds for the local binder that LoginService returns in the same process.
        LoginBinder loginBinder = (LoginBinder) binder;
        activity.loginService = loginBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}

package se.gov.melrolia.login;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.R;
import se.gov.melrolia.accountlist.AccountListActivity;
import se.gov.melrolia.gcm.GcmUtils;
import se.gov.melrolia.services.LoginService;
import se.gov.melrolia.services.LoginService.LoginCallback;
import se.gov.melrolia.services.LoginService.LoginResult;
import se.gov.melrolia.util.BankIdUtils;
import se.gov.melrolia.util.DialogUtils;
import se.gov.melrolia.util.ValidationUtils;

public class LoginActivity extends BaseActivity implements LoginCallback {

    private ServiceConnection serviceConnection = new LoginServiceConnection(this);
    LoginService loginService;
    private EditText pnrEditText;
    private String pnr;
    private View loginForm;
    private View loginStatus;
    private TextView statusMessage;
    private CheckBox storePnrCheckBox;
    private LinearLayout dummyFocusLayout;

    /**
     * Registers with GCM only when no id is stored for the current app version.
     */
    private void initGcm() {
        Context context = getApplicationContext();

        if (checkPlayServices()) {
            GoogleCloudMessaging.getInstance(this);
            String regid = GcmUtils.getRegistrationId(context);
            Log.d("LoginActivity", "Play services check ok. regid=" + regid);

            if (regid.isEmpty()) {
                Log.d("LoginActivity", "Regid empty, register!" + regid);
                GcmUtils.register(context);
            } else {
                Log.d("LoginActivity", "Regid present, do not register!"
                        + regid);
            }
        } else {
            Log.i("LoginActivity", "No valid Google Play Services APK found.");
        }
    }

    private void bindViews() {
        pnrEditText = (EditText) findViewById(R.id.login_pnr_edit_text);
        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        statusMessage = (TextView) findViewById(R.id.login_status_message);
        storePnrCheckBox = (CheckBox) findViewById(R.id.login_store_pnr_checkbox);
        dummyFocusLayout = (LinearLayout) findViewById(R.id.dummy_focus_layout);
    }

    private void prepareFocus() {
        // make sure pnr has no focus (to avoid virtual keyboard popping up
        // unless the user clicks the field)
        pnrEditText.clearFocus();
        // move focus to a linear layout that can act as a 'dummy focus'
        dummyFocusLayout.requestFocus();
        // prevent the keyboard from popping up until the user actively clicks
        // the field
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void performLogin() {
        // If the bind has not completed yet, the form comes back so the user can try again.
        if (loginService != null) {
            loginService.login(this.pnr, this);
        } else {
            Log.e("LoginActivity", "Service was null");
            DialogUtils.showProgress(false, getApplicationContext(), loginStatus, loginForm);
        }
    }

    private void storePnr() {
        SharedPreferences.Editor editor = getAppPreferences().edit();
        editor.putString("stored_pnr", this.pnr);
        editor.commit();
    }

    private void clearStoredPnr() {
        SharedPreferences.Editor editor = getAppPreferences().edit();
        editor.remove("stored_pnr");
        editor.commit();
    }

    private String loadStoredPnr() {
        return getAppPreferences().getString("stored_pnr", null);
    }

    /**
     * The form counts as valid while it is shown, so no second login starts while one is in
     * progress.
     */
    private boolean checkFormValid() {
        return loginForm.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks run in order: BankID app present, form valid, then the number itself.
     */
    public void attemptLogin() {
        if (!BankIdUtils.isBankIdAppInstalled(getApplicationContext())) {
            BankIdUtils.showBankIdStartError(this);
            return;
        }
        if (!checkFormValid()) {
            return;
        }

        // Reset errors.
        pnrEditText.setError(null);

        // Store values at the time of the login attempt.
        pnr = pnrEditText.getText().toString();

        // Store or clear the stored pnr
        if (storePnrCheckBox.isChecked()) {
            // The number is stored or cleared before it is validated, so an invalid entry can be
            // saved.
            storePnr();
        } else {
            clearStoredPnr();
        }

        boolean cancel = false;
        View focusView = null;

        // Check if the user entered a pnr
        if (TextUtils.isEmpty(pnr)) {
            pnrEditText.setError(getString(R.string.login_error_field_required));
            focusView = pnrEditText;
            cancel = true;
        }
        // Check if the user entered a valid pnr
        else if (!ValidationUtils.isValidPersonNumber(this.pnr)) {
            pnrEditText.setError(getString(R.string.login_error_invalid_pnr));
            focusView = pnrEditText;
            cancel = true;
        }

        // On error, focus moves to the offending field instead of starting the login.
        if (cancel) {
            // There was an error; don't attempt login and focus the first form
            // field with an error.
            focusView.requestFocus();
        } else {
            // Hide virtual keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pnrEditText.getWindowToken(), 0);
            // Show progress and start the login
            statusMessage.setText(R.string.login_progress_signing_in);
            DialogUtils.showProgress(true, getApplicationContext(), loginStatus, loginForm);

            performLogin();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set; it uses only the application context.
        initGcm();

        setContentView(R.layout.activity_login);

        bindViews();

        // A stored number also ticks the checkbox so the choice persists across launches.
        String storedPnr = loadStoredPnr();

        if (storedPnr != null) {
            pnrEditText.setText(storedPnr);
            storePnrCheckBox.setChecked(true);
        }

        View signInButton = findViewById(R.id.login_button);
        signInButton.setOnClickListener(new LoginClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_login_activity, menu);
        return true;
    }

    /**
     * Paired with the bind in onResume, so the service is bound only while the activity is in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Unbind from service
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent serviceIntent = new Intent(this, LoginService.class);

        // Bind to LoginService
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        prepareFocus();

    }

    @Override
    public void onUserInteraction() {
        Log.d("LoginActivity", "onUserInteraction");
    }

    @Override
    public void loginResult(LoginResult result) {
        Log.d("LoginActivity", "loginResult:" + result);

        // Hide progress spinner
        DialogUtils.showProgress(false, getApplicationContext(), loginStatus, loginForm);

        // Success requires a non-null result, a success flag and an order reference.
        if (result != null && result.isSuccess()
                && result.getOrderRef() != null) {
            // Remember the current user
            setCurrentUser(pnr);
            // Open accounts list activity
            Intent intent = new Intent(this, AccountListActivity.class);
            // Pass on deferred navigation to the account list
            if (result.isDeferredNavigation()) {
                intent.putExtra("deferredNavigation", true);
            }
            // The login screen is finished so Back does not return to it after login.
            startActivity(intent);
            finish();
        } else {
            // Prepare and show error
            DialogUtils.showErrorDialog(this, result.getHeader(), result.getMessage(), null);
        }
    }

    @Override
    public void openMBIApp() {
        Log.d("LoginActivity", "openMBIApp");
        BankIdUtils.openBankIdApp(this);
    }

}

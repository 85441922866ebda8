/*
 * Runs a login as a chain of background calls to MBIAuthenticateRestService, each started on its
 * own thread and answered through the callback methods this class implements. login starts an
 * authenticate call, and a good answer starts collect polling, which repeats with growing delays
 * until a collect answer completes or fails. Completion starts a deferred-navigation call and a
 * device registration in parallel, and the deferred-navigation answer ends the login successfully.
 * Every ending goes through doResultCallback, which resets the per-login state and hands a
 * LoginResult to the LoginCallback given to login. The rest service comes either from binding in
 * onCreate or from setService.
 */
package se.gov.melrolia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import se.gov.melrolia.R;
import se.gov.melrolia.services.MBIAuthenticateRestService.AuthenticateResult;
import se.gov.melrolia.services.MBIAuthenticateRestService.AuthenticateResultStatus;
import se.gov.melrolia.services.MBIAuthenticateRestService.CollectResult;
import se.gov.melrolia.services.MBIAuthenticateRestService.DeferredNavigationResult;

public class LoginService extends Service implements MBIAuthenticateRestService.RestAuthenticateCallback, MBIAuthenticateRestService.RestCollectCallback,
        MBIAuthenticateRestService.RestDeferredNavigationCallback, MBIAuthenticateRestService.RestRegisterDeviceCallback {

    private static final String LOG_TAG = "LoginService";
    /**
     * Collect polls allowed per login; the call after the twentieth poll reports a user cancel
     * instead of polling.
     */
    private static final long MAX_NO_OF_TRIES = 20;
    /**
     * Re-authentications allowed after ALREADY_IN_PROGRESS; the check is counter < 3, so the
     * fourth such answer in a row reports an error.
     */
    private static final long MAX_NO_OF_IN_PROGRESS_CALLS = 3;
    /**
     * INTERNAL_ERROR retries are counted together across the authenticate and collect phases:
     * counter values 0 to 4 retry, and the sixth error reports a general error.
     */
    private static final long MAX_NO_OF_INTERNAL_ERROR_CALLS = 5;
    /**
     * Poll count at which the wait between collect polls grows from 2000 to 4000 ms.
     */
    private static final long CALL_LIMIT = 10;
    private static final long SLEEP_TIME_IN_MS_BEFORE_CALL_LIMIT = 2000;
    private static final long SLEEP_TIME_IN_MS_AFTER_CALL_LIMIT = 4000;
    /**
     * Handed to every local client in onBind; it is built in the field initializer, so it exists
     * before onCreate.
     */
    private IBinder mBinder = new LoginBinder(this);
    /**
     * Set by AuthServiceConnection once bound, or by setService, and read by every task on its
     * worker thread; it is null until then.
     */
    MBIAuthenticateRestService service = null;
    /**
     * Limits openMBIApp to one call per login; doResultCallback clears it.
     */
    private boolean mbiAppOpened = false;
    /**
     * Cleared by setService, so onCreate and onDestroy neither bind nor unbind and
     * AuthServiceConnection leaves an injected service in place.
     */
    boolean bindRestService = true;
    private ServiceConnection mConnection;
    private LoginCallback loginCallback;
    /**
     * Stored by login and read by the authenticate retries, DeferredNavigationTask and
     * RegisterDeviceTask.
     */
    String pnr;
    /**
     * Holds the accepted authenticate answer. Every collect poll reuses its order reference and
     * transaction id, and the success result reports its order reference; doResultCallback does
     * not clear it.
     */
    private AuthenticateResult lastAuthenticateResult = null;
    /**
     * All three counters reset in doResultCallback, so each login starts with none used.
     */
    private long noOfTries = 0;
    /**
     * Counts re-authentications after ALREADY_IN_PROGRESS, and is also reset to zero when its
     * limit is reached.
     */
    private long noOfRepeatedInProgressCalls = 0;
    private long noOfRepeatedInternalErrorCalls = 0;

    public LoginService() {
        super();
        // The connection needs this instance to store the bound service, so it is created together
        // with the service object.
        mConnection = new AuthServiceConnection(this);
    }

    /**
     * Runs the authenticate request off the calling thread; the answer comes back through
     * authenticateResult.
     */
    private void doAuthenticateCall(String pNr) {
        Log.d(LOG_TAG, "doAuthenticateCall, pnr:" + pNr);
        AuthenticateTask task = new AuthenticateTask(pNr, this);
        (new Thread(task)).start();
    }

    private void doNewCollectCall(AuthenticateResult result) {
        Log.d(LOG_TAG, "doNewCollectCall noOfTries:" + noOfTries + " result: " + result);
        // The first poll of a login, with noOfTries at 0, goes out without waiting.
        long delay = 0;
        // Equality test: noOfTries only grows by one per scheduled poll, so it stops exactly at
        // 20.
        if (noOfTries == MAX_NO_OF_TRIES) {
            doResultCallback(false, "", getString(R.string.login_error_bank_id_user_cancel), null, false);
        } else {
            // Worked delays: tries 1 to 9 wait 2000 ms and tries 10 to 19 wait 4000 ms, so twenty
            // polls sleep 9 × 2000 + 10 × 4000 = 58000 ms in total before the next call ends the
            // login.
            if (noOfTries < CALL_LIMIT) {
                if (noOfTries != 0) {
                    delay = SLEEP_TIME_IN_MS_BEFORE_CALL_LIMIT;
                }
            } else if (noOfTries >= CALL_LIMIT) {
                delay = SLEEP_TIME_IN_MS_AFTER_CALL_LIMIT;
            }
            // Make sure the rest service is still valid
            if (service != null) {
                // The count rises only when a poll is actually started; when service is null,
                // nothing is scheduled and this path delivers no result to the callback.
                noOfTries += 1;
                // The delay is slept inside the worker thread, so this method returns at once.
                CollectTask task = new CollectTask(this, delay, result);
                (new Thread(task)).start();
            } else {
                Log.e(LOG_TAG, "Service was null");
            }
        }
    }

    /**
     * Runs in parallel with the deferred-navigation call; its answer only reaches
     * registerDeviceResult, which does not affect the login result.
     */
    private void doRegisterDeviceCall() {
        RegisterDeviceTask task = new RegisterDeviceTask(this);
        (new Thread(task)).start();
    }

    /**
     * The single exit for every finished login, successful or not. loginCallback must already have
     * been set by login, because it is called without a null check.
     */
    private void doResultCallback(boolean success, String header, String message, String orderRef, boolean deferredNavigation) {
        mbiAppOpened = false;
        noOfTries = 0;
        noOfRepeatedInProgressCalls = 0;
        noOfRepeatedInternalErrorCalls = 0;
        loginCallback.loginResult(new LoginResult(this, success, header, message, orderRef, deferredNavigation));
    }

    /**
     * Asks for the deferred-navigation flag; its answer in deferredNavigationResult is what ends a
     * successful login.
     */
    private void goGetDeferredNavigationCall() {
        DeferredNavigationTask task = new DeferredNavigationTask(this);
        (new Thread(task)).start();
    }

    @Override
    public void authenticateResult(AuthenticateResult authenticateResult) {
        Log.d(LOG_TAG, "authenticateResult: " + authenticateResult);

        // A null answer is treated like INTERNAL_ERROR, so it is retried under the same limit.
        AuthenticateResult registeredResult = authenticateResult;
        if (registeredResult == null) {
            Log.d(LOG_TAG, "Got a null result, recreate as INTERNAL_ERROR");
            registeredResult = new AuthenticateResult(false, null, null, AuthenticateResultStatus.INTERNAL_ERROR);
        }
        if (!registeredResult.isOk()) {
            AuthenticateResultStatus status = registeredResult.getStatus();
            if (status != null) {
                // Each status maps to a message string; only ALREADY_IN_PROGRESS and
                // INTERNAL_ERROR retry, and each retry re-sends authenticate for the stored pnr.
                switch (status) {
                    case UNKNOWN_USER:
                        doResultCallback(false, getString(R.string.login_error_bank_id_invalid_id_header), getString(R.string.login_error_bank_id_invalid_id), null, false);
                        break;
                    case INVALID_DEVICESW:
                        doResultCallback(false, "", getString(R.string.login_error_bank_id_client), null, false);
                        break;
                    case USER_CANCEL:
                        doResultCallback(false, "", getString(R.string.login_error_bank_id_user_cancel), null, false);
                        break;
                    case ALREADY_IN_PROGRESS:
                        // Example: with the counter at 2, the call is retried and the counter
                        // becomes 3, so the next ALREADY_IN_PROGRESS fails this check and reports
                        // general_mm_error.
                        if (noOfRepeatedInProgressCalls < MAX_NO_OF_IN_PROGRESS_CALLS) {
                            Log.d(LOG_TAG, "got ALREADY_IN_PROGRESS, trying again");
                            doAuthenticateCall(pnr);
                            noOfRepeatedInProgressCalls++;
                        } else {
                            Log.d(LOG_TAG, "Max no of ALREADY_IN_PROGRESS result reached, NOT trying again, reporting error");
                            noOfRepeatedInProgressCalls = 0;
                            doResultCallback(false, "", getString(R.string.general_mm_error), null, false);
                        }
                        break;
                    case INTERNAL_ERROR:
                        // Collect INTERNAL_ERROR answers raise this same counter, so errors in
                        // both phases draw on one budget of five retries.
                        if (noOfRepeatedInternalErrorCalls < MAX_NO_OF_INTERNAL_ERROR_CALLS) {
                            Log.d(LOG_TAG, "got INTERNAL_ERROR, trying again. noOfRepeatedInternalErrorCalls:" + noOfRepeatedInternalErrorCalls + " maxNoOfInternalErrorCalls:" + getMaxNoOfInternalErrorCalls());
                            doAuthenticateCall(pnr);
                            noOfRepeatedInternalErrorCalls++;
                        } else {
                            Log.d(LOG_TAG, "Max no of INTERNAL_ERROR reached, NOT trying again, reporting error");
                            noOfRepeatedInternalErrorCalls = 0;
                            doResultCallback(false, "", getString(R.string.general_mm_error), null, false);
                        }
                        break;
                    default:
                        doResultCallback(false, "", getString(R.string.general_mm_error), null, false);
                        break;
                }
            } else {
                // A failed answer without a status also reports the general error.
                doResultCallback(false, "", getString(R.string.general_mm_error), null, false);
            }
        } else {
            // Saved before polling, because collectResult receives only a status and needs this
            // answer for every later poll.
            lastAuthenticateResult = registeredResult;
            doNewCollectCall(lastAuthenticateResult);
        }
    }

    @Override
    public void collectResult(CollectResult collectResult) {
        Log.d(LOG_TAG, "collectResult: " + collectResult);

        if (collectResult == null) {
            Log.e(LOG_TAG, "collectResult was null!");
            doResultCallback(false, "", getString(R.string.login_error_bank_id_certificate), null, false);
        } else {
            switch (collectResult) {
                // Completion starts two independent calls, and only the deferred-navigation answer
                // finishes the login.
                case COMPLETE:
                    goGetDeferredNavigationCall();
                    doRegisterDeviceCall();
                    break;
                case OUTSTANDING_TRANSACTION:
                    // openMBIApp is called on the first outstanding answer only; later outstanding
                    // answers just keep polling.
                    if (!mbiAppOpened) {
                        loginCallback.openMBIApp();
                        mbiAppOpened = true;
                    }
                    doNewCollectCall(lastAuthenticateResult);
                    break;
                // A user still signing keeps polling, and each poll counts against the twenty-poll
                // limit.
                case USER_SIGN:
                    doNewCollectCall(lastAuthenticateResult);
                    break;
                case INTERNAL_ERROR:
                    // A retry here polls again rather than re-authenticating, so it also uses up
                    // one of the twenty polls.
                    if (noOfRepeatedInternalErrorCalls < MAX_NO_OF_INTERNAL_ERROR_CALLS) {
                        Log.d(LOG_TAG, "got INTERNAL_ERROR, trying again. noOfRepeatedInternalErrorCalls:" + noOfRepeatedInternalErrorCalls + " maxNoOfInternalErrorCalls:" + getMaxNoOfInternalErrorCalls());
                        doNewCollectCall(lastAuthenticateResult);
                        noOfRepeatedInternalErrorCalls++;
                    } else {
                        Log.d(LOG_TAG, "Max no of INTERNAL_ERROR reached, NOT trying again, reporting error");
                        noOfRepeatedInternalErrorCalls = 0;
                        doResultCallback(false, "", getString(R.string.general_mm_error), null, false);
                    }
                    break;
                case START_FAILED:
                    doResultCallback(false, "", getString(R.string.login_error_bank_id_start_failed), null, false);
                    break;
                case INVALID_PARAMETERS:
                    doResultCallback(false, "", getString(R.string.general_mm_error), null, false);
                    break;
                case RETRY:
                    doResultCallback(false, "", getString(R.string.login_error_bank_id_error), null, false);
                    break;
                case CLIENT_ERR:
                    doResultCallback(false, "", getString(R.string.login_error_bank_id_client), null, false);
                    break;
                case EXPIRED_TRANSACTION:
                    doResultCallback(false, "", getString(R.string.login_error_bank_id_expired_transaction), null, false);
                    break;
                case CERTIFICATE_ERR:
                    doResultCallback(false, "", getString(R.string.login_error_bank_id_certificate), null, false);
                    break;
                // Both cancel statuses share the user-cancel message, which is also the message
                // used when polling runs out.
                case CANCELLED:
                case USER_CANCEL:
                    doResultCallback(false, "", getString(R.string.login_error_bank_id_user_cancel), null, false);
                    break;
            }
        }
    }

    @Override
    public void deferredNavigationResult(DeferredNavigationResult deferredNavigationResult) {
        Log.d(LOG_TAG, "deferredNavigationResult: " + deferredNavigationResult.isDeferredNavigation());
        // Success is reported with the order reference from the accepted authenticate answer, even
        // if device registration has not yet answered.
        doResultCallback(true, "", "", lastAuthenticateResult.getOrderRef(), deferredNavigationResult.isDeferredNavigation());
    }

    /**
     * Returns the constant limit; nothing in this class calls it.
     */
    public long getMaxNoOfInProgressCalls() {
        return MAX_NO_OF_IN_PROGRESS_CALLS;
    }

    public long getMaxNoOfInternalErrorCalls() {
        return MAX_NO_OF_INTERNAL_ERROR_CALLS;
    }

    /**
     * One pnr and one callback are kept per instance, so a second call before the result
     * overwrites what still-running calls will use.
     */
    public void login(String pnr, LoginCallback loginCallback) {
        Log.d(LOG_TAG, "login, pnr:" + pnr);
        this.pnr = pnr;
        this.loginCallback = loginCallback;
        doAuthenticateCall(pnr);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // bindService connects asynchronously, so service is only usable after
        // AuthServiceConnection has received the binder.
        if (bindRestService) {
            bindService(new Intent(this, MBIAuthenticateRestService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when onCreate bound, since both check the same flag.
        if (bindRestService) {
            unbindService(mConnection);
        }
    }

    @Override
    public void registerDeviceResult(String returnedRegistrationId) {
        Log.d(LOG_TAG, "registerDeviceResult:" + returnedRegistrationId);
    }

    /**
     * Supplies the rest service directly; it must be called before onCreate to prevent binding,
     * because onCreate checks the flag this clears.
     */
    public void setService(MBIAuthenticateRestService service) {
        this.service = service;
        bindRestService = false;
    }

    /**
     * Returned from onBind so that clients in the same process can reach this instance through
     * getService.
     */
    public static class LoginBinder extends Binder {
        final LoginService loginService;

        public LoginBinder(LoginService loginService) {
            this.loginService = loginService;
        }

        public LoginService getService() {
            return loginService;
        }
    }

    /**
     * Implemented by the caller of login: openMBIApp is called at most once per login, and
     * loginResult is called when the login ends.
     */
    public interface LoginCallback {

        public void openMBIApp();

        public void loginResult(LoginResult result);

    }

    /**
     * Outcome of one login passed to loginResult, with no setters. Failures carry a null orderRef
     * and usually an empty header, while success carries empty texts and the order reference.
     */
    public static class LoginResult {

        final LoginService loginService;

        private boolean success = false;
        private String header = "";
        private String message = "";
        private String orderRef = "";

        private boolean deferredNavigation = false;

        public LoginResult(LoginService loginService, boolean success, String header, String message, String orderRef, boolean deferredNavigation) {
            this.loginService = loginService;
            this.success = success;
            this.header = header;
            this.message = message;
            this.orderRef = orderRef;
            this.deferredNavigation = deferredNavigation;
        }

        public String getHeader() {
            return header;
        }

        public String getMessage() {
            return message;
        }

        public String getOrderRef() {
            return orderRef;
        }

        public boolean isDeferredNavigation() {
            return deferredNavigation;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "LoginResult{" +
                    "success=" + success +
                    ", header='" + header + '\'' +
                    ", message='" + message + '\'' +
                    ", orderRef='" + orderRef + '\'' +
                    ", deferredNavigation=" + deferredNavigation +
                    '}';
        }
    }

}

/*
 * Abstract Android service base holding the REST endpoint that subclasses send requests to. It
 * also provides a helper that turns a Retrofit error into a localised message and a result code on
 * a RestServiceResultBase.
 */
package se.gov.melrolia.services;

import android.app.Service;
import android.util.Log;

import retrofit.RetrofitError;

import se.gov.melrolia.R;

public abstract class MMRestServiceBase extends Service {

    public static final String NO_AUTHENTICATION_CHALLENGES_FOUND = "No authentication challenges found";
    private static final boolean RELEASE = true;
    private static final String LOG_TAG = MMRestServiceBase.class.getName();

    /**
     * Protected so subclasses can read it when they build their REST adapter.
     * MBIAuthenticateRestService passes it to setEndpoint.
     */
    protected String endPoint = "https://melrolia.se/ez/minameddelanden_mobil/secure/rest";

    public MMRestServiceBase() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate, setting endpoint to: " + endPoint);
    }

    protected void parseErrorCodes(RetrofitError retrofitError, RestServiceResultBase result) {
        // The match is on the error's text. Any error whose string contains
        // NO_AUTHENTICATION_CHALLENGES_FOUND counts as an expired login, while a null error or any
        // other error becomes GENERAL_FAIL.
        if(retrofitError != null && retrofitError.toString().contains(NO_AUTHENTICATION_CHALLENGES_FOUND)) {
            result.setErrorMessage(getString(R.string.general_login_timeout_error));
            result.setResult(RestServiceResult.LOGIN_TIMEOUT);
        } else {
            result.setErrorMessage(getString(R.string.general_mm_error));
            result.setResult(RestServiceResult.GENERAL_FAIL);
        }

    }

    public enum RestServiceResult   {
        SUCCESS         ("SUCCESS"),
        LOGIN_TIMEOUT   ("LOGIN__TIMEOUT"),
        GENERAL_FAIL    ("GENERAL_FAIL");

        private final String key;

        RestServiceResult(String key) {
            this.key = key;
        }
    }

    /**
     * Inner, non-static class, so instances need an enclosing service. It starts as SUCCESS with
     * an empty message until parseErrorCodes overwrites both.
     */
    public class RestServiceResultBase {

        RestServiceResult result;
        String errorMessage;

        public RestServiceResultBase() {
            result = RestServiceResult.SUCCESS;
            errorMessage = "";
        }


        public String getErrorMessage() {
            return errorMessage;
        }

        public RestServiceResult getResult() {
            return result;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setResult(RestServiceResult result) {
            this.result = result;
        }
    }
}

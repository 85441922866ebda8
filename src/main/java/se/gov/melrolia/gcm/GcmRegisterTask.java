/*
 * Registers the device with GCM on a background thread and stores the returned id through
 * GcmUtils.storeRegistrationId. onPostExecute then hands a result message to the
 * onRegistrationResult hook on the main thread.
 */
package se.gov.melrolia.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask<Void, Void, String> {

    final Context context;

    GcmRegisterTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.d("GCMUtils", "Starting background registration");
        // An empty message means success; only an IOException replaces it, with "Error :" followed
        // by the exception text.
        String message = "";
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging
                    .getInstance(context);
            // This is a blocking network call, which is why it runs in doInBackground.
            String regid = gcm.register("YOUR_GCM_SENDER_ID");
            Log.d("GCMUtils", "Device registered with GCM, registration ID="
                    + regid);
            // Persist the regID - no need to register again.
            GcmUtils.storeRegistrationId(context, regid);
        } catch (IOException ex) {
            message = "Error :" + ex.getMessage();
        }
        return message;
    }

    /**
     * Hook for subclasses; receives the message from doInBackground.
     */
    protected void onRegistrationResult(String message) {
    }

    @Override
    protected void onPostExecute(String message) {
        onRegistrationResult(message);
    }

}

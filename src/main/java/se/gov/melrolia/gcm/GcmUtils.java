/*
 * Keeps the GCM registration id in the private "MelroLia" preferences, tagged with the app's
 * versionCode. An id saved under a different version is reported as absent. Callers treat the ""
 * returned by getRegistrationId as the signal to call register. register starts GcmRegisterTask,
 * which calls back into storeRegistrationId.
 */
package se.gov.melrolia.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GcmUtils {

    public static void register(Context context) {
        // The task ignores its parameters, so the three nulls only satisfy execute's varargs.
        new GcmRegisterTask(context).execute(null, null, null);
    }

    public static void storeRegistrationId(Context context, String regId) {
        SharedPreferences preferences = getPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCMUtils", "Saving regId on app version: " + appVersion);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, which is acceptable because it is reached from the task's
        // background thread.
        editor.commit();
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String registrationId = preferences.getString("registration_id", "");
        // Both a missing id and a stale one return "", so callers cannot tell the two cases apart.
        if (registrationId.isEmpty()) {
            Log.i("GCMUtils", "Registration not found.");
            return "";
        }
        // A registration id stored by another app version is not used
        int registeredVersion = preferences
                .getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCMUtils", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("MelroLia",
                Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            Log.d("GCMUtils", "getAppVersion context:" + context);
            String packageName = context.getPackageName();
            Log.d("GCMUtils", "getAppVersion packageName:" + packageName);
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);

            if (packageInfo == null) {
                Log.e("GCMUtils", "packageInfo was null!");
                // A null PackageInfo falls back to version 1 instead of failing.
                return 1;
            }
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so this case becomes an unchecked
            // exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}

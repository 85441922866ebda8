/*
 * Tests push registration and notifications. Signing in stores a registration id and the app
 * version in the MelroLia shared preferences and sends the id to the server. A GCM intent
 * delivered by hand becomes a status-bar notification unless the settings switch is off. deliver
 * runs the app's receiver, then runs the service it started, and returns notification 1 from the
 * notification manager.
 */
package se.gov.melrolia.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.ServerTest;
import se.gov.melrolia.accountlist.AccountListActivity;
import se.gov.melrolia.login.LoginActivity;
import se.gov.melrolia.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("MelroLia", Context.MODE_PRIVATE);

    /**
     * Delivers a GCM intent to the app's receiver, runs the service it starts and returns what
     * the status bar shows, or null.
     */
    private Notification deliver(String messageType) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("header", "Du har fått ny post");
        if (messageType != null) {
            push.putExtra("message_type", messageType);
        }
        // Clearing first guarantees that the next started service is the one this receiver starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new GcmBroadcastReceiver().onReceive(context, push);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The intent service is built with that intent and its handler runs synchronously, so any
        // notification exists when this line returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // Only id 1 is looked up; null means nothing was posted under that id.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void theRegistrationIdIsStoredPerVersionAndSentAtSignIn() throws Exception {
        Flow.submit(Flow.startLogin(), "198112189876");
        Flow.follow(AccountListActivity.class);
        String id = preferences.getString("registration_id", "");
        assertEquals(1, preferences.getInt("appVersion", 0));
        // The server receives the id asynchronously, so the test waits until the server state
        // lists it under the signed-in number.
        Flow.waitUntil("the device", () -> Flow.request(server, "GET", "/stub/state").contains("\"198112189876\": [\"" + id + "\"]"));

        // Setting the stored version to 0 makes it differ from the current 1. The next login start
        // must then register again and store 1.
        preferences.edit().putInt("appVersion", 0).commit();
        Flow.startLogin();
        Flow.waitUntil("a new registration", () -> !id.equals(preferences.getString("registration_id", id)));
        assertEquals(1, preferences.getInt("appVersion", 0));
    }

    @Test
    public void withoutPlayServicesTheirDialogShowsAndNothingIsRegistered() throws Exception {
        // Started directly, without Flow. Here the Play services dialog is expected and no
        // registration id is stored.
        Robolectric.setupActivity(LoginActivity.class);

        assertEquals("Google Play-tjänster", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(preferences.contains("registration_id"));
    }

    @Test
    public void aMessageGivesANotificationThatOpensLogin() throws Exception {
        Notification notification = deliver(null);

        assertEquals("Du har fått ny post", text(notification));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
        // The error and deleted types put the whole extras bundle into the text, so only the
        // prefix is checked.
        assertTrue(text(deliver("send_error")).startsWith("Send error: Bundle["));
        assertTrue(text(deliver("deleted_messages")).startsWith("Deleted messages on server: Bundle["));
    }

    @Test
    public void theSettingsSwitchTurnsNotificationsOff() throws Exception {
        Flow.startLogin().onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_settnings));
        SettingsActivity settings = Flow.follow(SettingsActivity.class).get();
        CheckBoxPreference notifications = (CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_NOTIFICATIONS);
        assertTrue(notifications.isChecked());

        // Position 0 is the notifications checkbox; clicking it unticks it.
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(notifications.isChecked());
        // With notifications off, the same delivery posts nothing.
        assertEquals(null, deliver(null));
    }
}

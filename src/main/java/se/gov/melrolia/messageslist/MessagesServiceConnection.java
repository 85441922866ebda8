/*
 * Bridges the asynchronous bind of MessagesRestService to MessagesListActivity. Once connected, it
 * writes the service into the activity's restService field and starts the first load.
 */
package se.gov.melrolia.messageslist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import se.gov.melrolia.services.MessagesRestService.RestBinder;

/**
 * Hands the bound MessagesRestService to the activity and starts the first load.
 */
class MessagesServiceConnection implements ServiceConnection {

    final MessagesListActivity activity;

    MessagesServiceConnection(MessagesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because the service's onBind returns its own RestBinder, which gives
        // direct access within the app's process.
        activity.restService = ((RestBinder) service).getService();
        activity.loadMessages();
    }

    /**
     * Does nothing, so restService keeps the last service it was given.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}

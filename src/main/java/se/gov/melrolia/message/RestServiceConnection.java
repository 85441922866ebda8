package se.gov.melrolia.message;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.services.MessagesRestService;

class RestServiceConnection implements ServiceConnection {

    final MessageActivity activity;

    RestServiceConnection(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d("MessageActivity", "Service connected");
        // Bound to MessagesRestService, cast the IBinder to get the service
        MessagesRestService.RestBinder binder = (MessagesRestService.RestBinder) service;
        activity.restService = binder.getService();
        Log.d("MessageActivity", "Calling getMessage");
        activity.restService.getMessage(BaseActivity.getInitialUser(), MessageActivity.messageId, activity);
    }


    @Override
    public void onServiceDisconnected(ComponentName className) {
    }




}

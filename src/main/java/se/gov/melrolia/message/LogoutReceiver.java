package se.gov.melrolia.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import se.gov.melrolia.logout.LogoutDialogFragment;

class LogoutReceiver extends BroadcastReceiver {

    final MessageActivity activity;

    LogoutReceiver(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MessageActivity", "onRecieve");
        LogoutDialogFragment newDlgFragment = new LogoutDialogFragment();
        newDlgFragment.show(activity.getFragmentManager(), "some identifying text");
    }
}

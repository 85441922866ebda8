/*
 * Receives the binding to the messages REST service and hands the service to the owning activity.
 * For a message with exactly one attachment it starts the download at once, so there is no list
 * choice to wait for.
 */
package se.gov.melrolia.attachmentslist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.services.MessagesRestService.RestBinder;
import se.gov.melrolia.util.DialogUtils;

class AttachmentServiceConnection implements ServiceConnection {

    final AttachmentsListActivity activity;

    AttachmentServiceConnection(AttachmentsListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("AttachmentsListActivity","Service connected");
        RestBinder binder = (RestBinder) service;
        activity.restService = binder.getService();
        // A single attachment shows no list to pick from, so the request goes out here, and
        // getAttachmentResult then closes the activity.
        if(activity.attachments.size()==1){
            DialogUtils.showProgress(true, activity.getApplicationContext(), activity.progressStatusView, activity.attachmentListLayout);
            activity.selectedAttachmentId = activity.attachments.get(0).getId();
            activity.restService.getAttachment(BaseActivity.getInitialUser(), activity.selectedAttachmentId, activity);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}

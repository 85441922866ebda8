package se.gov.melrolia.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import se.gov.melrolia.attachmentslist.AttachmentsListActivity;

class AttachmentsClickListener implements View.OnClickListener {

    final MessageActivity activity;

    AttachmentsClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AttachmentsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("attachments", MessageActivity.lastResult.getMessage().getAttachments());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}

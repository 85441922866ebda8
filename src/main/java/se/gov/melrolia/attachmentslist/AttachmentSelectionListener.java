package se.gov.melrolia.attachmentslist;

/**
 * A callback interface that all activities containing this fragment must
 * implement. This mechanism allows activities to be notified of item
 * selections.
 */
public interface AttachmentSelectionListener {
    /**
     * Callback for when an item has been selected.
     */
    public void onAttachmentSelected(String attachmentId);
}

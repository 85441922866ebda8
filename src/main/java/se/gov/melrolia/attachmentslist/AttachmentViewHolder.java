/*
 * Caches a row's name, size and icon views; AttachmentsAdapter stores it as the row's tag.
 */
package se.gov.melrolia.attachmentslist;

import android.widget.ImageView;
import android.widget.TextView;

class AttachmentViewHolder {
	TextView fileNameView;
	TextView fileSizeView;
	ImageView iconView;
}

package se.gov.melrolia.attachmentslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import se.gov.melrolia.R;
import se.gov.melrolia.services.MessagesRestService.Attachment;

/**
 * Adapter class that is used to render attachments
 * in message details view
 */
public class AttachmentsAdapter extends ArrayAdapter<Attachment> {
	
	private LayoutInflater inflater;
	
	public AttachmentsAdapter(Context context,
			ArrayList<Attachment> attachments) {
		super(context, R.layout.attachments_list_item, attachments);
		inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView; // View used for recycling
		AttachmentViewHolder holder; // The views inside each row of list
		
		if(rowView==null){
			rowView = inflater.inflate(R.layout.attachments_list_item, parent, false);
			holder = new AttachmentViewHolder();
			
			// Get references to the different views..
			holder.fileNameView = (TextView) rowView.findViewById(R.id.file_name_textview);
			holder.fileSizeView = (TextView) rowView.findViewById(R.id.file_size_textview);
			holder.iconView = (ImageView) rowView.findViewById(R.id.attachment_imageview);
			
			rowView.setTag(holder); // This will get the holder when used for recycling later
		}else{
			holder = (AttachmentViewHolder) rowView.getTag();
		}
		
		// Set data to the different fields
		Attachment attachment = getItem(position);
		String contentType = attachment.getContentType();
		// Content type may be null; anything other than PDF or calendar gets the generic document
		// icon.
		if(contentType!=null && contentType.equals("application/pdf")) {
			holder.iconView.setImageResource(R.drawable.ic_pdf);
		}
		else if(contentType!=null && contentType.equals("text/calendar")) {
			holder.iconView.setImageResource(R.drawable.ic_calendar);
		}
		else {
			holder.iconView.setImageResource(R.drawable.ic_document);
		}
		holder.fileNameView.setText(attachment.getFileName());
		holder.fileSizeView.setText(attachment.getSizeInKb() + " kB");
		
		return rowView;
	}
}

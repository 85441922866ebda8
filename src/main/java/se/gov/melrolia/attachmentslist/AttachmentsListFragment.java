/*
 * Lists the hosting activity's attachments and reports taps back to it by attachment id. onAttach
 * requires the activity to implement AttachmentSelectionListener. onCreate, which runs after it,
 * casts the activity to AttachmentsListActivity to read the list for the adapter. The checked row
 * is saved across recreation and restored once the view exists.
 */
package se.gov.melrolia.attachmentslist;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import se.gov.melrolia.services.MessagesRestService.Attachment;

public class AttachmentsListFragment extends ListFragment {
	
	private AttachmentSelectionListener selectionListener;

	/**
	 * INVALID_POSITION means no row is checked, and then onSaveInstanceState saves nothing.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;

	private AttachmentsAdapter attachmentsAdapter;
	
    public void setActivatedPosition(int position) {
    	// Passing INVALID_POSITION unchecks the previously activated row instead of checking one.
    	if (position == ListView.INVALID_POSITION) {
    		getListView().setItemChecked(activatedPosition, false);
		} else {
		    getListView().setItemChecked(position, true);
		}

        activatedPosition = position;		
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Show the list
        setListShown(true);
    }

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure activity implements the contract
        if (activity instanceof AttachmentSelectionListener) {
            selectionListener = (AttachmentSelectionListener)activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AttachmentsListFragment", "onCreate");
		super.onCreate(savedInstanceState);
		attachmentsAdapter = new AttachmentsAdapter(getActivity().getApplicationContext(), ((AttachmentsListActivity)getActivity()).getAttachments());
        setListAdapter(attachmentsAdapter);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		// Trigger listeners
		if(attachmentsAdapter.getItem(position) instanceof Attachment) {
			// The listener is the activity, so this reaches
			// AttachmentsListActivity.onAttachmentSelected, which starts the download.
			selectionListener.onAttachmentSelected(attachmentsAdapter.getItem(position).getId());
		}
	}    

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (activatedPosition != ListView.INVALID_POSITION) {
	        // Serialize and persist the activated item position.
	        outState.putInt("activated_position", activatedPosition);
	    }
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    // Restored here rather than in onCreate because getListView needs the view to exist.
	    if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
	        setActivatedPosition(savedInstanceState.getInt("activated_position"));
	    }
	}
}

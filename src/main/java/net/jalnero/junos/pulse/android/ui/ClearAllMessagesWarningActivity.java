/*
 * Either clears every stored message or deletes a single one, depending on the mode extra. Mode 1
 * shows the warning text and a do-not-ask-again checkbox; any other value shows a confirmation for
 * the message whose id arrives in MESSAGE_DB_ID_EXTRA. The OK and cancel buttons carry integer
 * tags 1 and 2, which onClick reads back to tell them apart. After either button's action the
 * screen finishes.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.message.MessageStore;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class ClearAllMessagesWarningActivity extends Activity implements View.OnClickListener {
	
	private static final int MODE_CLEAR_ALL = 1;
	private static final int MODE_CONFIRM = 2;
	
	/**
	 * Only MODE_CLEAR_ALL is tested for, so every other value behaves as confirm mode.
	 */
	private int mode;
	private int messageDbId;
	
	private void setupViews() {

    	CheckBox doNotAskAgainCb = (CheckBox) findViewById(R.id.checkBox1);
    	TextView messageTv = (TextView)(findViewById(R.id.warning_message_id));
    	
    	if (mode == MODE_CLEAR_ALL){
    		// show "do not ask again" checkbox
    		doNotAskAgainCb.setVisibility(View.VISIBLE);
    		// set appropriate titlebar
    		setTitle(R.string.warning_title);
    		// set appropriate message
    		messageTv.setText(R.string.warning_message);
    	}else{
    		doNotAskAgainCb.setVisibility(View.GONE);
    		// set appropriate titlebar
    		setTitle(R.string.confirmation_title);
    		// set appropriate message
    		messageTv.setText(R.string.confirmation_message);
    	}
    	
    	// tag 1: OK button
    	Button doneButton = (Button)(findViewById(R.id.ok_btn));
    	// Tags the OK button 1 and cancel 2 so the shared onClick can branch on them, and hides
    	// the checkbox outside clear-all mode.
    	doneButton.setTag(1);
    	doneButton.setOnClickListener(this);	
    	
    	// tag 2: cancel button
    	Button cancelButton = (Button)(findViewById(R.id.cancel_btn));
    	cancelButton.setTag(2);
    	cancelButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View view) {

		// Both buttons carry Integer tags, so this unboxes to 1 for OK or 2 for cancel.
		int which = (Integer)view.getTag();
		
		switch(which){

			case 1:
				
				// The checkbox is read only at click time and only in clear-all mode. When it is
				// ticked, PreferenceStore.clearIamClearWarning is called before
				// MessageStore.clearAll.
				if (mode == MODE_CLEAR_ALL){
					CheckBox doNotAskAgainCb = (CheckBox) findViewById(R.id.checkBox1);
					if (doNotAskAgainCb.isChecked()) PreferenceStore.clearIamClearWarning();
	        	    
					MessageStore.clearAll(this);
				}else
					MessageStore.deleteMessage(this, messageDbId);
				finish();
				break;

			case 2:
				finish();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing mode extra falls back to MODE_CONFIRM, so deleting a single message is the
		// default.
		mode = getIntent().getIntExtra("mode", MODE_CONFIRM);
		// When the extra is missing, confirm mode passes -1 to MessageStore.deleteMessage.
		messageDbId = getIntent().getIntExtra(IAMHistoryActivity.MESSAGE_DB_ID_EXTRA, -1);
		
		setContentView(R.layout.dialog_clear_all_infolist);
		// Stretches the dialog window to full width while its height wraps the content.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
    	CheckBox doNotAskAgainCb = (CheckBox) findViewById(R.id.checkBox1);
    	TextView messageTv = (TextView)(findViewById(R.id.warning_message_id));
    	
    	if (mode == MODE_CLEAR_ALL){
    		// show "do not ask again" checkbox
    		doNotAskAgainCb.setVisibility(View.VISIBLE);
    		// set appropriate titlebar
    		setTitle(R.string.warning_title);
    		// set appropriate message
    		messageTv.setText(R.string.warning_message);
    	}else{
    		doNotAskAgainCb.setVisibility(View.GONE);
    		// set appropriate titlebar
    		setTitle(R.string.confirmation_title);
    		// set appropriate message
    		messageTv.setText(R.string.confirmation_message);
    	}
    	
    	Button doneButton = (Button)(findViewById(R.id.ok_btn));
    	doneButton.setTag(1);
    	doneButton.setOnClickListener(this);	
    	
    	Button cancelButton = (Button)(findViewById(R.id.cancel_btn));
    	cancelButton.setTag(2);
    	cancelButton.setOnClickListener(this);
		
	}
	
}

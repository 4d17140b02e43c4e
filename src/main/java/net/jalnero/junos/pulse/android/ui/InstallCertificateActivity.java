/*
 * Screen for choosing a certificate file that wires its install, cancel and browse buttons to
 * listener classes given this activity. onActivityResult takes back results from activities
 * started for a result and ignores any result that is not RESULT_OK. Request code 0x03 fills the
 * file name field from the "file_name" extra, and REQUEST_FINISH closes this screen.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

public class InstallCertificateActivity extends Activity {
	Context context;
	EditText fileNameField;
	private Button cancelButton;
	private Button installButton;
	private Button browseButton;
	String certFileName;
	/**
	 * Request code matched in onActivityResult, where an OK result finishes this activity.
	 */
	static final int REQUEST_FINISH = 0x102938;

	private void initViews() {
		// Window Title
		TextView textTitle = (TextView) findViewById(R.id.titleLabel);
		textTitle.setText(getString(R.string.ui_selectcerticates_title));

		fileNameField = (EditText) findViewById(R.id.filename_content);
		installButton = (Button) findViewById(R.id.install_btn);
		installButton.setText(R.string.ui_Install);
		installButton.setOnClickListener(new InstallClickListener(this));

		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setText(R.string.ui_cancelButtonText);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		browseButton = (Button) findViewById(R.id.browse_btn);
		browseButton.setOnClickListener(new BrowseClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
		    switch (requestCode) {
		    
		    case 0x03: 
			    // The extra is trimmed before it is put into the same field that initViews stored
			    // as fileNameField.
			    String filePath = data.getStringExtra("file_name").trim();
			    ((EditText) findViewById(R.id.filename_content))
			    .setText(filePath);
			    break;
			    
		    case REQUEST_FINISH:
		    	finish();
		    	break;
		    }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_certificate);
		initViews();
	}
}

/*
 * Lets the user add an authentication token in one of three modes chosen by radio buttons: typed
 * serial and secret, a pasted token string, or a token file picked through the browse button.
 * bindViews wires the widgets to listener objects, updateFieldVisibility relabels and clears the
 * two shared input fields when the mode changes, and performImport sends the inputs to the shared
 * TokenManager. On success it sets a display name and returns it to the caller as the activity
 * result. onCreate also copies a bundled token file from the assets into private app storage once.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.token.core.exception.TokenException;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;

public class RSAImportTokenActivity extends Activity {
	final String logTag = getClass().getName();
	/**
	 * Used both as the asset name and as the file name inside the app's private files directory.
	 */
	private static final String tokenFileName = "sampleuser_000119076712.sdtid";
	private static final String appDataDir = "/data/data/net.jalnero.junos.pulse.android/";

	/**
	 * Holds this activity once onCreate runs; performImport casts it back to finish with a result.
	 */
	Context context;
	TokenManager tokenManager;
	RadioButton radioManualEntry, radioImportFile;
	private RadioButton radioDefault;
	EditText tokenNameInput, serialInput, secretInput;
	CheckBox checkBoxOption;
	Button buttonBrowse;
	private Handler handler = new Handler();

	/**
	 * One listener instance is shared by all three mode radio buttons.
	 */
	View.OnClickListener radioClickListener = new RadioClickListener(this);

	/**
	 * Gets the important views from the layout and adds listeners.
	 */
	private void bindViews() {
		// Every view is looked up again from the layout on each call, so this must run after
		// setContentView.
		radioManualEntry = (RadioButton) findViewById(R.id.radioManualEntry);
		radioManualEntry.setOnClickListener(radioClickListener);

		checkBoxOption = (CheckBox) findViewById(R.id.checkDecryptAes);

		radioImportFile = (RadioButton) findViewById(R.id.radioImportFile);
		radioImportFile.setOnClickListener(radioClickListener);
		radioDefault = (RadioButton) findViewById(R.id.radioDefaultToken);
		radioDefault.setOnClickListener(radioClickListener);
		tokenNameInput = (EditText) findViewById(R.id.editTokenName);
		serialInput = (EditText) findViewById(R.id.editSerialNumber);
		secretInput = (EditText) findViewById(R.id.editSecret);
		tokenNameInput.setHint(R.string.token_import_nameHint);
		serialInput.setHint(R.string.token_import_serialHint);
		secretInput.setHint(R.string.token_import_secretHint);
		buttonBrowse = (Button) findViewById(R.id.buttonBrowse);

		final Button importButton = (Button) findViewById(R.id.buttonImport);
		// The import button starts disabled; the serial field's watcher is given this button.
		importButton.setEnabled(false);
		importButton.setOnClickListener(new ImportButtonListener(this));

		serialInput.addTextChangedListener(new SerialTextWatcher(this, importButton));

		buttonBrowse.setOnClickListener(new BrowseButtonListener(this));

		final CheckBox passwordCheckBox = (CheckBox) findViewById(R.id.checkShowPassword);
		final PasswordTransformationNone passwordToggler = new PasswordTransformationNone(this);
		final PasswordTransformationMethod passwordTransformationMethod = PasswordTransformationMethod.getInstance();
		// The listener gets both the plain and the masked transformation so it can switch the
		// secret field between them.
		passwordCheckBox.setOnClickListener(new PasswordCheckListener(this, passwordCheckBox, passwordToggler, passwordTransformationMethod));
	}

	/**
	 * Initiates an import. Should work regardless of which options are
	 * selected.
	 */
	void performImport() {
		String serial = null;
		// The mode is read from the radios, not stored; if no radio is checked, the final else
		// branch imports as a file.
		if (radioManualEntry.isChecked()) {
			final String serialInputText = serialInput.getText().toString().trim();
			final String secretInputText = secretInput.getText().toString().trim();
			final boolean decryptSeed = checkBoxOption.isChecked();
			serial = tokenManager.importToken(serialInputText, secretInputText, decryptSeed);
		} else if (radioImportFile.isChecked()) {
			final String serialInputText = serialInput.getText().toString().trim();
			// Pasted token strings must be exactly 81 characters after trimming; otherwise the
			// error is posted with runOnUiThread and nothing is imported.
			if (serialInputText.length() != 81) {
				FileLogger.debug(getString(R.string.token_import_badlength));
				runOnUiThread(new InvalidLengthRunnable(this));
				return;
			}
			final String secretInputText = secretInput.getText().toString().trim();
			serial = tokenManager.importTokenString(serialInputText, secretInputText);
		} else {
			final String serialInputText = serialInput.getText().toString().trim();
			final String secretInputText = secretInput.getText().toString().trim();
			// In file mode the serial field holds the file name that onActivityResult filled in.
			serial = tokenManager.importTokenFile(serialInputText, secretInputText);
		}
		// A non-null serial means success. The name is then resolved: a typed name that
		// TokenManager accepts is used; an empty name, or one it rejects, falls back to the serial
		// and then to the token's stored name.
		if (serial != null) {
			final Intent result = new Intent();
			String tokenNameInputText = tokenNameInput.getText().toString().trim();
			FileLogger.debug("import succeeded.");
			if (!TextUtils.isEmpty(tokenNameInputText)) {
				FileLogger.debug("use user defined token name" + tokenNameInputText);
				if (!tokenManager.setTokenName(serial, tokenNameInputText)) {
					FileLogger.debug("failed to set token name. use serail number instead.");
					tokenNameInputText = serial;
				}
			} else {
				FileLogger.debug("no user defined token name.");
				tokenNameInputText = serial;
			}
			// Without a usable user defined name, the token's own name is used
			if (tokenNameInputText.equals(serial)) {
				tokenNameInputText = tokenManager.getTokenName(serial);
				FileLogger.debug("use admin defined token name" + tokenNameInputText);
			}
			// RSASecurIDActivity reads this key in its onActivityResult and looks the token up by
			// this value.
			result.putExtra("auth_rsa_token_name", tokenNameInputText);
			((RSAImportTokenActivity) context).setResult(RESULT_OK, result);
			((RSAImportTokenActivity) context).finish();
		} else {
			FileLogger.debug("import failed");
			// Failure keeps the activity open so the user can correct the inputs.
			runOnUiThread(new ImportFailedRunnable(this));
		}

	}

	/**
	 * Updates the visible views according to which radio button is selected.
	 */
	void updateFieldVisibility() {
		final TextView serialLabel = (TextView) findViewById(R.id.textSerialNumber);
		final TextView secretLabel = (TextView) findViewById(R.id.textToken);
		// Both fields are cleared on every mode switch, so text typed for one mode is never
		// submitted in another.
		serialInput.setText("");
		secretInput.setText("");
		if (radioImportFile.isChecked()) {
			serialLabel.setText(R.string.token_import_serialLabel0);
			serialInput.setHint(R.string.token_import_serialHint);
			serialInput.setEnabled(true);
			secretLabel.setText(R.string.token_import_secretLabel0);
			secretInput.setHint(R.string.token_import_secretHint);
			secretInput.setVisibility(View.VISIBLE);
			secretInput.setEnabled(true);
			buttonBrowse.setVisibility(View.GONE);
			checkBoxOption.setVisibility(View.INVISIBLE);
		} else if (radioManualEntry.isChecked()) {
			serialLabel.setText(R.string.token_import_serialLabel2);
			serialInput.setHint(R.string.token_import_serialHint2);
			serialInput.setEnabled(true);
			secretLabel.setText(R.string.token_import_secretLabel2);
			secretInput.setHint(R.string.token_import_secretHint2);
			secretInput.setVisibility(View.VISIBLE);
			secretInput.setEnabled(true);
			buttonBrowse.setVisibility(View.GONE);
			checkBoxOption.setVisibility(View.VISIBLE);
		} else {
			// The remaining case is the default token file mode, the only one that shows the
			// browse button.
			serialLabel.setText(R.string.token_import_serialLabel1);
			serialInput.setHint(R.string.token_import_serialHint1);
			secretLabel.setText(R.string.token_import_secretLabel0);
			secretInput.setHint(R.string.token_import_secretHint0);
			secretInput.setVisibility(View.VISIBLE);
			buttonBrowse.setVisibility(View.VISIBLE);
			checkBoxOption.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Copies the token file from the app's assets into the token file directory
	 * if the token file does not already exist.
	 * 
	 * @throws IOException
	 */
	private void copyTokenFileFromAssets() throws IOException {
		// The copy goes into the app's private files directory; an existing file is left
		// untouched, so the copy happens at most once per install unless the file is removed.
		final File tokenFile = context.getFileStreamPath(tokenFileName);
		if (tokenFile == null || tokenFile.exists()) {
			return;
		} else {
			// The asset stream is opened outside the try, so if opening fails there is no stream
			// to close.
			final InputStream in = context.getAssets().open(tokenFileName);
			OutputStream out = null;
			boolean copied = false;
			try {
				out = new FileOutputStream(tokenFile);
				final byte[] buffer = new byte[1024];
				int read;
				// Copies 1024 bytes at a time until read returns -1 at the end of the stream.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				out.flush();
				out.close();
				copied = true;
			} finally {
				// If any write fails, the partly written file is deleted so the next start tries
				// the copy again instead of seeing a truncated file.
				if (!copied) {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							// already failing
						}
					}
					tokenFile.delete();
				}
				// The asset stream is closed on both the success path and the failure path.
				in.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			final String fileNameString = intent.getStringExtra("file_name").trim();
			switch (requestCode) {
			// Only request code 2 is handled; its returned file name goes into the serial field
			// for file mode.
			case 2:
				serialInput.setText(fileNameString);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_import);
		final TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(getString(R.string.token_import_label));
		// Must be set before copyTokenFileFromAssets, which reads it.
		context = this;
		try {
			tokenManager = TokenManager.getInstance(this);
		} catch (TokenException e) {
			this.finish();
		}
		bindViews();
		try {
			// A failed copy is ignored; the activity stays usable for the other import modes.
			copyTokenFileFromAssets();
		} catch (IOException e) {
			// just don't copy
		}
	}

}

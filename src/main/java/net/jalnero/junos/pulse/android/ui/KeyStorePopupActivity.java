/*
 * Popup that reads an alias and a URL from its launching intent and closes at once when the alias
 * is empty. Otherwise it shows the title, message and icon from its extras with a single button.
 * As a KeyChainAliasCallback, its alias method hands the chosen value back under "aliasSelected"
 * and finishes. The layout and default icon ids come from PopupBaseActivity overrides.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChainAliasCallback;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;

/** Popup dialog that returns the KeyChain alias picked by the user.
 */
public class KeyStorePopupActivity extends PopupBaseActivity implements KeyChainAliasCallback{

	/**
	 * Title string.
	 */
	public static final String EXTRA_TITLE = "title";

	/**
	 * Message string.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Icon resource ID.
	 */
	public static final String EXTRA_ICON = "icon";

	/**
	 * Both are filled in onCreate from the "aliasNameAIDL" and "url" extras, but only aliasName
	 * decides whether the popup is shown.
	 */
	String aliasName = null;
	String url = null;

    private View.OnClickListener buttonListener = new GenericPopupClickListener(this);
    private static final int buttonTagValue = 1;


	/**
	 * The result is always RESULT_OK, even when aliasSelected is null, so callers must inspect the
	 * extra itself.
	 */
	@Override
	public void alias(String aliasSelected) {		
		// put the aliasName in the intent and return the intent
		FileLogger.debug("KeyChain callback aliasSelected=" + aliasSelected);

        Intent selectedAliasIntent= new Intent();
        selectedAliasIntent.putExtra("aliasSelected", aliasSelected);
		setResult(RESULT_OK, selectedAliasIntent);
		finish();
	}

	private void populateViews(){
		Button button = (Button) findViewById(R.id.button1);
		button.setTag(buttonTagValue);
        button.setOnClickListener(buttonListener);

		setTitle(getIntent().getStringExtra(EXTRA_TITLE));

		final String msg = getIntent().getStringExtra(EXTRA_MESSAGE);
		if (msg != null) {
			TextView textView = (TextView) findViewById(R.id.message);
			textView.setText(msg);
		}
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.popup_activity_view;
	}

	@Override
	protected final int getIconResId() {
		return R.drawable.ic_dialog_info;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aliasName = getIntent().getStringExtra("aliasNameAIDL");
		url = getIntent().getStringExtra("url");
		
		// A missing or empty alias ends the activity before any view is populated, and no result
		// is set here.
		if (TextUtils.isEmpty(aliasName)) {
			finish();
		} else {
			//show the popup
			final int icon = getIntent().getIntExtra(EXTRA_ICON, R.drawable.ic_dialog_info);
			setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, icon);

			populateViews();
		}
	}
}

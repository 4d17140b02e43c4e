/*
 * Popup screen that shows a title and a message passed as intent extras, plus a left icon taken
 * from the "icon" extra or from the default alert icon. The OK button gets a tag and the shared
 * GenericPopupClickListener, while the layout and icon ids come from the overridden base-class
 * hooks.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

public class GenericPopupActivity extends PopupBaseActivity {

	private static String EXTRA_MESSAGE = "message";
	private static String EXTRA_TITLE = "title";
	private static String EXTRA_ICON = "icon";

	/**
	 * Tag value stored on the OK button; the shared click listener receives the clicked view and
	 * can read it.
	 */
	private static final int OK_TAG = 1;

	private View.OnClickListener clickListener = new GenericPopupClickListener(
			this);

	private void bindViews() {
		Button ok = (Button) findViewById(R.id.ok_button);
		ok.setTag(OK_TAG);
		ok.setOnClickListener(clickListener);

		setTitle(getIntent().getStringExtra(EXTRA_TITLE));

		String message = getIntent().getStringExtra(EXTRA_MESSAGE);
		if (message != null) {
			((TextView) findViewById(R.id.reason)).setText(message);
		}
	}

	@Override
	protected final int getLayoutResId() {
		
		return R.layout.generic_popup;
	}

	@Override
	protected final int getIconResId() {
		return R.drawable.alert_icon_popup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An "icon" extra overrides the default icon from getIconResId.
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, getIntent()
				.getIntExtra(EXTRA_ICON, getIconResId()));

		Button ok;

		ok = (Button) findViewById(R.id.ok_button);
		ok.setTag(OK_TAG);
		ok.setOnClickListener(clickListener);

		// Set title and message.
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		setTitle(title);

		String message = getIntent().getStringExtra(EXTRA_MESSAGE);

		// Without a message extra, the reason view keeps the text from its layout.
		if (message != null) {
			TextView reason = (TextView) findViewById(R.id.reason);
			reason.setText(message);
		}
	}
}

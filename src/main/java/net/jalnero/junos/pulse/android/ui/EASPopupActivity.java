/*
 * Shows a prompt built around an email address passed in the launching intent, with a positive and
 * a negative button. onCreate reads the email extra and tags the buttons 0 and 1. Both buttons
 * share one EmailLaunchClickListener, which can tell them apart by tag. The caption is then
 * formatted from the application name and the address, and emailField keeps a reference to the
 * email input view.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

public class EASPopupActivity extends PopupBaseActivity
{
	EditText emailField;
	private String email;
	private static final int actionPositive = 0;
	private static final int actionNegative = 1;
	/**
	 * One listener instance, built with this activity, serves both buttons.
	 */
	private View.OnClickListener clickListener = new EmailLaunchClickListener(this);

	/**
	 * Does the same wiring as the body of onCreate. It formats the caption from email, so that
	 * field must be set first.
	 */
	private void initControls ()
	{
        Button positive, negative;
        positive = (Button)findViewById(R.id.eas_on_positive);
		positive.setTag(actionPositive);
		positive.setOnClickListener(clickListener);
		negative = (Button)findViewById(R.id.eas_on_negative);
		negative.setTag(actionNegative);
		negative.setOnClickListener(clickListener);
		
		TextView text = (TextView)findViewById(R.id.eas_on);
		text.setText(getString(R.string.eas_on_caption,
                getString(R.string.application_name),
                email));
		
		emailField = (EditText)findViewById(R.id.eas_on_email);
	}
	
	@Override
	protected final int getLayoutResId()
	{
		return R.layout.eas_popup;
	}
	
	@Override
	protected final int getIconResId()
	{
		return R.drawable.ic_popup_eas;
	}
	
	@Override
	public void onCreate (Bundle state)
	{
		super.onCreate(state);
		
		// Expects the launching intent to carry extras with an email string. It is read before the
		// caption below formats it.
		email = this.getIntent().getExtras().getString("email");
		
        Button positive, negative;
        positive = (Button)findViewById(R.id.eas_on_positive);
		positive.setTag(actionPositive);
		positive.setOnClickListener(clickListener);
		negative = (Button)findViewById(R.id.eas_on_negative);
		negative.setTag(actionNegative);
		negative.setOnClickListener(clickListener);
		
		TextView text = (TextView)findViewById(R.id.eas_on);
		// The caption placeholders take the application name and then the email.
		text.setText(getString(R.string.eas_on_caption,
                getString(R.string.application_name),
                email));
		
		emailField = (EditText)findViewById(R.id.eas_on_email);
    }	
}

package net.jalnero.junos.pulse.android.ui;

import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.CheckBox;
import android.view.View;

/**
 * The "show" checkbox decides whether the secret field is masked.
 */
final class PasswordCheckListener implements View.OnClickListener {

	private RSAImportTokenActivity activity;
	private CheckBox checkBox;
	private TransformationMethod shownMethod;
	private PasswordTransformationMethod hiddenMethod;

	PasswordCheckListener(RSAImportTokenActivity activity, CheckBox checkBox, TransformationMethod shownMethod, PasswordTransformationMethod hiddenMethod) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.shownMethod = shownMethod;
		this.hiddenMethod = hiddenMethod;
	}

	public final void onClick(View view) {
		if (checkBox.isChecked()) {
			activity.secretInput.setTransformationMethod(shownMethod);
		} else {
			activity.secretInput.setTransformationMethod(hiddenMethod);
		}
	}
}

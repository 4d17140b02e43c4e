/*
 * Click listener that switches the register screen's email and confirm-email fields between two
 * given transformation methods, following the show-password check box.
 */
package net.jalnero.junos.pulse.android.ui;

import android.text.method.TransformationMethod;
import android.view.View;

final class PasswordVisibilityToggleListener implements View.OnClickListener {

	private SecurityRegisterActivity activity;
	private TransformationMethod shownMethod;
	private TransformationMethod hiddenMethod;

	PasswordVisibilityToggleListener(SecurityRegisterActivity activity, TransformationMethod shownMethod, TransformationMethod hiddenMethod) {
		this.activity = activity;
		this.shownMethod = shownMethod;
		this.hiddenMethod = hiddenMethod;
	}

	public final void onClick(View view) {
		// The check box is read at click time, so both fields always get the same method: checked
		// gives shownMethod, unchecked gives hiddenMethod.
		if (activity.showPasswordCheckBox.isChecked()) {
			activity.emailField.setTransformationMethod(shownMethod);
			activity.confirmEmailField.setTransformationMethod(shownMethod);
		} else {
			activity.emailField.setTransformationMethod(hiddenMethod);
			activity.confirmEmailField.setTransformationMethod(hiddenMethod);
		}
	}
}

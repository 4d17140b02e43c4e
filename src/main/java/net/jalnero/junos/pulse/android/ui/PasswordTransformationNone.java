/*
 * Transformation method that returns text exactly as typed, so a field that uses it shows its
 * content in clear.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

final class PasswordTransformationNone implements TransformationMethod {

	private Activity activity;

	PasswordTransformationNone(Activity activity) {
		this.activity = activity;
	}

	public final CharSequence getTransformation(CharSequence source, View view) {
		return source;
	}

	/**
	 * Focus changes need no work, because the returned text never depends on focus.
	 */
	public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
	}
}

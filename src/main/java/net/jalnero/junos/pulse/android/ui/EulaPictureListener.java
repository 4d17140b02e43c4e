/*
 * Web view picture listener for the EULA screen that makes the progress layout visible each time
 * the web view produces a new picture.
 */
package net.jalnero.junos.pulse.android.ui;

import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

import net.jalnero.junos.pulse.android.R;

final class EulaPictureListener implements WebView.PictureListener {
	private EulaActivity activity;

	EulaPictureListener(EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onNewPicture(WebView view, Picture picture){
		View progressLyt = activity.findViewById(R.id.eulaWebProgressLiner);
		progressLyt.setVisibility(View.VISIBLE);
	}  
}

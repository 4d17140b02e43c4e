/*
 * Dialog for an SSL error: pressing back cancels the pending WebView SSL request, dismisses the
 * dialog and finishes the activity.
 */
package net.jalnero.junos.pulse.android.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.SslErrorHandler;

final class SslErrorDialog extends Dialog {
    private Context activity;
    private SslErrorHandler sslHandler;

    /**
     * The third context must be an Activity, because it is cast to one in order to finish it.
     */
    SslErrorDialog(Context context, SslErrorHandler sslErrorHandler, Context cont) {
        super(context);
        sslHandler = sslErrorHandler;
        activity = cont;
    }

    @Override
    public final void onBackPressed() {
        sslHandler.cancel();
        dismiss();
        ((Activity) activity).finish();
    }
}

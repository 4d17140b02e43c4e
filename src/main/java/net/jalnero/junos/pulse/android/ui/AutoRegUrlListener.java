/*
 * Dialog click handler that logs the URL captured at construction and starts auto-registration
 * with it. The URL is passed on unchanged, even when it is null or empty.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

import net.jalnero.junos.pulse.android.core.FileLogger;

final class AutoRegUrlListener implements DialogInterface.OnClickListener {
    private AutoRegActivity activity;
    private String url;

    AutoRegUrlListener(AutoRegActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        FileLogger.infoLog("Setting autoreg URL to " + url);
        this.activity.startAutoRegistration(url);
    }
}

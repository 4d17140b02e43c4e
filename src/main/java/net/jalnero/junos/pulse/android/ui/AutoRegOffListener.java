/*
 * Dialog click handler that turns auto-registration off. It clears the stored auto-registration
 * URL and stores the URL captured at construction as the endpoint address, or null when that URL
 * is null or empty. It then sends the activity back to the manual registration screen.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class AutoRegOffListener implements DialogInterface.OnClickListener {
    private AutoRegActivity activity;
    private String url;


    AutoRegOffListener(AutoRegActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        FileLogger.infoLog("Turning off autoreg");
        PreferenceStore.setAutoRegistrationUrl("");

        // An empty string is treated like null, so null is stored rather than a blank address.
        if (url == null || url.length() == 0) {
            FileLogger.infoLog("resetting endpoint url to its default value");
            PreferenceStore.setIpAddress(null);
        }
        else {
            FileLogger.infoLog("setting endpoint url to " + url);
            PreferenceStore.setIpAddress(url);
        }

        this.activity.openRegistrationScreen();
    }

}

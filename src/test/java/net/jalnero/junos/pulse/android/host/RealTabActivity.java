package net.jalnero.junos.pulse.android.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's TabActivity, but as the platform does it: its TabHost is the one in its layout
 * (whose tab bar a tap goes to), not a detached one.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowTabActivity {
    @RealObject
    private TabActivity activity;

    @Implementation
    @Override
    protected TabHost getTabHost() {
        TabHost inLayout = activity.findViewById(android.R.id.tabhost);
        return inLayout != null ? inLayout : super.getTabHost();
    }
}

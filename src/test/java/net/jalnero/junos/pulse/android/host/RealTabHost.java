package net.jalnero.junos.pulse.android.host;

import android.view.View;
import android.widget.TabHost;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's TabHost, but as the platform does it: each tab's indicator goes into the TabWidget
 * (where a tap on it selects the tab), a tab that does not exist or is already current is not
 * selected again and the tab listener is not told, and clearAllTabs drops the tabs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowTabHost {
    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec tabSpec) {
        ReflectionHelpers.<List<TabHost.TabSpec>>getField(this, "tabSpecs").add(tabSpec);
        View indicator = Shadow.<ShadowTabSpec>extract(tabSpec).getIndicatorAsView();
        if (indicator != null) {
            getTabWidget().addView(indicator);
        }
    }

    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        List<?> specs = ReflectionHelpers.getField(this, "tabSpecs");
        if (index >= 0 && index < specs.size() && index != getCurrentTab()) {
            super.setCurrentTab(index);
        }
    }

    @Implementation
    protected void clearAllTabs() {
        getTabWidget().removeAllViews();
        ReflectionHelpers.<List<?>>getField(this, "tabSpecs").clear();
        ReflectionHelpers.setField(this, "currentTab", -1);
    }
}

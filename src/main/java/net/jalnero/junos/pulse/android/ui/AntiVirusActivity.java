/*
 * Hosts a tabbed anti-virus screen with a detections tab in every case and a whitelist tab only
 * when the UI mode from PreferenceStore is below 2; each tab shows its own activity. The detection
 * receiver is built in onCreate, registered in onResume and unregistered in onPause, so it listens
 * only while the screen is in front. onResume also copies the UI mode into protectionLevel and
 * refreshes the tab labels with counts read from ThreatStore. onNewIntent can switch to tab 0 or
 * 1.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;

public class AntiVirusActivity extends TabActivity
{
    private static final String DETECTIONS_TAB = "detections";
    private static final String WHITELIST_TAB = "whitelist";

    /**
     * Copy of the UI mode taken in onResume. updateWhitelistCount touches tab 1 only when this is
     * below 2, the same test setupTabs uses when it adds that tab.
     */
    private int protectionLevel;
    
    private BroadcastReceiver detectionsReceiver;

    private View createTabIndicator(String title, int resId)
    {
        // Inflates against the tab widget to get its layout parameters, but does not attach the
        // view, because the TabHost adds the indicator itself.
        View view = LayoutInflater.from(this).inflate(R.layout.tab,
                getTabWidget(), false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((ImageView) view.findViewById(R.id.icon))
                .setBackgroundResource(resId);
        return view;
    }

    private void setupTabs()
    {
		PreferenceStore.init(getApplicationContext());

        int viewId = R.id.label;
        TextView title = (TextView) findViewById(viewId);
        
    	// UI mode 2 selects the antithreat title; any other mode selects the antivirus title.
    	if (PreferenceStore.getUiMode() == 2) {
    		title.setText(R.string.mw_antithreat);
    	} else {
    		 title.setText(R.string.mw_antivirus);
    	}
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_av, 0, 0, 0);

        final TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost
                .newTabSpec(DETECTIONS_TAB)
                .setIndicator(
                        createTabIndicator(getString(R.string.detections),
                                R.drawable.detections))
                .setContent(
                        new Intent(AntiVirusActivity.this, DetectionsActivity.class)));

        if (PreferenceStore.getUiMode() < 2)
        {
            tabHost.addTab(tabHost
                    .newTabSpec(WHITELIST_TAB)
                    .setIndicator(
                            createTabIndicator(getString(R.string.whitelist),
                                    R.drawable.whitelist))
                    .setContent(
                            new Intent(AntiVirusActivity.this, WhitelistActivity.class)));
        }
    }

    final void updateDetectionsCount(int count)
    {
        // Tab 0 is the detections tab; the null check covers a widget with no child at that index.
        // A count above zero uses the formatted label, and zero or less uses the plain one.
        View view = getTabWidget().getChildTabViewAt(0);
        if (view != null)
        {
            TextView tv = (TextView) view.findViewById(R.id.title);
            if (count > 0)
            {
                tv.setText(getString(R.string.detections_count, count));
            }
            else
            {
                tv.setText(getString(R.string.detections));
            }
        }
    }
    
	private void refreshTabCounts() {
        // For example, 3 viruses and 2 spyware entries give a detections label showing 5.
        int detections = ThreatStore.getVirusCount(this) + ThreatStore.getSpywareCount(this);
		updateDetectionsCount(detections);
	}

    final void updateWhitelistCount()
    {
        if (protectionLevel < 2)
        {
            int whitelist = ThreatStore.getAllowedCount(this);
            View view = getTabWidget().getChildTabViewAt(1);
            if (view != null)
            {
                TextView tv = (TextView) view.findViewById(R.id.title);
                if (whitelist > 0)
                {
                    tv.setText(getString(R.string.whitelist_count, whitelist));
                }
                else
                {
                    tv.setText(getString(R.string.whitelist));
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A missing extra defaults to -1, which, like any value other than 0 or 1, leaves the
        // current tab unchanged.
        int i = intent.getIntExtra("tab", -1);
        switch (i)
        {
        case 0:
        case 1:
            getTabHost().setCurrentTab(i);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toptabhost);
		detectionsReceiver = new AntiVirusDetectionReceiver(this);
		PreferenceStore.init(getApplicationContext());
        setupTabs();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	    // Nothing is saved
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		unregisterReceiver(detectionsReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Must stay paired with the unregister in onPause; registering here rather than in
		// onCreate keeps the two calls balanced across every pause and resume cycle.
		registerReceiver(detectionsReceiver, new IntentFilter("net.jalnero.junos.pulse.android.DETECTIONINFO"));

		// protectionLevel has to be set before updateWhitelistCount runs, because that method
		// reads it.
		protectionLevel = PreferenceStore.getUiMode();
        refreshTabCounts();
        updateWhitelistCount();
    }
}

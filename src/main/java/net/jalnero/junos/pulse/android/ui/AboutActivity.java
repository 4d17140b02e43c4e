/*
 * Shows the about screen: it sets the title text and icon, shows or hides the anniversary box from
 * a boolean resource, and hides the product and VPN client lines when their string resources are
 * empty.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

public class AboutActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		// Title setup
	    TextView title = (TextView) findViewById(R.id.label);
	    title.setText(R.string.mw_about);
	    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_32, 0, 0, 0);
		// Read from a resource, so the box's visibility is set by resource configuration rather
		// than code.
		boolean isClientAnniversaryBoxVisible = getResources().getBoolean(R.bool.is_client_anniversary_box_visible);

		LinearLayout anniversary = (LinearLayout)findViewById(R.id.anniversary);
		if (isClientAnniversaryBoxVisible) {
			anniversary.setVisibility(View.VISIBLE);
		} else {
			anniversary.setVisibility(View.GONE);
		}

		// Anniversary layout setup
		String string = getString(R.string.vpnclient_verbiage);
		// GONE, unlike INVISIBLE, also gives back the line's space in the layout, so no blank gap
		// is left.
		if(string.length() == 0)
		{
			// remove vpn client related line
			TextView vpnClient = (TextView) findViewById(R.id.line4);
			vpnClient.setVisibility(View.GONE);	
		}
		string = getString(R.string.mcp_version);
		if(string.length() == 0)
		{
			// remove product line
			TextView product = (TextView) findViewById(R.id.line3);
			product.setVisibility(View.GONE);	
		}
	}
}

package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void aboutShowsTitleAndProductLines() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(about.getString(R.string.mw_about),
            ((TextView) about.findViewById(R.id.label)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.anniversary).getVisibility());
        TextView product = (TextView) about.findViewById(R.id.line3);
        TextView client = (TextView) about.findViewById(R.id.line4);
        assertEquals(View.VISIBLE, product.getVisibility());
        assertEquals(about.getString(R.string.mcp_version), product.getText().toString());
        assertEquals(View.VISIBLE, client.getVisibility());
        assertEquals(about.getString(R.string.vpnclient_verbiage), client.getText().toString());
    }
}

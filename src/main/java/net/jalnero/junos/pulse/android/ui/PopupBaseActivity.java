package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the small popup screens: the subclass gives the layout and the icon shown left of the
 * title.
 */
public abstract class PopupBaseActivity extends Activity
{
	protected abstract int getLayoutResId();

	protected abstract int getIconResId();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(getLayoutResId());
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, getIconResId());
	}
}

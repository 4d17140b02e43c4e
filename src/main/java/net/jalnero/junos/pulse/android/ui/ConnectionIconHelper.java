package net.jalnero.junos.pulse.android.ui;

import android.widget.ImageView;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;

/**
 * 
 * Helper class to set the appropriate icon
 * based on the type of connection  
 * 
 */
public final class ConnectionIconHelper {
	
	/**
	 * Sets the appropriate connection icon on the image view
	 * @param appState State of the current connection
	 * @param view ImageView that has to be updated with the icon
	 */
	public static void setConnectionIcon(AppState appState, ImageView view){
		// Only the host checker's limited-connection flag is consulted. Every other state shows
		// the full icon.
		if(appState.getHostChecker().isLimitedConnection()){
			view.setImageResource(R.drawable.connection_limited_icon);
		}
		else {
			view.setImageResource(R.drawable.connection_full_icon);
		}
	}
}

/*
 * Shows the VPN connection status screen: it reads a ConnectionInfo snapshot from the AppState
 * application object and shows or hides the state, traffic, server, session and address rows to
 * match it. The UI mode from PreferenceStore decides on each resume whether the session block is
 * shown, hidden, or the activity closes. In mode 0 with a live connection, a CountdownTimer is
 * started that calls back into onTick and onFinished. onTick refreshes the rows, and onFinished
 * clears the session and hides them. onPause cancels the timer, and it is restarted on the next
 * resume.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.status.CountdownListener;
import net.jalnero.junos.pulse.android.core.status.CountdownTimer;
import net.jalnero.junos.pulse.android.vpn.ConnectionInfo;

public class StatusActivity
  extends RemoteServiceActivity
  implements CountdownListener
{
  /**
   * Created lazily in onResume only when connected in mode 0, then reused on later resumes so only
   * one timer exists per activity; it stays null otherwise.
   */
  private CountdownTimer monitor;
  private Handler uiHandler = new Handler();
  /**
   * Null until the first update, so the first call to updateVpnState always writes a log line.
   */
  private String lastVpnState = null;

  private TextView sessionText;
  TextView statusText;
  ImageView statusIcon;
  TextView detailText;
  private TextView stateText;
  private TextView rxCountText;
  private TextView txCountText;
  private TextView addressText;
  private TextView serverText;

  private void updateVpnState(boolean finished)
  {
    ConnectionInfo connInfo = ((AppState) getApplicationContext()).getStatus();
    
    // Logs only when the host string changes, e.g. two ticks in a row that report the same host
    // produce one log line, not two.
    if (lastVpnState == null || !lastVpnState.contentEquals(connInfo.host)) {
      FileLogger.debug("VPN state changed to " + connInfo.host);
      lastVpnState = connInfo.host;
    }
    
    stateText.setText(connInfo.host);
    // The detail rows need both an active state and finished == false, so onFinished hides them
    // even if the stored state still reads as active.
    if(connInfo.host.contentEquals(getResources().getString(R.string.vpn_state_active)) && !finished){

    	findViewById(R.id.layStatusLabel).setVisibility(View.VISIBLE);
    	findViewById(R.id.layStatusLabel2).setVisibility(View.VISIBLE);
    	findViewById(R.id.layStatusLabel3).setVisibility(View.VISIBLE);
    	findViewById(R.id.laySessionLabel).setVisibility(View.VISIBLE);

    	rxCountText.setVisibility(View.VISIBLE);
     	txCountText.setVisibility(View.VISIBLE);
     	sessionText.setVisibility(View.VISIBLE);
     	serverText.setVisibility(View.VISIBLE);

    	// JunosApplication keeps rx in port and tx in id; shown in decimal, e.g. 1532 becomes "1532".
    	rxCountText.setText(Integer.toString(connInfo.port));
		txCountText.setText(Integer.toString(connInfo.id));
		serverText.setText(connInfo.realm);
		sessionText.setText(connInfo.label);
    }else{

    	rxCountText.setVisibility(View.GONE);
     	txCountText.setVisibility(View.GONE);
     	sessionText.setVisibility(View.GONE);
     	serverText.setVisibility(View.GONE);
    	findViewById(R.id.layStatusLabel).setVisibility(View.GONE);
    	findViewById(R.id.layStatusLabel2).setVisibility(View.GONE);
    	findViewById(R.id.layStatusLabel3).setVisibility(View.GONE);
    	findViewById(R.id.laySessionLabel).setVisibility(View.GONE);
    }
    
    // TextUtils.isEmpty treats both null and "" as empty, so either one hides the address row and
    // its label.
    if(TextUtils.isEmpty(connInfo.user)){

		findViewById(R.id.layStatusLabel1).setVisibility(View.GONE);
		addressText.setVisibility(View.GONE);
	}else{

		findViewById(R.id.layStatusLabel1).setVisibility(View.VISIBLE);
		addressText.setVisibility(View.VISIBLE);
		
		addressText.setText(connInfo.user);
    }
  }

  private void bindViews(boolean showTitleBar) {
	TextView title;  
	title = (TextView) findViewById(R.id.conntxt);
     if (showTitleBar && (title != null)) {
       title.setText(getString(R.string.intranetshortcut));
     }
     
     statusText = (TextView) findViewById(R.id.statustxt);
     detailText = (TextView) findViewById(R.id.detailtxt);
     statusIcon = (ImageView) findViewById(R.id.imgstatus);
   	 rxCountText = (TextView) findViewById(R.id.rxCountText);
 	 txCountText = (TextView) findViewById(R.id.txCountText);
 	 addressText = (TextView) findViewById(R.id.addressText);
   	 sessionText = (TextView) findViewById(R.id.SessNameText);
   	 stateText = (TextView) findViewById(R.id.connStateText);
   	 serverText = (TextView) findViewById(R.id.serverText);

   }
  
  private AppState getPulseApp()
  {
    return (AppState)getApplicationContext();
  }

  /**
   * Called by the CountdownTimer; the timer message goes to statusText, and then all detail rows
   * are rebuilt from the current AppState status.
   */
  @Override
  public final void onTick(String message) {
    statusText.setText(message);
    updateVpnState(false);
  }

  /**
   * Clears the session before reading the status, so updateVpnState(true) sees the cleared state.
   * The posted StatusResetTask runs on the handler's looper only after this method returns.
   */
  @Override
  public final void onFinished() {
    getPulseApp().clearSession();

    uiHandler.post(new StatusResetTask(this));

	updateVpnState(true);
  }  

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    PreferenceStore.init(this.getApplicationContext());

    // finish() does not stop this method, so the layout and views below are still set up before
    // the activity closes.
    if (PreferenceStore.getUiMode() == 2)
      finish();

    // requestWindowFeature must come before setContentView. Its return value decides whether the
    // title text is filled in.
    boolean hasTitleBar = requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.connectedstatus);
    
    
	TextView title;  
	title = (TextView) findViewById(R.id.conntxt);
     if (hasTitleBar && (title != null)) {
       title.setText(getString(R.string.intranetshortcut));
     }
     
     // These lookups must follow setContentView, because before it findViewById finds no views and
     // the fields would stay null.
     statusText = (TextView) findViewById(R.id.statustxt);
     detailText = (TextView) findViewById(R.id.detailtxt);
     statusIcon = (ImageView) findViewById(R.id.imgstatus);
     rxCountText = (TextView) findViewById(R.id.rxCountText);
 	 txCountText = (TextView) findViewById(R.id.txCountText);
 	 addressText = (TextView) findViewById(R.id.addressText);
   	 sessionText = (TextView) findViewById(R.id.SessNameText);
   	 stateText = (TextView) findViewById(R.id.connStateText);
   	 serverText = (TextView) findViewById(R.id.serverText);
  }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

  @Override
  protected void onPause() {
    super.onPause();

    // The timer only exists after a connected mode-0 resume, so it may still be null here.
    if (monitor != null) {
      monitor.cancel();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    
    // Runs before the mode switch, so the rows are refreshed in every mode, including mode 2 just
    // before it finishes.
    updateVpnState(false);

    int stat = PreferenceStore.getUiMode();

    RelativeLayout layout = (RelativeLayout)findViewById(R.id.connectionSessions);

    // Mode 0 shows the sessions block and drives the timer, mode 1 hides the block, and mode 2
    // closes the activity. Any other value leaves the layout as it is.
    switch (stat) {
      case 0:
        layout.setVisibility(View.VISIBLE);

        if (getPulseApp().getConnectionState().isConnected()) {
            if (monitor == null) {
                monitor = new CountdownTimer(this, getPulseApp());
            }

            monitor.start();

            // The encryption drawable is set first, and ConnectionIconHelper runs afterwards, so
            // any icon it sets takes precedence.
            statusIcon.setImageResource(R.drawable.encryption);

            ConnectionIconHelper.setConnectionIcon(getPulseApp(), statusIcon);

            String SessionValue = getPulseApp().getUserName();

            // A null user name leaves detailText with whatever text and visibility it had before.
            if (SessionValue != null) {
              detailText.setText(SessionValue);
              detailText.setVisibility(View.VISIBLE);
            }
        }
        else {
          // When disconnected, no timer is started, so onTick and onFinished are not driven from
          // this branch.
          statusText.setText(R.string.disconnected);
          detailText.setVisibility(View.GONE);

          // Set the connection icon to unencrypted mode
          statusIcon.setImageResource(R.drawable.unencryption);
        }

        break;
      case 1:
        layout.setVisibility(View.GONE);

        break;
      case 2:
        finish();
        break;
    }
  }
}

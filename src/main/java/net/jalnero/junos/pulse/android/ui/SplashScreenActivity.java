/*
 * Shows the splash layout and has a Timer run SplashTimerTask once after SPLASH_DELAY_MS (five
 * seconds); onDestroy cancels the timer, so leaving early keeps the task from running.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import net.jalnero.junos.pulse.android.R;

public class SplashScreenActivity extends Activity {
	
	private static final int SPLASH_DELAY_MS = 5000;
	
	private Timer timer = new Timer();
	
	private TimerTask timerTask = new SplashTimerTask(SplashScreenActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splashscreen);
	    
	    timer.schedule(timerTask, SPLASH_DELAY_MS);
	}

	@Override
	protected void onDestroy()
	{
	    timer.cancel();
	    super.onDestroy();
	}
}

/*
 * Opens the sign-in screen when the app had been connected and no longer is.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;

import net.jalnero.junos.pulse.android.AppState;

final class SignInRedirectTask implements Runnable {

    private VpnStateRelay owner;
    
    SignInRedirectTask(VpnStateRelay owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // consumeWasConnected is called on every run; because of &&, isConnected is only checked
        // when that call returns true.
        if (((AppState)this.owner.activity.getApplicationContext()).
                getConnectionState().consumeWasConnected() && !((AppState)this.owner.activity.getApplicationContext()).
                            getConnectionState().isConnected()) {
            Intent intent = new Intent(this.owner.activity.getApplicationContext(),
                                       SignInActivity.class);
            this.owner.activity.startActivity(intent);
        }
    }
}

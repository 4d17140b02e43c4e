package net.jalnero.junos.pulse.android;

/**
 * Host checker state of the current sign-in: whether the gateway asked for the host checker,
 * whether the session runs with the limited connection the host checker allows, and whether the
 * gateway sent the device to remediation. Sign-in stores the first two in "Cookie Preferences"
 * (host_checker, HC_LIMITED_CONN) and restores them when it resumes a session.
 */
public final class HostCheckerState {
     private volatile boolean enabled = false;
     private volatile boolean limitedConnection = false;
     private volatile boolean remediationRequired = false;

     public final void setEnabled(boolean enabled) {
          this.enabled = enabled;
     }

     public final boolean isEnabled() {
          return enabled;
     }

     public final void setLimitedConnection(boolean limited) {
          this.limitedConnection = limited;
     }

     public final boolean isLimitedConnection() {
          return limitedConnection;
     }

     public final void setRemediationRequired(boolean required) {
          this.remediationRequired = required;
     }

     public final boolean isRemediationRequired() {
          return remediationRequired;
     }

     /**
      * Called when a session starts. Only the remediation request is cleared: the limited
      * connection flag restored from the stored session must outlive it.
      */
     public final void reset() {
          remediationRequired = false;
     }
}

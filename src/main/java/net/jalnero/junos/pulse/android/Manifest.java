/*
 * Holds custom permission names as string constants in a nested permission class; each value is
 * the app package name, then ".permission.", then the constant's own name.
 */
package net.jalnero.junos.pulse.android;

public final class Manifest {
    public static final class permission {
        public static final String AUTO_REGISTRATION_RETRY="net.jalnero.junos.pulse.android.permission.AUTO_REGISTRATION_RETRY";
        public static final String C2D_MESSAGE="net.jalnero.junos.pulse.android.permission.C2D_MESSAGE";
        public static final String SECURE_SERVICE="net.jalnero.junos.pulse.android.permission.SECURE_SERVICE";
        public static final String UNLOCK="net.jalnero.junos.pulse.android.permission.UNLOCK";
        public static final String VPN_EXPLICIT_INTENT="net.jalnero.junos.pulse.android.permission.VPN_EXPLICIT_INTENT";
    }
}

package net.jalnero.junos.pulse.android.vpnservice;

/**
 * Acceleration statistics as the settings screen shows them.
 */
public class AccelStats {

	public String controller_name;
	public String policy_name;
	public String version_string;

	public int health_status;
	public int controller_status;

	public long wan_bytes;
	public long lan_bytes;
}

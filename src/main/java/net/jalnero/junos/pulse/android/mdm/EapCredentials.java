package net.jalnero.junos.pulse.android.mdm;

/**
 * One named credential of the MDM policy. MdmPolicyParser fills name, username, realm, role and
 * password from credentials/credential; WifiPolicyParser reads username (as the EAP identity),
 * password, clientCert and privateKey for EAP networks that name it.
 */
public final class EapCredentials {
	public String name;
	public String username;
	public String realm;
	public String role;
	public String password;
	public String clientCert;
	public String privateKey;
}

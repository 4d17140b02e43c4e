/*
 * Holds one connection profile as plain mutable fields. JunosDbAdapter.pushProfiles fills them
 * column by column through setters when it reads the profiles table, and callers read them back
 * through getters. isComplete is the only derived value.
 */
package net.jalnero.junos.pulse.android.data;

public final class ProfileRecord {
    /**
     * Stays -1 until setProfileId runs; pushProfiles sets it from the _id column.
     */
    private long profileId;
    private String profileName;
    private String profileUrl;
    private String certPath;
    private String keyPath;
    private String username;
    private String realm;
    private String role;
    private String hash;
    private String uuid;

    /**
     * Stays false unless setMdm is called; pushProfiles sets it to true only for a stored value of
     * 1.
     */
    private boolean mdm;

    public ProfileRecord() {
        this.profileId = -1;
        this.mdm = false;
    }

    public final long getProfileId() {
        return profileId;
    }

    public final void setProfileId(long id) {
        this.profileId = id;
    }

    public final void setProfileName(String name) {
        this.profileName = name;
    }

    public final void setMdm(boolean value) {
        this.mdm = value;
    }

    public final String getProfileName() {
        return profileName;
    }

    public final void setProfileUrl(String url) {
        this.profileUrl = url;
    }

    public final String getProfileUrl() {
        return profileUrl;
    }

    public final void setCertPath(String path) {
        this.certPath = path;
    }

    public final String getCertPath() {
        return certPath;
    }

    public final void setKeyPath(String path) {
        this.keyPath = path;
    }

    public final String getKeyPath() {
        return keyPath;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setRealm(String realm) {
        this.realm = realm;
    }

    /**
     * True when both paths are non-null, even if either is an empty string. Username, realm and
     * role are not checked.
     */
    public final boolean isComplete() {
        return certPath != null && keyPath != null;
    }

    public final String getUsername() {
        return username;
	}

    public final void setRole(String role) {
        this.role = role;
    }

    public final String getRealm() {
        return realm;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final String getRole() {
        return role;
	}

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public final boolean isMdm() {
        return mdm;
    }

    public final String getUuid() {
        return uuid;
    }

    public final String getHash() {
        return hash;
    }
}

/*
 * Holds a bookmark's display name and URL plus two timestamps: a start time that stays at -1 until
 * set, and a visit time that the list adapters stamp with the current milliseconds when a link is
 * opened.
 */
package net.jalnero.junos.pulse.android.bookmarks;

public final class Bookmark {
    private String name;
    private String url;
    private long startTime;
    private long visitTime;
    
    public Bookmark(String _name, String _url) {
        startTime = -1;
        name = _name;
        url = _url;
    }
    
    public final String getName() {
        return name;
    }
    
    public final void setStartTime(long _startTime) {
        startTime = _startTime;
    }
    
    public final String getUrl() {
        return url;
    }
    
    public final void setVisitTime(long _visitTime) {
        visitTime = _visitTime;
    }
    
    public final long getStartTime() {
        return startTime;
    }
    
    public final long getVisitTime() {
        return visitTime;
    }
}

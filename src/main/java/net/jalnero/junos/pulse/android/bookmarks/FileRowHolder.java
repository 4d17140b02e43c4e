/*
 * Caches the name and detail text views of one file row for reuse.
 */
package net.jalnero.junos.pulse.android.bookmarks;

import android.widget.TextView;

final class FileRowHolder {
    TextView name;
    TextView detail;
}

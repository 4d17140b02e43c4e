package net.jalnero.junos.pulse.android.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of the detections and whitelist lists. For an app the third constructor argument is its
 * package name; for an infected file (category -1) it is the file's path. The fields packageName,
 * path and label all hold that value, under the name each screen reads.
 */
final class DetectionItem {

	Drawable icon;
	String title;
	String packageName;
	String path;
	String label;
	String description;
	/** Row status shown by DetectionsListAdapter; 0 (unknown) unless set. */
	int state;
	/** -1 for a file, else the ScanRule category of the app's first rule (2 suspicious: clearable). */
	int category;

	DetectionItem(Drawable icon, String title, String pkgOrPath, String message, int category) {
		this.icon = icon;
		this.title = title;
		this.packageName = pkgOrPath;
		this.path = pkgOrPath;
		this.label = pkgOrPath;
		this.description = message;
		this.category = category;
	}
}

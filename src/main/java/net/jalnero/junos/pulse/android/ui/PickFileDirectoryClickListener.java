package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import java.io.File;

/**
 * Moves the file list up to the parent of the current directory and hides
 * the up button once the root directory is reached.
 *
 */
final class PickFileDirectoryClickListener implements View.OnClickListener {

	private PickFileActivity activity;
	
	PickFileDirectoryClickListener(PickFileActivity a) {
		activity = a;
	}

	public void onClick(View v) { 
		File newDir = activity.currentDir.getParentFile();
		if (newDir.equals(activity.rootDir)) {
			activity.upButton.setVisibility(View.GONE);
		} else {
			activity.upButton.setVisibility(View.VISIBLE);
		}
		File[] newFiles = newDir.listFiles();
		newFiles = PickFileActivity.filterFiles(newFiles);
		activity.currentFiles = newFiles;
		activity.currentDir = newDir;
		activity.pathText.setText(newDir.getPath());
		activity.fileAdapter.setFiles(activity.currentFiles);
	}
	
}

package net.jalnero.junos.pulse.android.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.bookmarks.FileListAdapter;

/**
 * File browser over external storage. A picked file ends the screen with RESULT_OK and its
 * full path under "file_name"; a picked directory is opened. Callers also send an "extension"
 * extra (0 first file, 1 second file) but tell their picks apart by request code, so it is not read.
 */
public class PickFileActivity extends ListActivity {

	File currentDir;
	File rootDir;
	File[] currentFiles;
	Button upButton;
	TextView pathText;
	TextView timeText;
	TextView statusText;
	ImageView iconView;
	FileListAdapter fileAdapter;
	private Handler handler = new Handler();

	/**
	 * Drops hidden entries (names starting with a dot) and sorts the rest by name. A null list,
	 * as listFiles gives for an unreadable directory, becomes an empty one.
	 */
	static File[] filterFiles(File[] files) {
		if (files == null) {
			return new File[0];
		}
		ArrayList<File> visible = new ArrayList<File>();
		for (File f : files) {
			if (!f.getName().startsWith(".")) {
				visible.add(f);
			}
		}
		File[] result = visible.toArray(new File[visible.size()]);
		Arrays.sort(result, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return result;
	}

	private void showDirectory(File dir) {
		currentDir = dir;
		currentFiles = filterFiles(dir.listFiles());
		pathText.setText(dir.getPath());
		upButton.setVisibility(dir.equals(rootDir) ? View.GONE : View.VISIBLE);
		fileAdapter.setFiles(currentFiles);
		if (currentFiles.length == 0) {
			handler.post(new PickFileUiUpdater(this));
		} else {
			timeText.setText("");
			statusText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_file);

		upButton = (Button) findViewById(R.id.pick_file_up);
		pathText = (TextView) findViewById(R.id.pick_file_path);
		timeText = (TextView) findViewById(R.id.pick_file_message);
		statusText = (TextView) findViewById(R.id.pick_file_status);
		iconView = (ImageView) findViewById(R.id.pick_file_icon);
		Button cancelButton = (Button) findViewById(R.id.pick_file_cancel);

		upButton.setOnClickListener(new PickFileDirectoryClickListener(this));
		cancelButton.setOnClickListener(new PickFileCancelClickListener(this));

		rootDir = Environment.getExternalStorageDirectory();
		fileAdapter = new FileListAdapter(this, new File[0]);
		setListAdapter(fileAdapter);
		showDirectory(rootDir);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File picked = currentFiles[position];
		if (picked.isDirectory()) {
			showDirectory(picked);
		} else {
			Intent result = new Intent();
			result.putExtra("file_name", picked.getPath());
			setResult(RESULT_OK, result);
			finish();
		}
	}
}

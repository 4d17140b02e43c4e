/*
 * Lists an array of File objects, one row each, showing the file name and whether the entry is a
 * directory or a file. The array is supplied at construction or replaced through setFiles, which
 * refreshes the list. Rows are recycled through FileRowHolder tags so view lookups happen only
 * when a row is first inflated.
 */
package net.jalnero.junos.pulse.android.bookmarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

import net.jalnero.junos.pulse.android.R;

public final class FileListAdapter extends BaseAdapter {
    private File[] files;
    private LayoutInflater inflater;
    private Context context;

    public FileListAdapter(Context appContext, File[] fileList) {
        files = fileList;
        inflater = LayoutInflater.from(appContext);
        context = appContext;
    }

    /**
     * The caller owns the array; replacing it and notifying redraws every visible row.
     */
    public final void setFiles(File[] fileList) {
        files = fileList;
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // The array must be non-null, or this throws NullPointerException.
        return files.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the File; callers needing the file must index their own
        // array.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileRowHolder holder;
        File file;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_list_row, null);
            holder = new FileRowHolder();
            holder.name = (TextView)convertView.findViewById(R.id.FileName);
            holder.detail = (TextView)convertView.findViewById(R.id.FileDetail);
            convertView.setTag(holder);
        }
        else {
            holder = (FileRowHolder)convertView.getTag();
        }

        file = files[position];
        holder.name.setText(file.getName());
        // Directory is tested first; entries for which both checks are false keep the detail text
        // the row already had.
        if (file.isDirectory()) {
            holder.detail.setText(context.getString(R.string.directory));
        }
        else if (file.isFile()) {
            holder.detail.setText(context.getString(R.string.file));
        }
        
        return convertView;
    }
}

/*
 * Backs a list of folders whose items are string maps. getView shows an item's "folderName" and
 * "folder" values in the two text views of a row_folder row. Recycled rows are reused through a
 * ViewHolder kept in the row's tag, and each row is striped by position and theme.
 */
package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Folder rows: the folder's name ("folderName") with its path ("folder") under it.
 */
public class ListFolder extends BaseAdapter {

	/**
	 * Kept as the row's tag, so a recycled row finds its two text views without searching the
	 * layout.
	 */
	static class ViewHolder {
		TextView name;
		TextView path;
	}

	private ArrayList<HashMap<String, String>> mData;
	private LayoutInflater mInflater;
	private int theme = 0;

	public ListFolder(Context context, ArrayList<HashMap<String, String>> data, int playListTheme) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		theme = playListTheme;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_folder, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.row_folder_name);
			holder.path = (TextView) convertView.findViewById(R.id.row_folder_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A map that lacks either key yields null, which a TextView shows as empty text.
		holder.name.setText(mData.get(position).get("folderName"));
		holder.path.setText(mData.get(position).get("folder"));

		CommonListViewHolder.stripe(convertView, position, theme);

		return convertView;
	}
}

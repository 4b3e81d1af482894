/*
 * Shows one line of text per item in a squre_image_title_item row, the text coming from
 * name(position). Here name casts the item to String; subclasses override it to show one field of
 * a richer item. Rows are reused when recycled and striped by position and theme.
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

/**
 * Artist names, one a row.
 */
public class ListArtist extends BaseAdapter {

	/**
	 * The wildcard lets subclasses pass lists of other element types, such as String arrays. name
	 * must match the element type, or its cast throws ClassCastException.
	 */
	private ArrayList<?> mData;
	private LayoutInflater mInflater;
	private int theme = 0;

	public ListArtist(Context context, ArrayList<?> data, int playListTheme) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		theme = playListTheme;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/** The text the row shows: here the name itself. */
	protected String name(int position) {
		return (String) mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.squre_image_title_item, null);
		}

		((TextView) convertView.findViewById(R.id.tab5HeadTxt1)).setText(name(position));

		CommonListViewHolder.stripe(convertView, position, theme);

		return convertView;
	}
}

/*
 * Shows a list with two row kinds, items and separators, both appended in order through addItem
 * and addSeparatorItem. Separator positions are kept in a TreeSet. getItemViewType checks that
 * set, so the list view recycles each kind only into rows of the same kind. Each entry is a
 * String[] with at least four elements; getView shows elements 1 to 3. groupedList returns the
 * backing list itself.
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
import java.util.TreeSet;

public class ThreeTextWrap extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Two view types, values 0 and 1, and getItemViewType only ever returns one of them.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    private ArrayList<String[]> mData = new ArrayList<String[]>();
    private LayoutInflater mInflater;

    /**
     * The stored positions stay valid because entries are only appended, never removed or
     * reordered.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    private int theme=0;

    public ThreeTextWrap(Context context,int playListTheme) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        theme=playListTheme;
    }

    public void addItem(final String[] item) {
        mData.add(item);
        notifyDataSetChanged();
    }
    
    public ArrayList<String[]> groupedList()
    {
    	return mData;
    }

    public void addSeparatorItem(final String[] item) {
        mData.add(item);
        // save separator position
        mSeparatorsSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String[] getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public static class ViewHolder 
    {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The view-type count lets convertView arrive already inflated for this same type, so the
        // cast holder matches its layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.player_playlist_item, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.playlistSongTitle);
                    holder.textView2 = (TextView)convertView.findViewById(R.id.playlistSongInfo2);
                    holder.textView3 = (TextView)convertView.findViewById(R.id.playlistSongInfo3);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.player_playlist_header, null);
                    // All three holder fields point at the single separator TextView, so the later
                    // setText calls overwrite each other.
                    holder.textView3 = (TextView)convertView.findViewById(R.id.textSeparator);
                    holder.textView2 = (TextView)convertView.findViewById(R.id.textSeparator);
                    holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The order matters for separators: textView is set last, so a header shows element 1.
        holder.textView3.setText(mData.get(position)[3]);
        
        holder.textView2.setText(mData.get(position)[2]);
        holder.textView.setText(mData.get(position)[1]);

        
        // Theme 1 alternates two white shades by row parity. Other themes put the tab drawable on
        // odd rows and clear even rows with resource 0.
        if(theme==1)
		{
			if(position%2==0)
				convertView.setBackgroundResource(R.color.list_white_shade1);
			else
				convertView.setBackgroundResource(R.color.list_white_shade2);
		}
		else
		{
			
			if(position%2==1)
				convertView.setBackgroundResource(R.drawable.tab_back_sharp);
			else
				convertView.setBackgroundResource(0);
		}
        
        
        return convertView;
    }
	
	
	
}

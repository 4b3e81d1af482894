/*
 * Fills grid tiles from String[] entries holding a name, a description and an art URI, in that
 * order. Rows are recycled through a ViewHolder stored as the view's tag, so view lookups happen
 * once per inflated tile. The art loads asynchronously through LoadBitmapToGridTile at a square
 * size set by the caller. The theme picks light or dark backgrounds.
 */
package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenor.trialanyplayer.LoadBitmapToGridTile;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class SquareImageViewAdapter extends BaseAdapter {

	private LayoutInflater l_Inflater;
	/**
	 * Each adapter keeps its own list.
	 */
	private ArrayList<String[]> itemDetailsrrayList=new ArrayList<String[]>();
	private int theme=0;
	private Context mContext;
	/**
	 * Sets both the width and the height for loaded art; the constructor always overwrites the
	 * default.
	 */
	private int imgSize=200;
	
	public SquareImageViewAdapter(Context context, ArrayList<String[]> results,int playListTheme,int imgS) {
		
		// getCount and getView read this list directly, so every entry needs at least three
		// elements.
		itemDetailsrrayList = results;
		l_Inflater = LayoutInflater.from(context);
		theme=playListTheme;
		mContext=context;
		imgSize=imgS;
		
		}
	
	
	@Override
	public int getCount() {
		return itemDetailsrrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDetailsrrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    static class ViewHolder {
        TextView txt_itemName;
        TextView txt_itemDescription;
        ImageView itemImage;
        LinearLayout txt_back;
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated tile pays for findViewById; recycled tiles take their holder back
		// from the tag.
		if (convertView == null) {
		convertView = l_Inflater.inflate(R.layout.grid_item, null);
		holder = new ViewHolder();
		holder.txt_itemName = (TextView)convertView.findViewById(R.id.grid_text1);
		holder.txt_itemDescription = (TextView)convertView.findViewById(R.id.grid_text2);
		holder.itemImage = (ImageView)convertView.findViewById(R.id.grid_picture);
		holder.txt_back=(LinearLayout)convertView.findViewById(R.id.grid_text_back);
		convertView.setTag(holder);
		} else {
		holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txt_itemName.setText(itemDetailsrrayList.get(position)[0]);
		holder.txt_itemDescription.setText(itemDetailsrrayList.get(position)[1]);
		// A null URI or the marker "-10" shows the placeholder; any other value is loaded from the
		// URI.
		String uri=itemDetailsrrayList.get(position)[2];
       
        // "-10" marks an item without album art
        if(uri!=null)
        	if(uri.equals("-10"))
        		holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
        	else
        	{
        		int w=imgSize;
				int h=imgSize;
		        
        		// A new task starts on each bind, including each rebind of a recycled tile, and it
        		// writes into that tile's ImageView.
        		LoadBitmapToGridTile  simmpleTask=new LoadBitmapToGridTile(holder.itemImage,mContext,w,h);
				simmpleTask.execute(uri);
        	}
        else
        	holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
        
    	// Theme 1 gives a white tile with a light text strip; other themes give the tab drawable
    	// with a dark strip.
    	if(theme==1)
		{
    		convertView.setBackgroundResource(R.color.list_white_shade1);
    		holder.txt_back.setBackgroundResource(R.color.light_transparent);
		}
    	else
    	{
			convertView.setBackgroundResource(R.drawable.tab_back_sharp);
    		holder.txt_back.setBackgroundResource(R.color.dark_transparent);
    	}
		
		
		return convertView;
	}
	
	
	
	
	
	
}

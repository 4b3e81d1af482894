/*
 * Shows search results, each a map of string fields, in a list and narrows them by a typed query.
 * data keeps the list given to the constructor and filteredData the subset on screen. The Filter
 * from getFilter reads data and replaces filteredData. getCount, getView, getSongList,
 * getSongNameList and getSelectedSongDetail all read filteredData, so every position they take or
 * return refers to the filtered subset. After clearAll the adapter reports zero rows.
 */
package com.dravenor.trialanyplayerCus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Custom list view adapter class to load items from search results
 */
public class ListSearchAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
	/**
	 * Both start as the same list object; filtering never changes data, it only points
	 * filteredData at a new list or back at data.
	 */
	private ArrayList<HashMap<String,String>> data,filteredData;
	/**
	 * Value 1 picks alternating white shades in getView; any other value picks the alternating tab
	 * background.
	 */
	private int theme=0;
	private LayoutInflater inflater=null;
	HashMap<String,String> storedata;
	HashMap<String, String> stores;
	public String sn;
	
	public ListSearchAdapter(Activity a, ArrayList<HashMap<String,String>> d, int playListTheme) 
	{
		activity = a;
		data=d;
		filteredData=d;
		// Each adapter keeps its own inflater, so clearAll on one leaves the others working.
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // i.e inlfate the xml layout
		theme=playListTheme;
		
	}
	
	/**
	 * clear resources
	 */
	public void clearAll()
	{
		activity = null;
		data=null;
		filteredData=null;
		inflater=null;
		
	}

	@Override
	public int getCount() 
	{
		// The null check lets the list still ask for a count after clearAll has dropped the lists.
		return filteredData==null?0:filteredData.size();
	}

	/**
	 * pos indexes the filtered subset, so it matches the row the user tapped.
	 */
	public HashMap<String,String> getSelectedSongDetail(int pos)
	{
		return filteredData.get(pos);
	}
	
	
	public ArrayList<Integer> getSongList()
	{
		ArrayList<Integer> al=new ArrayList<Integer>();
		
		for(int i=0;i<filteredData.size();i++)
		{
			// Every shown item's "IDSearch" value must parse as an int, or NumberFormatException
			// is thrown; the order follows the filtered rows.
			al.add(Integer.parseInt(filteredData.get(i).get("IDSearch")));
		}
						
		
		return al;
		
	}
	
	public ArrayList<String> getSongNameList()
	{
		ArrayList<String> sl=new ArrayList<String>();
		
		for(int i=0;i<filteredData.size();i++)
		{
			// Fields are joined with "&_&=#", e.g. "42&_&=#Song&_&=#Artist&_&=#3:20"; a missing key
			// appears as the text "null".
			sl.add(filteredData.get(i).get("IDSearch")+"&_&=#"+filteredData.get(i).get("titleSearch")+"&_&=#"
					+filteredData.get(i).get("artistSearch")+"&_&=#"
					+filteredData.get(i).get("durationNotSearch"));
			
					
		}
						
		
		return sl;
		
	}
	

	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, not the map; the row's data comes from
		// getSelectedSongDetail.
		return position;
		}
	
	public boolean onLoadClass(Class loadedClass) 
	{
		return false;
	}
	
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
		

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View vi=convertView;

		
		// A recycled row keeps its old text when the item map is empty, because the text is only
		// set inside the checks below.
		if(convertView==null)
			vi = inflater.inflate(R.layout.player_search_item, null);
		
		if(!filteredData.isEmpty())
		if(!filteredData.get(position).isEmpty())
		{
		
			TextView title = (TextView)vi.findViewById(R.id.song_name); // title
			TextView artist = (TextView)vi.findViewById(R.id.song_artist); // artist name
			TextView album = (TextView)vi.findViewById(R.id.song_album); // album

		
			storedata = filteredData.get(position); // get specific song
			title.setText(storedata.get("titleSearch"));
			artist.setText(storedata.get("artistSearch"));
			album.setText(storedata.get("albumSearch"));

		}
			
		if(theme==1)
			{
			// With theme 1, rows 0 and 2 get shade1 and rows 1 and 3 get shade2.
			if(position%2==0)
				vi.setBackgroundResource(R.color.list_white_shade1);
			else
				vi.setBackgroundResource(R.color.list_white_shade2);
			}
		else
			{
			
			// Odd rows get the tab drawable; even rows have their background cleared with resource
			// 0, which also resets recycled rows.
			if(position%2==1)
				vi.setBackgroundResource(R.drawable.tab_back_sharp);
			else
				vi.setBackgroundResource(0);
			
			}
		
		return vi;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() 
		{

						@SuppressWarnings("unchecked")
						@Override
						protected void publishResults(CharSequence constraint, FilterResults results) {
							// The list from performFiltering becomes the shown subset; a zero
							// count invalidates the list view instead of only refreshing it.
							filteredData = (ArrayList<HashMap<String,String>>) results.values;

							if(results.count > 0) {
							notifyDataSetChanged();
							} else {
							notifyDataSetInvalidated();
							}
							}


						@Override
						@SuppressLint("DefaultLocale")
						protected FilterResults performFiltering(CharSequence constraint) {
						FilterResults results = new FilterResults();
						// A null or empty query restores the full list, as the same data object.
						if(TextUtils.isEmpty(constraint)) {
						results.count = data.size();
						results.values = data;
						return results;
						}
						
						ArrayList<HashMap<String,String>> fData = new ArrayList<HashMap<String,String>>();

						// Matching is a case-insensitive substring test on title, then artist,
						// then album, and the else-if chain adds each item at most once. Example:
						// query "BEA" becomes "bea" and matches the title "Beat It". Each map
						// needs non-null values for all three keys, since toLowerCase is called on
						// them.
						String query = ((constraint.toString()).toLowerCase());
						for(int i = 0; i<data.size();i++){
						if(data.get(i).get("titleSearch").toLowerCase().contains(query)) {
						fData.add(data.get(i));

						} else if(data.get(i).get("artistSearch").toLowerCase().contains(query)) {
						fData.add(data.get(i));

						} else if(data.get(i).get("albumSearch").toLowerCase().contains(query)) {
							fData.add(data.get(i));

							}

						
						}
						results.count = fData.size();
						results.values = fData;
						return results;
						}
						};
						return filter;
				
	}



	

}

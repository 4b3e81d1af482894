/*
 * Song list for one genre: the genre ID from the intent goes into the inherited where field, and
 * list type 2 is built with its context menu. The header then shows a placeholder thumbnail and
 * the genre name.
 */
package com.dravenor.trialanyplayer;

import android.content.Intent;
import android.os.Bundle;

import com.player.anyplayertrial.R;

public class GenresSongList extends SongListCommonClass {
	String GeneresName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		GeneresName ="";
		Intent getNameFromLibrary = getIntent();
		
		// get data from library Fragment
		where = getNameFromLibrary
				.getStringExtra("com.player.anyplayer.GenresID");
		GeneresName = getNameFromLibrary
				.getStringExtra("com.player.anyplayer.GenresName");

		ListViewNumber = 2;

		setListViewOnTab(ListViewNumber);
		
		registerContextMenuCommon();
		
		// for artwork
		if(GeneresName != null && !GeneresName.isEmpty()){
			songThumbNail.setImageResource(R.drawable.empty_thumnail_mini);
			albumName.setText(GeneresName);
			
		}
		

	}

}

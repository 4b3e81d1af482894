/*
 * Song list for one album: copies the album ID, ID list and name from the intent into inherited
 * SongListCommonClass fields, then builds list type 1 with its context menu and shows the album
 * art and name.
 */
package com.dravenor.trialanyplayer;

import android.content.Intent;
import android.os.Bundle;

public class AlbumSongList extends SongListCommonClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent getNameFromLibrary = getIntent();
		
		// get data from library Fragment
		where 		= getNameFromLibrary.getStringExtra("com.player.anyplayer.AlbumID");
		whereVal	= getNameFromLibrary	.getStringArrayExtra("com.player.anyplayer.AlbumIDList");
		Album		= getNameFromLibrary.getStringExtra("com.player.anyplayer.AlbumName");
	    // Must be set before setListViewOnTab, which receives it.
	    ListViewNumber = 1;

		setListViewOnTab(ListViewNumber);
		
		registerContextMenuCommon();

		if(AlbumID != ""){
			setAlbumArt(AlbumID);
			albumName.setText(Album);
			
		}
		
	}

	
}

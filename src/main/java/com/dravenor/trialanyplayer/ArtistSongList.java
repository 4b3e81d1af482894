/*
 * Song list opened from the library with the same album extras and list type 1 as AlbumSongList;
 * it fills the inherited fields, builds the list and context menu, and shows art and name.
 */
package com.dravenor.trialanyplayer;

import android.content.Intent;
import android.os.Bundle;

public class ArtistSongList extends SongListCommonClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent getNameFromLibrary = getIntent();
		
		// get data from library Fragment
		where 		= getNameFromLibrary.getStringExtra("com.player.anyplayer.AlbumID");
		whereVal	= getNameFromLibrary	.getStringArrayExtra("com.player.anyplayer.AlbumIDList");
		Album		= getNameFromLibrary.getStringExtra("com.player.anyplayer.AlbumName");
	    // Set before setListViewOnTab so the list is built as type 1.
	    ListViewNumber = 1;

		setListViewOnTab(ListViewNumber);
		
		
		registerContextMenuCommon();
		
		if(AlbumID != ""){
			setAlbumArt(AlbumID);
			albumName.setText(Album);
			
		}
		
	}

}

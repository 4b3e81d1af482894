/*
 * Lists every artist in the media store by name and opens the songs of a clicked artist. The
 * artist cursor is kept open so a click can read back the id and name from the row at the clicked
 * position. They are passed to ArtistSongList as a selection on the artist id, its argument array
 * and the artist name. A result code of 200 from that screen finishes the hosting activity.
 */
package com.dravenor.trialanyplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravenor.trialanyplayerCus.ListArtist;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class Tab5 extends ListFragment {
  public static final String SELECTED_ALBUM_ID = "com.player.anyplayer.AlbumID";
  public static final String SELECTED_ALBUM_ID_LIST = "com.player.anyplayer.AlbumIDList";
  public static final String SELECTED_ALBUM_NAME = "com.player.anyplayer.AlbumName";
  Context context = getActivity();

  Cursor cursor;

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    context = getActivity();
    View artist = inflater.inflate(R.layout.tab5_layout, container, false);
    ArrayList<String> artistList = new ArrayList<String>();
    String[] projection = {MediaStore.Audio.Artists._ID,MediaStore.Audio.Artists.ARTIST};
    // Closing the previous cursor before the new query keeps one cursor open per fragment across
    // rebuilt views.
    if (cursor != null)
        cursor.close();
    cursor = context.getContentResolver().query(
        MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null,
        null, MediaStore.Audio.Artists.ARTIST);
    try{
      // One list entry per cursor row in the same order, which lets a click position address the
      // cursor directly. A null cursor leaves the list empty through the catch.
      while (cursor.moveToNext()) {
        artistList.add(cursor.getString(cursor
            .getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));

      }
    } catch(NullPointerException ex){
    }
    ListArtist adapter = new ListArtist(context, artistList,
        ((MyApp) context.getApplicationContext()).getPlayListTheme());
    setListAdapter(adapter);
    return artist;
  }
  
  @Override
  public void onDestroy() {
      if (cursor != null)
          cursor.close();
      super.onDestroy();
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    try{
      // No activity starts when the position is outside the cursor or the cursor is null.
      if (cursor.moveToPosition(position)) {
        String artistID = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.Artists._ID));
        String artistIDList[] = { artistID };
  
        // The extras reuse the album key constants but carry an artist selection "artist_id=?" and
        // its one-element argument array.
        String artistSelect = MediaStore.Audio.Media.ARTIST_ID + "=?";
        String artistName = cursor
            .getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
        Intent i = new Intent(context, ArtistSongList.class);
        i.putExtra(SELECTED_ALBUM_ID, artistSelect);
        i.putExtra(SELECTED_ALBUM_ID_LIST, artistIDList);
        i.putExtra(SELECTED_ALBUM_NAME, artistName);
        startActivityForResult(i, 100);
  
      }
    } catch(NullPointerException ex){
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The returned data is set on the parent activity when one exists, otherwise on the host,
    // before the host finishes.
    if(resultCode == 200){
      if(getActivity().getParent()==null)
        getActivity().setResult(200, data);
      else
        getActivity().getParent().setResult(200, data);
      getActivity().finish();
    }
  }
}

/*
 * Lists the device's music grouped by folder and opens a chosen folder's songs in another screen.
 * onCreateView asks the media store for music files and keeps those whose file still exists. It
 * sorts them by parent folder and groups them into folderList, while folderListHeader holds the
 * matching name and path for the list adapter. A click opens FolderSongList with the group's
 * display name and entries and waits for its result. A result code of 200 is handed to the hosting
 * activity, which then finishes.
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

import com.dravenor.trialanyplayerCus.ListFolder;
import com.player.anyplayertrial.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Tab3 extends ListFragment {
  public static final String SELECTED_FOLDER_NAME = "com.player.anyplayer.FolderName";
  public static final String SELECTED_FOLDER_SONG_LIST = "com.player.anyplayer.FolderSongs";

  /**
   * Replaced by getActivity() at the start of onCreateView, and that value is used for the query,
   * the adapter and the click intents.
   */
  Context context = getActivity();
  Cursor cursor;
  List<selectedListModel> songsList = new ArrayList<selectedListModel>();
  /**
   * Parallel to folderListHeader, so index i in each describes the same folder. Each inner list
   * holds the display name, then the full path, then one encoded entry per song.
   */
  ArrayList<ArrayList<String>> folderList = null;
  ArrayList<HashMap<String, String>> folderListHeader = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    context = getActivity();

    View folderView = inflater.inflate(R.layout.tab3_layout, container, false);
    String[] projection = { MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.DURATION};

    String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";

    // Only rows flagged as music are returned, ordered by file path.
    cursor = context.getContentResolver().query(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
        null, MediaStore.Audio.Media.DATA);
    List<String[]> songRows = new ArrayList<String[]>();

    Utilities utilities = new Utilities();
    try {
      // If the query returns null, the first moveToNext throws and the empty catch leaves songRows
      // empty, so the list shows no folders.
      while (cursor.moveToNext()) {
        String[] songRow = new String[5];
        String filePath = cursor.getString(cursor
            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // Rows with no path, or whose file no longer exists on disk, are skipped.
        if (filePath == null)
          continue;
        File songFile = new File(filePath);
        if (songFile.exists()) {

          // Row layout: 0 is the parent folder, 1 the id, 2 the title, 3 the artist and 4 the
          // formatted duration.
          songRow[0] = songFile.getParent();
          songRow[1] = cursor.getString(cursor
              .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
          songRow[2] = cursor.getString(cursor
              .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
          songRow[3] = cursor.getString(cursor
              .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
          String duration = cursor.getString(cursor
              .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
          // A missing or blank duration is formatted as "0" rather than passed on as null.
          if (duration == null || duration.trim().isEmpty()) {
            duration = "0";
          }

          songRow[4] = utilities.milliSecondsToTimer(duration);
          songRows.add(songRow);
        }
      }
    } catch (NullPointerException ex) {
    }
    if (cursor != null) {
      cursor.close();
    }

    this.folderList = new ArrayList<ArrayList<String>>();
    folderListHeader = new ArrayList<HashMap<String, String>>();
    if (songRows.size() > 0) {

      //  sorting folders path and song list
      Collections.sort(songRows, new Comparator<String[]>() {
        @Override
        public int compare(String[] string1, String[] string2) {
          return string1[0].toLowerCase().compareTo(string2[0].toLowerCase());
        }
      });

      String compareFolder = "";
      ArrayList<String> songsInFolder = null;
      HashMap<String, String> folderHeader = null;
      for (int i = 0; i < songRows.size(); i++) {
        String folder = songRows.get(i)[0];
        // The id, title, artist and duration are joined with the literal separators shown, so
        // whatever reads these entries must split on the same strings.
        String sng = songRows.get(i)[1] + "#&_&" + songRows.get(i)[2]+ "&_&=#"+songRows.get(i)[3]+"&_&=#"+songRows.get(i)[4];
        // A row in the same folder as the previous row extends the open group; any other row
        // closes that group and starts a new one.
        if (folder.equals(compareFolder)) {
          songsInFolder.add(sng);
        } else {

          String[] pathParts = folder.split("/");
          String displayName = folder;
          // The last path segment becomes the name, for example "Music" for "/sdcard/Music". When
          // split yields no parts, the full path is kept.
          if (pathParts.length > 0) {
            displayName = pathParts[pathParts.length - 1];
          }
          if (songsInFolder != null) {
            this.folderList.add(songsInFolder);
          }
          songsInFolder = new ArrayList<String>();
          songsInFolder.add(displayName);
          songsInFolder.add(folder);
          songsInFolder.add(sng);

          folderHeader = new HashMap<String, String>();
          folderHeader.put("folderName", displayName);
          folderHeader.put("folder", folder);
          folderListHeader.add(folderHeader);
        }
        // The last row flushes the open group. For example, two songs in /sdcard/Music and one in
        // /sdcard/Pod give [Music, /sdcard/Music, s1, s2] and [Pod, /sdcard/Pod, s3].
        if (i == songRows.size() - 1) {
          this.folderList.add(songsInFolder);
        }
        compareFolder = folder;
      }
    }

    ListFolder adapter = new ListFolder(context, folderListHeader,
        ((MyApp) context.getApplicationContext()).getPlayListTheme());
    setListAdapter(adapter);

    return folderView;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The path comes from the header at the clicked index and is compared with index 1 of the
    // group at that index. The search loop only decides whether any group has this path; the group
    // opened is still the one at the clicked position.
    String folderPath = folderListHeader.get(position).get("folder");
    ArrayList<String> folderSongs = folderList.get(position);
    boolean found=false;
    int selectedPosition = 0;
    if (folderPath.equals(folderSongs.get(1))) {
      found=true;
      selectedPosition = position;
    }
    else {
      for (int i = 0; i < folderList.size(); i++) {
        if (folderPath.equals(folderList.get(i).get(1))){
          found=true;
          selectedPosition = position;
          break;
        }
      }
    }

    if(found){
      String displayName = folderList.get(selectedPosition).get(0);
      Intent i = new Intent(context, FolderSongList.class);
      i.putExtra(SELECTED_FOLDER_NAME, displayName);
      i.putStringArrayListExtra(SELECTED_FOLDER_SONG_LIST, folderList.get(selectedPosition));
      startActivityForResult(i, 100);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 100 is not checked, only the result code. When this activity is embedded in a
    // parent activity, the result is set on the parent instead.
    if(resultCode == 200){
      if(getActivity().getParent()==null)
        getActivity().setResult(200, data);
      else
        getActivity().getParent().setResult(200, data);
      getActivity().finish();
    }
  }
}

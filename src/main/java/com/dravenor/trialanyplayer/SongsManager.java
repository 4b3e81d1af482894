package com.dravenor.trialanyplayer;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects .mp3 files by walking two fixed storage paths.
 */
public class SongsManager {
	
	@SuppressLint("SdCardPath")
	final String MEDIA_PATH1=new String("/mnt/sdcard/");
	final String MEDIA_PATH2=new String("/mnt/ext_card/");
	
	private ArrayList<HashMap<String, String>> songsList;
	
	List<selectedListModel> playList;
	
	public boolean extStorageAvailable() {
	    
		boolean mExternalStorageAvailable = false;
		
		String state = Environment.getExternalStorageState();

		// Read-only media counts as available, since scanning only reads. The state is that of
		// primary external storage; MEDIA_PATH2 is scanned whenever it is mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = true;
		    
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = false;
		 
		}
		
		return mExternalStorageAvailable;
	}
	
	// reads the ID3v1 tag from the last 128 bytes of the file
	public String[] mp3Info(File mp3) {
		
		// Slot 0 is title, 1 artist and 3 the album field; slot 2 is not filled here.
		String[] tags = new String[4];
		
	    try {
	        FileInputStream input = new FileInputStream(mp3);
	        int size = (int) mp3.length();
	        
	        // Jumps to the last 128 bytes, where an ID3v1 tag begins with "TAG".
	        input.skip(size - 128);
	        byte[] last128 = new byte[128];
	        input.read(last128);
	        // Decoded with the platform default charset.
	        String id3 = new String(last128);
	        
	        if (id3.substring(0, 3).equals("TAG")) {
	        	tags[0] = id3.substring(3, 33);
	            tags[1] = id3.substring(33, 63);
	            tags[3] = id3.substring(63, 93);
	            
	        } else {
	        	
	        	String mp3Filename = mp3.getName();
	        	// Without a tag, the file name minus its last four characters ("song.mp3" gives
	        	// "song") is used as both title and artist.
	        	tags[1] = tags[0] = mp3Filename.substring(0, mp3Filename.length() - 4);

	        }
	        input.close();
	    } catch (Exception ex) {
	    	// Any read failure falls back to the same name-based tags.
	    	String mp3Filename = mp3.getName();
        	tags[1] = tags[0] = mp3Filename.substring(0, mp3Filename.length() - 4);
	    }
       
		return tags;
	}

	/**
	 * Function to read all mp3 files from sdcard
	 * and store the details in ArrayList
	 * */
	public ArrayList<HashMap<String, String>> getPlayList(){
		//create ArrayList to initialize the songsList
		songsList = new ArrayList<HashMap<String, String>>();
		
		File dirInt = new File(MEDIA_PATH1);
		
		AddToPlayList(dirInt);
		
		// check and get only if external sd card available, 
		// if not available, then ignore this part
		if(extStorageAvailable()){
			File dirExt = new File(MEDIA_PATH2);
			AddToPlayList(dirExt);
			
		}
		
        //return playlist array list
        return songsList;
        
	}
	
	/**
	 * Returns a new, empty playlist; no files are read
	 * */
	public List<selectedListModel> getPlayList2(){
		//create ArrayList to initialize the playList
		playList = new ArrayList<selectedListModel>();
		
		File dirInt = new File(MEDIA_PATH1);
		
		if(extStorageAvailable()){
			File dirExt = new File(MEDIA_PATH2);
			
		}
		
        //return playlist array list
        return playList;
        
	}
	
	
	/**
	 * Walks folders depth first; an unreadable folder (list() returns null) is skipped. Always
	 * returns true.
	 */
	@SuppressLint("DefaultLocale")
	public boolean AddToPlayList(File dir){
		
		 System.out.println(dir.getAbsoluteFile());
			if(dir.isDirectory()){
				String[] children = dir.list();
				if (children != null) {
					for(String child : children){
						AddToPlayList(new File(dir, child));
					}
				}
			}else{
				String path = dir.getAbsoluteFile().toString(); //dir absolute name to path

				
				// The extension match ignores case, so ".mp3" and ".Mp3" both pass.
				if (path.toUpperCase().endsWith(".MP3")) { //select only mp3 files
					HashMap<String, String> song = new HashMap<String, String>();
					String[] tags = mp3Info(dir);
					
					song.put("songPath", path);
					song.put("songTitle", tags[0]);
					song.put("artist", tags[1]);
					
					if(tags[1].isEmpty()){
						song.put("artist", tags[2]);
					}
					
					// Adding each song to SongList
					songsList.add(song);
					
				}
				
			}
			
			return true;
	}
	
	/**
	 * Class to filter files which are having .mp3 extension
	 * */
	class FileExtensionFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return (name.toUpperCase().endsWith(".MP3"));
		}
	}
	

	
}

package com.rennovex.andisplay.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;

import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.state.AppState;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.fourthline.cling.support.model.item.TextItem;
import org.fourthline.cling.support.model.item.VideoItem;
import org.seamless.util.MimeType;

import ru.noties.debug.Debug;

public class MediaLibrary {
	/**
	 * Order matters here. getDocumentItems maps indexes 0 to 7 to the tags doc, docx, pdf, xls,
	 * xlsx, ppt, pptx and txt used in item ids, and its query has one placeholder for each of
	 * these eight types.
	 */
	public static String[] documentMimeTypes=new String[]{"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/pdf","application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation","text/plain"};
	public static ArrayList<MediaEntry> getAudioItems(String hostIP) {
		ArrayList<MediaEntry> mediaEntrys=new ArrayList<MediaEntry>();
		String[] proj = {"_id","title",MediaStore.Audio.Media.DATA,"artist","mime_type",MediaStore.Audio.Media.SIZE,MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.ALBUM,MediaStore.Audio.Media.ALBUM_ID};
		// With no selection and no sort order, every audio row on external storage is read in
		// provider order.
		Cursor cursor = DisplayApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null,null);
		
		if(cursor==null) return mediaEntrys;
        // The cursor starts before the first row, so the moveToNext at the top of each pass lands
        // on row i, and a continue still advances correctly on the next pass.
        for (int i = 0; i < cursor.getCount(); i++) {
			MediaEntry entry=new MediaEntry();
        	cursor.moveToNext();
        	int id=cursor.getInt(cursor.getColumnIndex("_id"));
        	String file_id = "audio-item-" + id;
        	String title=cursor.getString(cursor.getColumnIndex("title"));
        	String path=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        	String artist=cursor.getString(cursor.getColumnIndex("artist"));
        	String mime = cursor.getString(cursor.getColumnIndex("mime_type"));
        	long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
        	long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String AlbumN = cursor.getString(cursor.getColumnIndex("album"));
            int  AlbumId = cursor.getInt(cursor.getColumnIndex("album_id"));
            // Costs one extra album query per track and yields null when the album has no art row.
            String AlbumPicPath = getAlbumArtPath(AlbumId);
			Debug.d("albumArtPath:"+AlbumPicPath);
        	Res res = null;
			try {
				// The MIME type is split at its first slash, so "audio/mpeg" gives type "audio"
				// and subtype "mpeg". Without a slash, indexOf is -1, substring(0, -1) throws and
				// the row is skipped. A null MIME type throws NullPointerException, caught by the
				// general handler, which leaves res null.
				res = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), size, "http://" + hostIP + "/" + file_id);
			} catch (StringIndexOutOfBoundsException e) {
				Debug.d(e.toString());
					continue;
			} catch (Exception e) {
				Debug.d(e.toString());
			}
			// Catches the general-exception path, where res was never assigned.
			if (res == null) {
				continue;
			}
       		// MediaStore gives the duration in milliseconds; the Res receives it as HH:MM:SS.
       		String formattedDuration = DurationFormatter.formatMillis(duration);
			res.setDuration(formattedDuration);
       		// Parent container id "2" is shared by all tracks, and the artist is also given the
       		// Performer role.
       		MusicTrack item=new MusicTrack(file_id, "2", title, artist, AlbumN, new PersonWithRole(artist,"Performer"), res);
       		if(AlbumPicPath!=null){
       			item.addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create("http://" +hostIP+AlbumPicPath))});
       		}
			entry.setItem(item);
			entry.setTitle(title);
			entry.setPath(path);
			entry.setMimeType(mime);

			mediaEntrys.add(entry);
        }
        cursor.close();	
		return mediaEntrys;
	}

	public static ArrayList<MediaEntry> getImageItems(String hostIP) {
		ArrayList<MediaEntry> mediaEntrys=new ArrayList<MediaEntry>();
		// Each image scan also clears the shared AppState.transmitters collection.
		AppState.transmitters.clear();
		String[] projImage = {"_id","title",MediaStore.Images.Media.DATA,"mime_type",MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DESCRIPTION};
		// Image rows come back sorted by file path.
		Cursor cursor = DisplayApplication.instance.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projImage, null, null, MediaStore.Images.Media.DATA);
		
		if(cursor==null) return mediaEntrys;
		String[] projThumbnail={MediaStore.Images.Thumbnails.IMAGE_ID,MediaStore.Images.Thumbnails.DATA};
		// All image thumbnails are read once, up front, into thumbMap keyed by image id, so the
		// loop below needs no per-image query.
		Cursor thumbCursor=DisplayApplication.instance.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projThumbnail, null, null, null);
		HashMap<Integer, String> thumbMap=new HashMap<Integer,String>();

		// moveToFirst returns false on an empty table, so the do-while body never runs when there
		// are no thumbnails.
		if(thumbCursor != null && thumbCursor.moveToFirst()){  
	        do{  
	            int imagedId = thumbCursor.getInt(0);  
	            String thumbPath = thumbCursor.getString(1);
	            // If an image id repeats, the last thumbnail path seen wins.
	            thumbMap.put(imagedId, thumbPath);
	        } while (thumbCursor.moveToNext());
		}
		if(thumbCursor != null){
			thumbCursor.close();
		}
        for (int i = 0; i < cursor.getCount(); i++) {
        	MediaEntry entry=new MediaEntry();
        	cursor.moveToNext();
        	int id=cursor.getInt(cursor.getColumnIndex("_id"));
            String file_id = "image-item-" + id;
            String title=cursor.getString(cursor.getColumnIndex("title"));
            String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String mime=cursor.getString(cursor.getColumnIndex("mime_type"));

            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            String description = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION));
        	String uri="http://" + hostIP + "/" + file_id;
        	Res res = null;
			if (mime == null){
				continue;
			}
        	try {
        		
				res = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)),size, uri);
			} catch (StringIndexOutOfBoundsException e) {
				Debug.d(e.toString());
					continue;
			} catch (Exception e) {
				Debug.d(e.toString());
			}
        	if (res == null) {
				continue;
			}

        	// Parent container id "3" is used for all images, and the creator argument is a fixed
        	// string.
        	ImageItem imageItem=new ImageItem(file_id, "3", title, "unkown", res);
        	// Thumbnails are keyed by the image's media id
        	if(thumbMap.containsKey(id)){
        		String thumbPath=thumbMap.get(id);
				if(thumbPath!=null){
					entry.setThumbnail(thumbPath);
				}
        		// Unlike the audio album-art URI, a slash is inserted here between the host and
        		// the thumbnail path.
        		imageItem.addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create("http://" + hostIP + "/" +thumbPath))});
        	}
			imageItem.setDescription(description);
			entry.setItem(imageItem);
			entry.setTitle(title);
			entry.setPath(path);
			entry.setMimeType(mime);
        	mediaEntrys.add(entry);
}
    	cursor.close();
		return mediaEntrys;
	}
	public static ArrayList<MediaEntry> getVideoItems(String hostIP) {
		ArrayList<MediaEntry> mediaEntrys=new ArrayList<MediaEntry>();

		String[] proj={MediaStore.Video.Media._ID,MediaStore.Video.Media.TITLE,MediaStore.Video.Media.DATA,MediaStore.Video.Media.ARTIST,MediaStore.Video.Media.MIME_TYPE,MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DURATION,MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DESCRIPTION};
		String[] projThumbnail={MediaStore.Video.Thumbnails.DATA,MediaStore.Video.Thumbnails.VIDEO_ID};
		Cursor moviesCursor=DisplayApplication.instance.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,proj,null,null,null);
		if(moviesCursor==null) return mediaEntrys;
        for (int i = 0; i < moviesCursor.getCount(); i++) {
        	MediaEntry entry=new MediaEntry();
        	moviesCursor.moveToNext();
            int id = moviesCursor.getInt(moviesCursor.getColumnIndex(MediaStore.Video.Media._ID));
            String file_id = "video-item-" + id;
            String title=moviesCursor.getString(moviesCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            String path=moviesCursor.getString(moviesCursor.getColumnIndex(MediaStore.Video.Media.DATA));
			Debug.d("filePath:"+path);
            String artist=moviesCursor.getString(moviesCursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
            String mime=moviesCursor.getString(moviesCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
            long size = moviesCursor.getLong(moviesCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            long duration =moviesCursor.getLong(moviesCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            String resolution = moviesCursor.getString(moviesCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
			String description=moviesCursor.getString(moviesCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION));
            // Runs one thumbnail query per video, filtered by VIDEO_ID. Only the first match is
            // used, and thumbPath stays null when there is none.
            Cursor thumbCursor=DisplayApplication.instance.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projThumbnail, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
            String thumbPath=null;
            if(thumbCursor!=null&&thumbCursor.moveToFirst()){
            	thumbPath=thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
            if(thumbCursor!=null){
            	thumbCursor.close();
            }
        	Res res = null;
			try {
				res = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), size, "http://" + hostIP + "/" + file_id);
			} catch (StringIndexOutOfBoundsException e) {
				Debug.d(e.toString());
					continue;
			} catch (Exception e) {
				Debug.d(e.toString());
			}
        	if (res == null) {
				continue;
			}
			String formattedDuration = DurationFormatter.formatMillis(duration);
			res.setDuration(formattedDuration);
			res.setResolution(resolution);
			// Built for every row but attached only when thumbPath is non-null; as with audio art,
			// the path follows the host with no slash added.
			DIDLObject.Property[] properties={new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create("http://" + hostIP + thumbPath))};
			// Parent container id "1" is used for all videos.
			VideoItem videoItem=new VideoItem(file_id, "1", title, artist, res);
			if(thumbPath!=null){
				videoItem.addProperties(properties);
			}

			videoItem.setDescription(description);
			entry.setItem(videoItem);
			entry.setTitle(title);
			entry.setPath(path);
			entry.setThumbnail(thumbPath);
			entry.setMimeType(mime);
			// For videos, the entry's albumArt field carries the formatted duration string, not an
			// image path.
			entry.setAlbumArt(formattedDuration);
			mediaEntrys.add(entry);
		}
		moviesCursor.close();
		return mediaEntrys;
	}

    /**
     * Looks up the album row by id in the audio albums table and returns its first column, the
     * album_art path. It returns null when the query yields no rows or columns.
     */
    private static String getAlbumArtPath(int albumId) {
    	String[] proj = { "album_art" };
    	String path=null;
    	Cursor cursor=DisplayApplication.instance.getContentResolver().query(Uri.parse("content://media/external/audio/albums/" + Integer.toString(albumId)), proj, null, null, null );
    	if(cursor.getCount()>0 && cursor.getColumnCount()>0){
    		cursor.moveToNext();
    		path = cursor.getString(0);
    	}
    	cursor.close();
    	return path;
    }
	public static ArrayList<MediaEntry> getDocumentItems(String[] pipeMimeTypes, String hostIP) {
		String[] projDoc={Files.FileColumns._ID,Files.FileColumns.TITLE,Files.FileColumns.DATA,Files.FileColumns.SIZE,Files.FileColumns.MIME_TYPE};
		Uri fileUri=Files.getContentUri("external");


		// The selection ORs eight "mime_type = ?" terms, so pipeMimeTypes must supply exactly
		// eight values, one per placeholder, e.g. documentMimeTypes.
		Cursor fileCursor=DisplayApplication.instance.getContentResolver().query(fileUri, projDoc, "mime_type" +" = ? or "+ "mime_type" +" = ? or "+"mime_type" +" = ? or "+"mime_type" +" = ? or "+"mime_type" +" = ?  or "+"mime_type" +" = ? or "+"mime_type" +" = ? or "+"mime_type" +" = ?", pipeMimeTypes, null);
		ArrayList<MediaEntry> list=new ArrayList<>();
		if(fileCursor==null) return list;
		// moveToNext from the before-first position visits every row once and ends when it returns
		// false.
		while(fileCursor.moveToNext()) {
			String title=fileCursor.getString(fileCursor.getColumnIndexOrThrow(Files.FileColumns.TITLE));
			String path=fileCursor.getString(fileCursor.getColumnIndexOrThrow(Files.FileColumns.DATA));
			long size=fileCursor.getLong(fileCursor.getColumnIndexOrThrow(Files.FileColumns.SIZE));
			String mime=fileCursor.getString(fileCursor.getColumnIndexOrThrow(Files.FileColumns.MIME_TYPE));
			// type stays empty for a MIME type outside documentMimeTypes, giving ids such as
			// "text-item-42".
			String type="";
			if(mime.equals(MediaLibrary.documentMimeTypes[0])) {
				type="doc";
			}
			if(mime.equals(MediaLibrary.documentMimeTypes[1])) {
				type="docx";
			}
			if(mime.equals(MediaLibrary.documentMimeTypes[2])) {
				type="pdf";
			}
			if(mime.equals(MediaLibrary.documentMimeTypes[3])) {
				type="xls";
			}
			if(mime.equals(MediaLibrary.documentMimeTypes[4])) {
				type="xlsx";
			}
			if(mime.equals(MediaLibrary.documentMimeTypes[5])) {
				type="ppt";
			}
			if(mime.equals(MediaLibrary.documentMimeTypes[6])) {
				type="pptx";
			}
			if(mime.equals(MediaLibrary.documentMimeTypes[7])) {
				type="txt";
			}
			// For example, application/pdf with _ID 42 gives "text-item-pdf42", which is also the
			// last URL segment.
			String item_id="text-item-"+type+fileCursor.getString(fileCursor.getColumnIndexOrThrow(Files.FileColumns._ID));
			String uri="http://"+hostIP+"/"+item_id;
			Res res=null;
			try {
				res=new Res(new MimeType(mime.substring(0,mime.indexOf('/')),mime.substring(mime.indexOf('/')+1)),size,uri);
			} catch (StringIndexOutOfBoundsException e) {
				Debug.d(e.toString());
					continue;
			}catch (Exception e) {
				Debug.d(e.toString());
			}
			if(res==null) {
				continue;
			}
			// Uses the four-argument constructor, so thumbnail and albumArt stay null. Parent
			// container id "5" is used for all documents.
			MediaEntry mediaEntry=new MediaEntry(title,mime,path,size);
			TextItem textItem = new TextItem(item_id,"5",title,"UNKOWN",res);
			mediaEntry.setItem(textItem);
			list.add(mediaEntry);
		}
		fileCursor.close();
		return list;

	}
}

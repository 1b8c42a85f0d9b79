/*
 * Holds one media file's path, title, MIME type, thumbnail and album-art strings, two selection
 * flags, and the Cling DIDL item that publishes it. Identity rests on the path alone.
 */
package com.rennovex.andisplay.media;

import org.fourthline.cling.support.model.item.Item;

public class MediaEntry {
	public String path;
	public String title;
	public String label;
	public String mimeType;
	public String thumbnail;
	public String albumArt;
	/**
	 * Stays null until a MediaLibrary query attaches the DIDL item built for this file.
	 */
	public Item item=null;
	public boolean enabled=false;
	public boolean selected=false;

	public void setItem(Item item) {
		this.item=item;
	}

	public MediaEntry(String title, String mimeType, String path, long size) {
		this.title=title;
		this.mimeType=mimeType;
		this.path=path;
	}

	public MediaEntry() {
	}

	public void setPath(String path) {
		this.path=path;
	}
	public String getPath() {
		return path;

	}

	public void setTitle(String title) {
		this.title=title;
	}
	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object o) {
		if(this==o) {
			return true;
		}
		if (!(o instanceof MediaEntry)) {
			return false;
		}
		MediaEntry mediaEntry=(MediaEntry)o;
		// Two entries are equal exactly when their paths match, two null paths counting as a
		// match, whatever their titles or items. Lists and sets therefore treat same-path entries
		// as duplicates.
		return path!=null?path.equals(mediaEntry.path):mediaEntry.path==null;
	}

	public String getMimeType() {
		return mimeType;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isSelected() {
		return selected;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: a null path hashes to 0, otherwise to the path's own hash.
		int result=path!=null?path.hashCode():0;
		return result;
	}

	public void setSelected(boolean selected) {
		this.selected=selected;
	}
	public Item getItem() {
		return item;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail=thumbnail;

	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setMimeType(String mimeType){
		this.mimeType=mimeType;
	}
	public String getAlbumArt() {
		return albumArt;
	}

	public void setAlbumArt(String albumArt) {
		this.albumArt=albumArt;
	}
}

/*
 * Builds cache paths for video thumbnails under <external storage>/msi/.videothumb and writes
 * bitmaps to disk as PNG or JPEG, chosen by the file extension.
 */
package com.rennovex.andisplay.media;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailUtil {


	public static String getVideoThumbPath(String path, String thumbName) {
		String thumbPathParent = StorageUtil.getExternalStoragePath() + "/msi/" + ".videothumb";
		// For example, thumbName "42" gives <external>/msi/.videothumb/video_thumb_42.png.
		return thumbPathParent+ File.separator + "video_thumb_" + thumbName + ".png";
	}

    public static void saveBitmap(Bitmap bm, String filePath) throws IOException{
		if(bm!=null && !TextUtils.isEmpty(filePath)){
			// Only .png, .jpg and .jpeg are written; any other extension returns without writing.
			// A null bitmap or empty path does nothing.
			String ext=StorageUtil.getFileExtension(filePath);
			CompressFormat cf=CompressFormat.PNG;
			if(".png".equalsIgnoreCase(ext)){
				cf=CompressFormat.PNG;
			}
			else if(".jpeg".equalsIgnoreCase(ext) || ".jpg".equalsIgnoreCase(ext)){
				cf=CompressFormat.JPEG;
			}else return;

			File file=new File(filePath);
			FileOutputStream fos= new FileOutputStream(file);
			try {
				// Quality 70 matters only for JPEG, since PNG is lossless. The stream is closed in
				// finally even if compress throws. The parent folder must already exist, or the
				// FileOutputStream constructor throws.
				if(bm.compress(cf, 70, fos)){
					fos.flush();
				}
			} finally {
				fos.close();
			}
		}
    }
}

/*
 * Resolves storage locations and path pieces. The primary external storage path and a removable
 * volume path are looked up on demand and cached in AppState. getStorageFolderName uses them to
 * name the top-level folder a file sits in. findVolumePath reaches StorageManager's volume list
 * through reflection.
 */
package com.rennovex.andisplay.media;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.state.AppState;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtil {
	// Resolves and caches the external storage path when the class loads
	static {
		String launcherIconPath=StorageUtil.getExternalStoragePath()+"/msi/ic_launcher.png";
	}
	public static String getFileExtension(String path) {
		if(path != null) {
			// Takes the last dot anywhere in the path, dot included: "a/b.tar.gz" gives ".gz", and
			// a null path or one with no dot gives "".
			int dot= path.lastIndexOf(".");
			if(-1!=dot) {
				return path.substring(dot);
			}
		}
		return "";
	}
	/**
	 * Caches the path in AppState.externalStoragePath once storage is mounted. Until then it
	 * returns "" without caching, so the next call checks again.
	 */
	public static String getExternalStoragePath() {
		if (AppState.externalStoragePath !=null){
			return AppState.externalStoragePath;
		}
		String sDcString = Environment.getExternalStorageState();
		if (sDcString.equals(Environment.MEDIA_MOUNTED) ) {
			AppState.externalStoragePath= Environment.getExternalStorageDirectory().toString();
			return AppState.externalStoragePath;
		}
		return "";
	}


	/**
	 * Only a non-null result is cached, so a failed lookup is repeated on the next call.
	 */
	public static String getRemovableStoragePath() {
		if(AppState.removableStoragePath != null) {
			return AppState.removableStoragePath;
		}
		AppState.removableStoragePath =findVolumePath(true);
		return AppState.removableStoragePath;
	}
	public static String getStorageFolderName(String filePath) {
		String externalStoragePath=StorageUtil.getExternalStoragePath();
		if(externalStoragePath != null) {
			// When storage is unmounted the path is "", which every string contains. The isEmpty
			// check then skips the slicing and the method returns null.
			if(filePath.contains(externalStoragePath)) {
				if (!TextUtils.isEmpty(externalStoragePath)) {
					// Take an external path of /storage/emulated/0 (length 19) and the file
					// /storage/emulated/0/DCIM/Camera/a.jpg. firstSlashIndex is 20 and
					// secondSlashIndex is 24, giving "DCIM". A file directly under the root has no
					// later slash and returns its own name.
					int firstSlashIndex=filePath.indexOf("/",externalStoragePath.length())+1;
					int secondSlashIndex=filePath.indexOf("/", externalStoragePath.length() + 1);
					secondSlashIndex=secondSlashIndex == -1?filePath.length():secondSlashIndex;
					String stringDirectory=filePath.substring(firstSlashIndex,secondSlashIndex);
					return stringDirectory;
				}
			}else if (filePath.contains("/system/media/Pre-loaded/Pictures")){
				return "Pictures";
			}

		}else {
			String removableStoragePath=StorageUtil.getRemovableStoragePath();
			if(removableStoragePath!= null&& !TextUtils.isEmpty(removableStoragePath)) {
				int firstSlashIndex=filePath.indexOf("/",removableStoragePath.length())+1;
				int secondSlashIndex=filePath.indexOf("/", removableStoragePath.length() + 1);
				secondSlashIndex=secondSlashIndex == -1?filePath.length():secondSlashIndex;
				String stringDirectory=filePath.substring(firstSlashIndex,secondSlashIndex);
				// Folders on the removable volume are returned with an "OUTSD-" prefix.
				return "OUTSD-"+stringDirectory;
			}
		}
		return null;
	}
	/**
	 * Returns the path of the first volume whose isRemovable equals hasRemovable. It returns null
	 * when no volume matches or a reflective call fails; failures are only printed.
	 */
	@SuppressWarnings("rawtypes")
	private static String findVolumePath(boolean hasRemovable) {
		StorageManager sm=(StorageManager) DisplayApplication.instance.getSystemService(Context.STORAGE_SERVICE);
		try {
			Class storageVolumeClazz=Class.forName("android.os.storage.StorageVolume");
			Method methodGetVolumeList=sm.getClass().getMethod("getVolumeList");
			Method getPathMethod=storageVolumeClazz.getMethod("getPath");
			Method isRemovableMethod=storageVolumeClazz.getMethod("isRemovable");
			// The volume list comes back as an array of StorageVolume objects, read through
			// java.lang.reflect.Array because the element type is only reached reflectively.
			Object result=methodGetVolumeList.invoke(sm);
			final int length= Array.getLength(result);
			for(int i=0;i<length;i++){
				Object storageVolumeElement=Array.get(result, i);
				String path=(String) getPathMethod.invoke(storageVolumeElement);
				boolean isRemovable=(Boolean)isRemovableMethod.invoke(storageVolumeElement);
				if(hasRemovable== isRemovable) return path;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		return null;
	}
}

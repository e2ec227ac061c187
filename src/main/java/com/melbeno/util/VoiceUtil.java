/*
 * Finds a stored file under external storage, returning null when the name is blank, storage is
 * unmounted, or the folder or file is missing.
 */
package com.melbeno.util;

import android.os.Environment;

import java.io.File;

public class VoiceUtil
{
	public static File getCache(String storeDir,String fileName)
	{
		if(fileName.trim().length()<1){
			return null;
		}
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// storeDir is appended with no separator, so it needs a leading slash, as in
			// "/ibaby/bp".
			String pathName = Environment.getExternalStorageDirectory() + storeDir;
			File path = new File(pathName);
			if(path.exists()){
				File file = new File(pathName,fileName);
				if(file.exists()){
					return file;
				}
			}
		}
		return null;
	}
}

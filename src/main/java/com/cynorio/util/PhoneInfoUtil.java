/*
 * Allows a picture only when free disk space is over 3*1024 and available memory over 30*1024,
 * both as returned by FileUtils.
 */
package com.cynorio.util;

import android.annotation.SuppressLint;

/**
 * 手机信息获取工具类
 */
@SuppressLint("NewApi")
public class PhoneInfoUtil {
	
	public static boolean spaceAllowTakePicture() {
		long internalStorageSpaceSurplus=FileUtils.getFreeDiskSpace();//内存剩余空间
		long availMemory = FileUtils.getAvailMemory(CihiApp.getInstance());//运行内存剩余空间
		
		// Both values must be strictly greater; a value equal to its threshold fails.
		if(internalStorageSpaceSurplus>3*1024&&availMemory>30*1024){//判断内存剩余空间与运行内存剩余空间是否足够
			return true;
		}else {
			return false;
		}
	}
}

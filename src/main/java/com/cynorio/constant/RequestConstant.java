/*
 * Integer request codes, each value distinct, so one code can be told apart from every other.
 */
package com.cynorio.constant;

public class RequestConstant {

	public static final int REQUEST_CODE_BURN = 5;
	
	public static final int REQUEST_CODE_LOCATION = 6;

	public static final int REQUEST_CODE_PHOTO_ALBUM = 10;

	public static final int REQUEST_CODE_CAMERA = 11;

	public static final int REQUEST_CODE_GIFT = 12;

	public static final int REQUEST_CODE_PRAISECOUNT = 13;

	public static final int REQUEST_CODE_VIDEO = 22;

}

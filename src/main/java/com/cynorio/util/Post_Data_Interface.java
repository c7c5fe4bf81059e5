package com.cynorio.util;

/**
 * Single-method callback. Implementations receive the request data as a String.
 */
public interface Post_Data_Interface {
	/**
	 * 请求回调 
	 * @param data
	 */
	public void get_data(String data);

}

/*
 * Reports the active network as one of the NET_ constants, or tests whether any connection exists,
 * using ConnectivityManager.
 */
package com.cynorio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {
	public static final int NET_CMWAP = 2;  
	public static final int NET_CMNET = 1;
	public static final int NET_4G = 4;
	public static final int NET_WIFI = 3;
	public static final int NET_NONE = -1;
	
	
	
	/** 
     * 返回网络类型 
     */  
    public static int getAPNType(Context context) {  
        // NET_NONE is returned when there is no active network. It is also returned when the type
        // is neither mobile nor wifi and the subtype is not LTE.
        int netType = NET_NONE;  
        ConnectivityManager connMgr = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();  
        if (networkInfo == null) {  
            return netType;  
        }
        
        int nType = networkInfo.getType();  
        // Subtype LTE maps to NET_4G and is checked first, so it takes precedence over the mobile
        // and wifi checks.
        if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE){
        	netType = NET_4G;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {  
        	// On a mobile network, extra info equal to "cmnet" (ignoring case) gives NET_CMNET;
        	// any other or missing extra info gives NET_CMWAP.
        	if (networkInfo.getExtraInfo()!=null && 
        			"cmnet".equals(networkInfo.getExtraInfo().toLowerCase()))
        	{
        		netType = NET_CMNET;
        	} else{  
        		netType = NET_CMWAP;  
        	} 
        }  else if (nType == ConnectivityManager.TYPE_WIFI) {  
        	netType = NET_WIFI;  
        }  
        return netType;  
    } 
    
    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * ConnectivityManager also yields false.
     */
    public static boolean isHaveNetConnected(Context context) {
		boolean bRet = false;
		ConnectivityManager connectivity =  (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		  if (connectivity != null) {
		   NetworkInfo info = connectivity.getActiveNetworkInfo();
		   if (info != null && info.isConnectedOrConnecting()) {
			   bRet = true;   
		   } else {
			   	bRet = false;
		   }
		  }
		return bRet;  
	    }
}

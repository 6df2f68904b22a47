/*
 * Reports whether any network is connected or connecting, and whether the mobile network is.
 */
package com.dalridor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
	public static boolean isOnline(Context c){
	   ConnectivityManager  cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo netInfo = cm.getActiveNetworkInfo();  
	   return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	
	public static boolean is3gNet(Context c){
		boolean mobileConnected = false;
		boolean wifiConnected = false;
	   ConnectivityManager    conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	   try {
			// A device without that network type can give null here; the exception is caught and
			// the flag stays false.
			mobileConnected = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		} catch (Exception e) {
		}
		try {
			wifiConnected = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		} catch (Exception e) {
			
		}
		System.out.println(mobileConnected + " net " + wifiConnected);
		// Only the mobile state is returned, and the wifi state is only printed.
		return mobileConnected;
		
		
	}
}

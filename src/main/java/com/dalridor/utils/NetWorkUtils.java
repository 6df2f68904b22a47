package com.dalridor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
	public static boolean isOnline(Context c){
	   ConnectivityManager  cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo netInfo = cm.getActiveNetworkInfo();  
	   // A network that is still connecting counts as online; no active network gives false.
	   return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	
	public static boolean is3gNet(Context c){
		boolean flagA = false;
		boolean flagB = false;
	   ConnectivityManager    conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	   try {
			// A missing network type causes an exception here, which is swallowed and leaves the
			// flag false.
			flagA = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		} catch (Exception e) {
		}
		try {
			flagB = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		} catch (Exception e) {
			
		}
		System.out.println(flagA + " net " + flagB);
		// Only the mobile state is returned; the wifi state is just printed.
		return flagA;
		
		
	}
}

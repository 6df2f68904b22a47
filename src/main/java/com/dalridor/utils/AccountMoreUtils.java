/*
 * Keeps several accounts in the "user_info" shared preferences as parallel comma-separated lists:
 * ids, emails, names, mobiles, head pictures and islogin flags. Elements at the same index
 * describe one account, and separate single keys hold the current user. The string helpers find,
 * replace, drop and flag elements by value or position. The Context methods read the lists, find
 * an account's index from its uid in accountids, and apply the same edit to each list so the lists
 * stay aligned. Every write ends with commit.
 */
package com.dalridor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalridor.base.db.bean.AccountLists;

public class AccountMoreUtils {
	
	/**判断properties是否有特定的值*/
	public static boolean strExist(String array, String value){
		// Returns true as soon as any comma-separated element equals value, ignoring case, so
		// "3,7,12" with "7" gives true and with "1" gives false; a null or empty array gives
		// false.
		boolean status = false;
		if(!(array==null)){
			if(!array.equals(""))
			{
				for(int i =0 ;i<array.split(",").length;i++)
				{
					if(array.split(",")[i].equalsIgnoreCase(value))
						return true;
				}
			}
		}
		
		return status;
	}

	/**改变properties的内容*/
	public static String strChangeValue(String array, String value){

		// Every element equal to value, ignoring case, becomes "0" and the list is joined again,
		// so "1,0,1" with "1" gives "0,0,0"; null or empty input is returned as it is.
		String nowValue = array;
		if(!(array==null)){
			if(!array.equals(""))
			{
				nowValue = "";
				String[] temps = array.split(",");
				for(int i =0 ;i<temps.length;i++)
				{
					if(temps[i].equalsIgnoreCase(value))
						temps[i] = "0";
						
					if(nowValue.equals(""))
						nowValue = temps[i];
					else
						nowValue = nowValue+"," + temps[i];
				}
			}
		}
		return nowValue;
	}
	 
	/**改变properties的内容*/
	public static String strChangeLogin(String array, String value, int remain_index){

		// Applied to the islogin flags: matches of value become "0" and the element at
		// remain_index becomes "1", so "1,0,0" with "1" and index 2 gives "0,0,1". A match sitting
		// at remain_index still becomes "0" because the first test wins, and an index of -1 only
		// clears.
		String nowValue = array;
		if(!(array==null)){
			if(!array.equals(""))
			{
				nowValue = "";
				String[] temps = array.split(",");
				for(int i =0 ;i<temps.length;i++)
				{
					if(temps[i].equalsIgnoreCase(value))
						temps[i] = "0";
					else if(i==remain_index)
						temps[i] = "1";
						
					if(nowValue.equals(""))
						nowValue = temps[i];
					else
						nowValue = nowValue+"," + temps[i];
				}
			}
		}
		return nowValue;
	}
	/**去掉contain中的value, 逗号分开*/ 
	public static String strRemove(String contain, String value){
		// Drops every element equal to value, ignoring case, so "a,b,a" with "a" gives "b"; a null
		// or empty contain is returned unchanged.
		String nowValue = contain;
		if(!(contain==null)){
			if(!contain.equals(""))
			{
				nowValue = "";
				String[] temps = contain.split(",");
				for(int i =0 ;i<temps.length;i++)
				{
					if(temps[i].equalsIgnoreCase(value))
						continue;
						
					if(nowValue=="")
						nowValue = temps[i];
					else
						nowValue = nowValue+"," + temps[i];
				}
			}
		}
		
		return nowValue;
	}
	public static String strRemove(String contain, int rmpos){
		// Drops the element at rmpos; for example "a,b,c" with 1 gives "a,c". A position outside
		// the list leaves it as it was.
		String nowValue = contain;
		if(!(contain==null)){
			if(!contain.equals(""))
			{
				nowValue = "";
				// split drops trailing empty elements, so "a,b," comes back as "a,b" even when
				// nothing is removed.
				String[] temps = contain.split(",");
				for(int i =0 ;i<temps.length;i++)
				{
					if(i==rmpos)
						continue;
						
					// The first element kept takes no comma, even when it is empty.
					if(i==(rmpos==0?1:0))
						nowValue = temps[i];
					else
						nowValue = nowValue+"," + temps[i];
				}
			}
		}
		return nowValue;
	}
	/**
	 * Gives the zero-based position of value among the elements, comparing trimmed strings and
	 * ignoring case, so " 12, 7" with "7" gives 1. It gives -1 when the value is absent or contain
	 * is null or empty; value itself must not be null, since it is trimmed.
	 */
	public static int indexOfArray(String contain, String value ){
		int cnt = -1;
		if(!(contain==null)){
			if(!contain.equals(""))
			{
				String compareValue = value.trim();
				String temps[] = contain.split(",");
				for(int i=0;i<temps.length;i++)
				{
					temps[i] = temps[i].trim();
					if(temps[i].equalsIgnoreCase(compareValue))
						return i;
				}
					
			}
		}
			
		return cnt;
	}
	
	/**
	 * Replaces rather than inserts the element at position: "a,b,c" with "x" at 1 gives "a,x,c",
	 * and a position at or past the end appends, so 3 gives "a,b,c,x". A null or empty contain
	 * yields value alone.
	 */
	public static String addValueToArray(String contain, String value, int position)
	{
		String nowValue = value;
		if(!(contain==null)){
			if(!contain.equals(""))
			{
			
				nowValue = contain;
				String[] temps = contain.split(",");
				if(position>=temps.length)
				{
					nowValue = contain+","+value;
				}
				else
				{
					nowValue = "";
					for(int i=0;i<temps.length;i++)
					{
						if(i==position){
							if(nowValue.equals(""))
								nowValue = value;
							else
								nowValue = nowValue+","+value;
						}
						else{
							if(nowValue.equals(""))
								nowValue = temps[i];
							else
								nowValue = nowValue+","+temps[i];
						}
					}
				}
			}
		}
		
		return nowValue;
	}
	
	/**
	 * Clears the current user and every account list in user_info, where uid -1 marks that nobody
	 * is signed in; commit writes synchronously before returning.
	 */
	public static void AccLogout(Context context)
	{
		SharedPreferences userShare = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userShareEditor = userShare.edit();
		userShareEditor.putInt("uid", -1);
		userShareEditor.putString("email", "");
		userShareEditor.putString("username", "");
		userShareEditor.putString("mobile", "");
		userShareEditor.putString("accountids", "");
		userShareEditor.putString("accountemails", "");
		userShareEditor.putString("accountnames", "");
		userShareEditor.putString("accountmobile", "");
		userShareEditor.putString("accounthead", "");
		userShareEditor.putString("islogin", "");
		
		userShareEditor.commit();
	}
	
	
	public static void removeAccount(Context context, AccountLists acc)
	{
		SharedPreferences userShare = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userShareEditor = userShare.edit();
		String uids = userShare.getString("accountids", "");
		String emails = userShare.getString("accountemails", "");
		String names = userShare.getString("accountnames", "");
		String logins = userShare.getString("islogin", "");
		String mobiles = userShare.getString("accountmobile", "");
		String headpics = userShare.getString("accounthead", "");
		// The account's index in accountids is its index in each other list, so all six lists drop
		// the same position and stay aligned. When the uid is absent, the lists are written back
		// exactly as read.
		int displayIdx = AccountMoreUtils.indexOfArray(uids, Integer.toString(acc.getUid()));
		if(displayIdx != -1){
			uids = AccountMoreUtils.strRemove(uids, displayIdx);
			emails = AccountMoreUtils.strRemove(emails, displayIdx);
			names = AccountMoreUtils.strRemove(names, displayIdx);
			mobiles = AccountMoreUtils.strRemove(mobiles, displayIdx);
			headpics = AccountMoreUtils.strRemove(headpics, displayIdx);
			logins = AccountMoreUtils.strRemove(logins, displayIdx);
		}	
		
		// Removing the signed-in account also clears the current-user keys, leaving uid -1 as a
		// logout does.
		if(acc.isLogin()){
			userShareEditor.putInt("uid", -1);
			userShareEditor.putString("email", "");
			userShareEditor.putString("username", "");
			userShareEditor.putString("mobile", "");
			
		
		}
		userShareEditor.putString("accountids", uids);
		userShareEditor.putString("accountemails", emails);
		userShareEditor.putString("accountnames", names);
		userShareEditor.putString("accountmobile", mobiles);
		userShareEditor.putString("accounthead", headpics);
		userShareEditor.putString("islogin", logins);
		userShareEditor.commit();
	}
	
	
	public static void ChangeAccount(Context context, AccountLists acc)
	{
		SharedPreferences userShare = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userShareEditor = userShare.edit();
		
		String logins = userShare.getString("islogin", "");
		String  uids= userShare.getString("accountids", "");
		// For an account not yet signed in, this moves the single "1" in islogin to that account's
		// position. In both cases the current-user keys are then overwritten from acc.
		if(acc.isLogin()==false){

			int displayIdx = AccountMoreUtils.indexOfArray(uids, Integer.toString(acc.getUid()));
			
			logins = AccountMoreUtils.strChangeLogin(logins, "1", displayIdx);
		}
		userShareEditor.putInt("uid", acc.getUid());
		userShareEditor.putString("email", acc.getEmail());
		userShareEditor.putString("username", acc.getUsername());
		userShareEditor.putString("mobile", acc.getMobile());
		userShareEditor.putString("islogin", logins);
		userShareEditor.commit();
		
	}
}

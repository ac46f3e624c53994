/*
 * Caches a UserData profile read from the private "User_Data" SharedPreferences file and writes
 * profiles back there. The constructor reads every stored field into a fresh UserData, writeData
 * persists one, and clearData wipes the file along with the cached icon image on external storage.
 * The auto-login flag is a static field, so all instances share it, and each constructor call with
 * a non-null context overwrites it from the stored value.
 */
package com.zenrenor.mall.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zenrenor.mall.data.UserData;

import java.io.File;

public class UserDataTool {

	private UserData userData;
	private Context context;
	private static boolean isAutoLogin=false;
	public UserDataTool(Context context) {
		this.context=context;
		// With a null context nothing is read, so getUserData returns null until setUserData or
		// writeData is called, and every method that opens the preferences would throw.
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences(
					"User_Data", Context.MODE_PRIVATE);
			userData = new UserData();
			userData.setImageUrl(sp.getString("Image_Url", null));
			userData.setBday(sp.getString("Bday", null));
			userData.setNikeName(sp.getString("Name", null));
			userData.setGrowCount(sp.getInt("growCount", 0));
			userData.setNowGrowCount(sp.getInt("nowGrowCount", 0));
			userData.setLevelImageUrl(sp.getString("levelImageUrl", null));
			userData.setLevelName(sp.getString("levelName", null));
			userData.setSex(sp.getInt("sex", 0));
			isAutoLogin=sp.getBoolean("Auto_Login", false);
		}
	}

	public void writeData(UserData userData) {
		SharedPreferences sp = context.getSharedPreferences("User_Data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The cache is replaced before the error check, so an error-flagged profile still becomes
		// what getUserData returns, even though nothing is stored.
		this.userData = userData;
		if (userData.isError() == true) {
			return;
		} else {
			editor.putInt("sex", userData.getSex());
			editor.putString("Bday", userData.getBday());
			editor.putString("Name", userData.getNikeName());
			// A non-null remote URL is kept under "Image_Url2", which getOLImageUrl reads back,
			// while "Image_Url" gets the fixed local icon path. A later constructor therefore
			// loads the local path into UserData, not the remote URL.
			if (userData.getImageUrl() == null) {
				editor.putString("Image_Url", null);
			} else {
				editor.putString("Image_Url2", userData.getImageUrl());
				editor.putString("Image_Url", Environment.getExternalStorageDirectory()
						.getPath()+ "/ZSFMall/icon.png");
			}
			editor.putString("levelName", userData.getLevelName());
			editor.putString("levelImageUrl", userData.getLevelImageUrl());
			editor.putInt("nowGrowCount" , userData.getNowGrowCount());
			editor.putInt("growCount", userData.getGrowCount());
			editor.commit();
		}
	}
	
	public void clearData(){
		SharedPreferences sp = context.getSharedPreferences("User_Data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		File file=new File(Environment.getExternalStorageDirectory()
				.getPath() + "/ZSFMall/icon.png");
		if(file.isFile()){
			file.delete();
		}
		// Clearing removes every key, Auto_Login included, but the cached userData and the static
		// flag keep their values until they are set again.
		editor.clear();
		editor.commit();
	}

	public void writeData(UserData userData,boolean isAutoLogin) {
		// The flag is stored in its own commit after writeData, so it is saved even when writeData
		// returned early for an error-flagged profile.
		writeData(userData);
		UserDataTool.isAutoLogin=isAutoLogin;
		SharedPreferences sp = context.getSharedPreferences("User_Data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("Auto_Login", isAutoLogin);
		editor.commit();
	}
	
	public UserData getUserData() {
		return userData;
	}
	
	public String getOLImageUrl() {
		SharedPreferences sp = context.getSharedPreferences("User_Data",Context.MODE_PRIVATE);
		return sp.getString("Image_Url2", null);
	}
	
	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		UserDataTool.isAutoLogin = isAutoLogin;
	}
}

package com.branevel.haitao.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.network.object.City;
import com.branevel.haitao.network.object.Province;
import com.branevel.haitao.network.object.SysSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State shared by all screens: the session, the server settings and the province and city lists
 * loaded at the start, and the flags that screens leave for each other.
 */
public class Global {
	// "" means signed out
	public static String uid = "";
	public static String token = "";

	public static SysSetting mSetting = new SysSetting();
	public static List<Province> mProvinceList = new ArrayList<Province>();
	public static List<City> mCityList = new ArrayList<City>();

	// set after a sign-in or sign-out, so that screens reload their data
	public static boolean isRefresh = false;

	// the answer of a WeChat payment, shown by MainActivity.onResume
	public static boolean bWeiXinPayState = false;
	public static int nWeiXinPayReturnCode = 0;	// 0 : success
	public static String orderTag = "";

	// slide menus open
	public static boolean bBianMinFuWuExpand = false;
	public static boolean bYouZhiShangJiaExpand = false;
	public static boolean bCategoryExpand = false;

	public static boolean isLogined() {
		return !uid.isEmpty() && !token.isEmpty();
	}

	public static void logOut() {
		uid = "";
		token = "";
	}

	/*
	 * return	: bytes of the images cached on disk
	 */
	public static long getCacheSize(Context context) {
		return sizeOf(ImageLoader.getInstance().getDiskCache().getDirectory());
	}

	public static void deleteCache(Context context) {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				size += sizeOf(child);
		return size;
	}
}

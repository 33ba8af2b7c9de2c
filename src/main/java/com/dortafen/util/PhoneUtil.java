/*
 * Device and bitmap helpers: an identifier from the telephony device ID or WiFi MAC, a brand name,
 * JPEG-to-Base64 encoding and downsampled file decoding. Identifier and brand strings pass through
 * replaceUrlChar first.
 */
package com.dortafen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PhoneUtil {

	/**
	 * 获取设备IMEI，取不到时使用WiFi的MAC地址
	 */
	public static String getIMEI(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String s = null;
		// Falls back to the WiFi MAC when the device ID is null or empty.
		if (!TextUtils.isEmpty(tm.getDeviceId())) {
			s = replaceUrlChar(tm.getDeviceId());
		} else {
			WifiManager wifi = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			s = replaceUrlChar(info.getMacAddress());
		}
		return s;
	}

	/**
	 * 获取设备品牌
	 */
	public static String getDeviceName() {
		String temp = replaceUrlChar(Build.BRAND);
		// Strips spaces and plus signs from the cleaned brand, returning "未知" when nothing is
		// left.
		return TextUtils.isEmpty(temp.replaceAll(" ", "").replaceAll("\\+", ""))?"未知":temp.replaceAll(" ", "").replaceAll("\\+", "");
	}

	private static String replaceUrlChar(String olds) {
		try {
			if (olds != null && !TextUtils.isEmpty(olds)) {
				// Each of + = # space : % $ becomes '_', so "ab:cd ef" turns into "ab_cd_ef"; null
				// or empty input is returned unchanged.
				olds = olds.replaceAll("[+=# :%$]", "_");
			}
		} catch (Exception e) {
		}
		return olds;
	}
	
	public static String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 80; NO_WRAP keeps the Base64 text on one line.
		bit.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
	
	public static Bitmap getBitmapFromFile(String fileName){
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// Sample size 2 halves width and height, so a 4000x3000 file decodes to 2000x1500 at 2
		// bytes per pixel; null is returned when decoding fails.
		opt.inSampleSize = 2;
		try {
			bitmap = BitmapFactory.decodeFile(fileName,opt);
		}catch (Exception e){
		}
		return bitmap;
	}
	
}

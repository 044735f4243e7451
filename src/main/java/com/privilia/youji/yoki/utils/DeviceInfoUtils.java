/*
 * Reads device and build facts for the Android device from the static Build fields and from
 * TelephonyManager. The telephony methods each fetch the TelephonyManager from the given Context.
 * getMobileOperator turns the SIM operator code into the nested MobileOperator enum, and
 * isEmulatorDevice combines that result with build-name checks. getMobileAllInfo puts many Build
 * fields into one text line, and checkPhoneInstallGoogleMap tests whether a class can be loaded.
 */
package com.privilia.youji.yoki.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfoUtils {
 
	/**
	 * @see 获取Android手机型号
	 * @return String Android手机手机型号
	 */
	public static String getPhoneModel(){
		return android.os.Build.MODEL;
	}
	
	/**
	 * @see 获取手机品牌
	 * @return String
	 */
	public static String getPhoneBrand(){
		return android.os.Build.BRAND;
	}
	
	/**
	 * @see 获取Android系统版本
	 * @return String Android系统版本号
	 */
	public static String getAndroidVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	
    /**
     * @see 获取设备的序列号
     * @return String 设备的序列号
     */
    @SuppressLint("NewApi")
	public static String getSystemSerial(){
    	// Reads the static Build.SERIAL field directly and makes no permission check here.
    	return android.os.Build.SERIAL;
    }
    
    /**
     * @see 获取API等级
     * @return int
     */
    public static int getAndroidSDKVersion(){
    	return android.os.Build.VERSION.SDK_INT;
    }

	/**
	 * @see 获取手机唯一的设备id(iemi号)
	 * @param context 上下文环境
	 * @return String
	 */
	public static String getDeviceId(Context context) {
		 // On Android the platform requires the READ_PHONE_STATE permission for getDeviceId.
		 // Without it, the call throws a SecurityException instead of returning an id.
		 TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 return tm.getDeviceId();
	}
 
	/**
	 * @param context 上下文 若返回TelephonyManager.NETWORK_TYPE_UNKNOWN，表示无sim卡
	 * @see 判断手机中是否插有SIM卡
	 * @return 有SIM卡返回true，没有则返回false
	 */
	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Presence of a SIM card is judged only by whether the reported network type is known. Any
		// type other than NETWORK_TYPE_UNKNOWN counts as a card being present.
		int type = tm.getNetworkType();
		return type != TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}
 
	/**
	 * @see 判断手机是否是模拟器
	 * @param context 上下文
	 */
	public static boolean isEmulatorDevice(Context context){
		// Any one condition is enough to return true. getMobileOperator returns NONE for an empty
		// operator code and for every code outside its five listed values, so a device with no
		// SIM, or with a SIM from any other operator, is also reported as an emulator.
		return MobileOperator.NONE == getMobileOperator(context)
				|| "generic".equals(DeviceInfoUtils.getPhoneBrand())
				|| Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
	}
 
    /**
     * @see 获取移动运营商
     * @param context 上下文
     * @return MobileOperator
     */
    public static MobileOperator getMobileOperator(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        // TextUtils.isEmpty treats null and "" alike, so both fall through to NONE. Codes "46000",
        // "46002" and "46007" map to CHINA_MOBILE, "46001" maps to CHINA_UNICOM and "46003" maps
        // to CHINA_TELECOM.
        if (!TextUtils.isEmpty(simOperator)) {
            if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46007".equals(simOperator)) {
                return MobileOperator.CHINA_MOBILE;
            } else if ("46001".equals(simOperator)) {
                return MobileOperator.CHINA_UNICOM;
            } else if ("46003".equals(simOperator)) {
                return MobileOperator.CHINA_TELECOM;
            }
        }
        return MobileOperator.NONE;
    }
    
    /**
     * 获取手机所有信息
     */
    public static String getMobileAllInfo() {
		// Builds one line of comma-separated "Key: value" pairs, such as "Product: x, CPU_ABI: y,
		// ...". The first pair has no leading separator, and every later append adds ", " before
		// its key. VERSION_CODES.BASE is a constant, so it is the same on every device.
		StringBuilder phoneInfo = new StringBuilder();
		/* 手机型号:Build.MODEL、系统版本号：VERSION.RELEASE */
		// 手机产品名。
		phoneInfo.append("Product: " + android.os.Build.PRODUCT);
		// cpu指令集。
		phoneInfo.append(", CPU_ABI: " + android.os.Build.CPU_ABI);
		// 构建标签。
		phoneInfo.append(", TAGS: " + android.os.Build.TAGS);
		// 最初的SDK版本代码。
		phoneInfo.append(", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE);
	    // 手机型号。
		phoneInfo.append(", MODEL: " + android.os.Build.MODEL);
		// SDK版本号。
		phoneInfo.append(", SDK: " + android.os.Build.VERSION.SDK_INT);
		phoneInfo.append(", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE);
		// 设备名。
		phoneInfo.append(", DEVICE: " + android.os.Build.DEVICE);
		// 设备显示的版本包。
		phoneInfo.append(", DISPLAY: " + android.os.Build.DISPLAY);
		// 品牌。
		phoneInfo.append(", BRAND: " + android.os.Build.BRAND);
		// 设备主板名。
		phoneInfo.append(", BOARD: " + android.os.Build.BOARD);
		// 构建指纹。
		phoneInfo.append(", FINGERPRINT: " + android.os.Build.FINGERPRINT);
		phoneInfo.append(", ID: " + android.os.Build.ID);
		phoneInfo.append(", MANUFACTURER: " + android.os.Build.MANUFACTURER);
		phoneInfo.append(", USER: " + android.os.Build.USER);
		return phoneInfo.toString();
	}
    
    /**
     * 判断手机中有无谷歌的地图功能
     */
    public static boolean checkPhoneInstallGoogleMap() {
		boolean bMapClassExist = false;
		// Only a loading attempt is made, with no instance created. A thrown Exception, such as
		// ClassNotFoundException, leaves the result false, but Errors are not caught and still
		// propagate.
		try {
			Class.forName("com.google.android.maps.MapActivity");
			bMapClassExist = true;
		} catch (Exception ex) {
		}
		return bMapClassExist;
	}
    
    /**
     * Pairs each operator with a numeric code from getNum and a Chinese label from getDesc. NONE,
     * with code 0, is the result whenever the SIM operator is not recognised.
     */
    public static enum MobileOperator
    {
        /** 
         * 中国移动
         */
        CHINA_MOBILE(1, "中国移动"),
 
        /** 
         * 中国联通
         */
        CHINA_UNICOM(2, "中国联通"),
 
        /** 
         * 中国电信
         */
        CHINA_TELECOM(3, "中国电信"),
 
        /** 
         * 未知
         */
        NONE(0, "未知");
 
        final int num;
 
        final String desc;
 
        /**
         * No constant uses this constructor, and it throws AssertionError if it is ever called.
         */
        MobileOperator()
        {
            throw new AssertionError();
        }
 
        MobileOperator(int num, String des)
        {
            this.num = num;
            this.desc = des;
        }
 
        public int getNum()
        {
            return num;
        }
 
        public String getDesc()
        {
            return desc;
        }
    }
}

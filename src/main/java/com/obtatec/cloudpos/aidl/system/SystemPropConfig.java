/*
 * Reads Android system properties through reflection on android.os.SystemProperties and turns the
 * ro.device.support.sub.tp flag into a boolean.
 */
package com.obtatec.cloudpos.aidl.system;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropConfig {
	public static final String SUPPORT_SUB_TP = "ro.device.support.sub.tp";

	public static final String BLIND_PINPAD_USE_CUSTOM_LANG_KEY = "persist.sys.bli_use_cus_lan";
	public static final String BLIND_PINPAD_CUSTOM_LANG_KEY = "persist.sys.blind_tts_lang";


	public static boolean supportSubTp(Context context){
		// True only for the exact string "true"; "TRUE", "1" or a failed lookup give false.
		return "true".equals(getProp(context,SUPPORT_SUB_TP));
	}
	
	/**
	 * Loads the class through the context's class loader and calls its static get(String); any
	 * exception leaves the result as the empty string.
	 */
	private static String getProp(Context context, String key){
		String property = "";
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
			Method get = systemPropertiesClass.getMethod("get", String.class);
			// The receiver argument is ignored because get is static.
			property = (String) get.invoke(systemPropertiesClass, key);
		} catch (Exception e) {
		}
		return property;	
		
	}
	
}

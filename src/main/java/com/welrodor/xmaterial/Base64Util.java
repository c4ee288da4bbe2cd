/*
 * Both methods return their argument unchanged.
 */
package com.welrodor.xmaterial;

public class Base64Util {
	public static String base64Encode(String text){
		return text;
	}
	public static String base64Decode(String text){
		return text;
	}

}

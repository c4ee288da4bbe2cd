/*
 * Holds an image ID, URL and file string, with a comma-splitting helper.
 */
package com.garvenor.tj.bean;

public class UseSkillItem {

	public String imageID;
	public String url;
	public String file;

	public String[] stringToArray(String str) {
		String[] strArray = null;
		strArray = str.split(",");
		return strArray;
	}

}

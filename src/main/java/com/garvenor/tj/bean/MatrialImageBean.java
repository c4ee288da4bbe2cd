/*
 * Holds status, image ID, file and two URL strings, with a helper that splits text on commas.
 */
package com.garvenor.tj.bean;

public class MatrialImageBean {

	public String status;
	public String imageID;
	public String imageUrl;
	public String showUrl;
	public String file;

	/**
	 * Arguments come in the order status, imageID, file, showUrl, imageUrl.
	 */
	public MatrialImageBean(String status, String imageID, String file,
			String showUrl, String imageUrl) {
		super();
		this.showUrl = showUrl;
		this.status = status;
		this.imageID = imageID;
		this.imageUrl = imageUrl;
		this.file = file;
	}

	public String[] stringToArray(String str) {
		String[] strArray = null;
		strArray = str.split(",");
		return strArray;
	}

}

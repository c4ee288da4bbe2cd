/*
 * Carries one image's data as a string in a public field.
 */
package com.garvenor.tj.bean;

public class MatrialImage {
	public String imageData;

}

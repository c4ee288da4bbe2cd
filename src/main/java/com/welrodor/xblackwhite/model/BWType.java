/*
 * Mutable holder pairing a name with integer contrast and brightness values; the constructor and
 * setters store whatever numbers they are given, with no range checks.
 */
package com.welrodor.xblackwhite.model;

public class BWType {
	private String name;
	private int contrast;
	private int bright;
	
	public BWType(String name,int contrast,int bright){
		this.name = name;
		this.contrast = contrast;
		this.bright = bright;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getContrast() {
		return contrast;
	}
	public void setContrast(int contrast) {
		this.contrast = contrast;
	}
	public int getBright() {
		return bright;
	}
	public void setBright(int bright) {
		this.bright = bright;
	}

}

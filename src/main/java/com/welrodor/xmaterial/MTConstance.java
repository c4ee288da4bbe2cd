/*
 * Holds the display name of the default group that lists every material.
 */
package com.welrodor.xmaterial;

public class MTConstance {
	
	public static final String ALL = "全部";//	所有素材的分组默认为"全部"

}

/*
 * Shape of a parsed response: a status, a header string and a list of result entries with three
 * string fields, each printed in full by toString.
 */
package com.garvenor.tj.bean;

import java.util.ArrayList;

public class JsonData {

	private class ResultInfo {
		public String a;
		public String ab;
		public String abc;

		@Override
		public String toString() {
			return "a:" + a + "---ab" + ab + "---abc" + abc
					+ "---";
		}
	}

	/**
	 * 特意定义一个属性去接收json数组
	 */
	public ArrayList<ResultInfo> Result;
	public String status;
	public String URLHEADER;

	@Override
	public String toString() {
		return "status" + status + "---Result" + Result + "---URLHEADER:"
				+ URLHEADER;
	}

}

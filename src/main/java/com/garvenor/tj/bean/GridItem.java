/*
 * Holds an integer path with a catalog string, plus a section number that the constructor leaves
 * at zero until setSection is called.
 */
package com.garvenor.tj.bean;

public class GridItem {
	private int path;
	private String catalog;
	private int section;

	
	public GridItem(int path, String catalog) {
		super();
		this.path = path;
		this.catalog = catalog;
	}

	public int getPath() {
		return path;
	}

	public void setPath(int path) {
		this.path = path;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
	
	
}

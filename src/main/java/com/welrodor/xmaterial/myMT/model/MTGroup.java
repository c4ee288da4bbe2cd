package com.welrodor.xmaterial.myMT.model;

/**
 * A material group of one user: its name and its place in the group list (group_index).
 */
public class MTGroup {
    private String name;
    private int index;

    public MTGroup() {
    }

    public MTGroup(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

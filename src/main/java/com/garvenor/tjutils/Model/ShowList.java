/*
 * Holds a status string, two URL strings and a list of Mdata entries, each of which pairs a pkid
 * with a file name. Every field can be reached either directly or through its getter and setter,
 * and both routes touch the same storage. Nothing here validates or fills a value, so unset fields
 * stay null.
 */
package com.garvenor.tjutils.Model;

import java.util.ArrayList;

public class ShowList {

    public String status;
    public String showUrl;
    public String imageUrl;
    /**
     * Null until set. getData hands back this same list, not a copy, so a caller that adds to it
     * changes this object.
     */
    public ArrayList<Mdata> data;

    @Override
    public String toString() {
        return "ShowList{" +
                "status='" + status + '\'' +
                ", data=" + data +
                ", showUrl='" + showUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Mdata> getData() {
        return data;
    }

    public void setData(ArrayList<Mdata> data) {
        this.data = data;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Non-static inner class, so each Mdata needs an enclosing ShowList and is created from
     * outside as list.new Mdata(). Its two fields are private and reachable only through the
     * accessors below.
     */
    public class Mdata{

        private String pkid;
        private String file;

        @Override
        public String toString() {
            return "Mdata{" +
                    "pkid='" + pkid + '\'' +
                    ", file='" + file + '\'' +
                    '}';
        }

        public String getPkid() {
            return pkid;
        }

        public void setPkid(String pkid) {
            this.pkid = pkid;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

    }
}

/*
 * Holds a status string, a list of ResultInfo entries and a URL prefix, where each entry carries
 * eleven string fields. All fields are public and also have getters and setters that store and
 * return values unchanged, with no parsing or validation.
 */
package com.garvenor.tjutils.Model;

import java.util.ArrayList;

/*首页内容*/
public class IndexBanner {
    public String status;
    /**
     * The getter hands back this same list, and the setter keeps the caller's list rather than a
     * copy, so edits made on either side are shared. The list may also be null.
     */
    public ArrayList<ResultInfo> result;
    /**
     * The prefix is stored apart from the entries; nothing here joins it with an entry's file or
     * url.
     */
    public String URLHeader;           /*头部URL*/

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<ResultInfo> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultInfo> result) {
        this.result = result;
    }

    public String getURLHeader() {
        return URLHeader;
    }

    public void setURLHeader(String URLHeader) {
        this.URLHeader = URLHeader;
    }

    /**
     * The list part is printed through ArrayList.toString, which calls each entry's toString in
     * order.
     */
    @Override
    public String toString() {
        return "IndexBanner{" +
                "status='" + status + '\'' +
                ", result=" + result +
                ", URLHeader='" + URLHeader + '\'' +
                '}';
    }

    /*内部类*/
    /*ResultInfo*/
    public class ResultInfo {
        /**
         * ResultInfo is a non-static inner class and does not implement Serializable. A hand-built
         * instance needs an enclosing IndexBanner, as in banner.new ResultInfo().
         */
        public String tpid;
        public String stid;
        public String thid;
        public String name;
        public String file;
        public String type;
        public String url;
        public String pkid;
        public String tytl;
        public String text;
        public String tmor;

        /**
         * Prints all eleven fields in declaration order, each single-quoted, with unset fields
         * shown as null.
         */
        @Override
        public String toString() {
            return "ResultInfo{" +
                    "tpid='" + tpid + '\'' +
                    ", stid='" + stid + '\'' +
                    ", thid='" + thid + '\'' +
                    ", name='" + name + '\'' +
                    ", file='" + file + '\'' +
                    ", type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", pkid='" + pkid + '\'' +
                    ", tytl='" + tytl + '\'' +
                    ", text='" + text + '\'' +
                    ", tmor='" + tmor + '\'' +
                    '}';
        }

        public String getTmor() {
            return tmor;
        }

        public void setTmor(String tmor) {
            this.tmor = tmor;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getStid() {
            return stid;
        }

        public void setStid(String stid) {
            this.stid = stid;
        }

        public String getTytl() {
            return tytl;
        }

        public void setTytl(String tytl) {
            this.tytl = tytl;
        }

        public String getThid() {
            return thid;
        }

        public void setThid(String thid) {
            this.thid = thid;
        }

        public String getPkid() {
            return pkid;
        }

        public void setPkid(String pkid) {
            this.pkid = pkid;
        }

        /**
         * setType and setUrl come before their getters. Like the others, they store null or empty
         * strings as given.
         */
        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getTpid() {
            return tpid;
        }

        public void setTpid(String tpid) {
            this.tpid = tpid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

    }



}

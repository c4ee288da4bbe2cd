/*
 * Holds a status string, a URL header string and a list of TopicData rows, each row carrying six
 * String fields with getter and setter pairs. Unlike TopicInfo, neither this class nor TopicData
 * implements Serializable.
 */
package com.garvenor.tjutils.Model;

import java.util.ArrayList;

public class TopicSqlData {

    public String status;
    public String URLHeader;
    /**
     * Null until set. getData returns this same list, so edits made through it change this object.
     */
    public ArrayList<TopicData> data;

    /**
     * Rows are printed through ArrayList.toString, which calls TopicData.toString on each entry.
     */
    @Override
    public String toString() {
        return "TopicInfo{" +
                "status='" + status + '\'' +
                ", data=" + data +
                ", URLHeader='" + URLHeader + '\'' +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<TopicData> getData() {
        return data;
    }

    public void setData(ArrayList<TopicData> data) {
        this.data = data;
    }

    public String getURLHeader() {
        return URLHeader;
    }

    public void setURLHeader(String URLHeader) {
        this.URLHeader = URLHeader;
    }

    /**
     * Non-static inner class: each row needs an enclosing TopicSqlData, is built as sql.new
     * TopicData(), and keeps a reference to that object.
     */
    public class TopicData{

        /**
         * All six values are plain Strings, null until set, and none of them is parsed or checked
         * here.
         */
        public String name;
        public String tpid;
        public String tmmd;
        public String stup;
        public String stus;
        public String isma;

        /**
         * Each value is quoted, so a null field prints as 'null', the same as the text null.
         */
        @Override
        public String toString() {
            return "TopicData{" +
                    "name='" + name + '\'' +
                    ", tpid='" + tpid + '\'' +
                    ", tmmd='" + tmmd + '\'' +
                    ", stup='" + stup + '\'' +
                    ", stus='" + stus + '\'' +
                    ", isma='" + isma + '\'' +
                    '}';
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTpid() {
            return tpid;
        }

        public void setTpid(String tpid) {
            this.tpid = tpid;
        }

        public String getTmmd() {
            return tmmd;
        }

        public void setTmmd(String tmmd) {
            this.tmmd = tmmd;
        }

        public String getStup() {
            return stup;
        }

        public void setStup(String stup) {
            this.stup = stup;
        }

        public String getStus() {
            return stus;
        }

        public void setStus(String stus) {
            this.stus = stus;
        }

        public String getIsma() {
            return isma;
        }

        public void setIsma(String isma) {
            this.isma = isma;
        }
    }
}

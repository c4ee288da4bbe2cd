/*
 * Holds a parsed topic-sync reply: a status string, a list of Data entries each pairing a tpid
 * with an isma value, and an uploadComleted string. Every value is a plain string field with a
 * getter and setter, matching the JSON keys quoted in the comments.
 */
package com.garvenor.tjminepage.Model;

import java.util.ArrayList;

public class MyTopicSynchronize {
    /**{"status":1,*/
    public String status;
    /**"data":[*/
    public ArrayList<Data> data;

    /**
     * A non-static inner class, so each entry needs an enclosing MyTopicSynchronize instance to be
     * created.
     */
    public class Data{
        /**"tpid":"242558",*/
        public String tpid;
        /**"isma":"1"*/
        public String isma;

        @Override
        public String toString() {
            return "Data{" +
                    "tpid='" + tpid + '\'' +
                    ", isma='" + isma + '\'' +
                    '}';
        }

        public void setTpid(String tpid) {
            this.tpid = tpid;
        }

        public void setIsma(String isma) {
            this.isma = isma;
        }

        public String getTpid() {
            return tpid;
        }

        public String getIsma() {
            return isma;
        }
    }
    /**"uploadComleted":"posted"}*/
    public String uploadComleted;

    @Override
    public String toString() {
        // The data part uses ArrayList's toString, which calls each Data's toString, giving for
        // example [Data{tpid='242558', isma='1'}].
        return "MyTopicSynchronize{" +
                "status='" + status + '\'' +
                ", data=" + data +
                ", uploadComleted='" + uploadComleted + '\'' +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public String getUploadComleted() {
        return uploadComleted;
    }

    public void setUploadComleted(String uploadComleted) {
        this.uploadComleted = uploadComleted;
    }
}

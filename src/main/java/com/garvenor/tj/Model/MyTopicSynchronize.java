/*
 * Holds a topic sync result. It carries a status string, an upload-completed string and a list of
 * Data entries, each pairing a tpid with an isma value. Fields are public and also exposed through
 * getters and setters. toString prints the whole structure, including each Data entry, for
 * logging.
 */
package com.garvenor.tj.Model;

import java.util.ArrayList;

public class MyTopicSynchronize {

    public String status;
    public ArrayList<Data> data;
    public String uploadComleted;

    @Override
    public String toString() {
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

    /**
     * Data is a non-static inner class, so creating one in code needs an enclosing
     * MyTopicSynchronize instance, as in outer.new Data().
     */
    public class Data{
        public String tpid;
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
}

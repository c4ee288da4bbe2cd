/*
 * Holds a status string, a list of Data entries that each pair tpid with isma, and an
 * uploadComleted string. Its accessors store and return these values unchanged.
 */
package com.garvenor.tjutils.Model;

import java.util.ArrayList;

public class MyTopicSynchronize {
    public String status;
    /**
     * data is returned and stored by reference, so callers share the list and must handle null.
     */
    public ArrayList<Data> data;
    /**
     * The field and its accessors share the spelling uploadComleted, so any code that reaches it
     * by name must use exactly that spelling.
     */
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

    /*内部类*/
    public class Data {
        /**
         * Data is a non-static inner class, so building one by hand needs an enclosing instance,
         * as in sync.new Data().
         */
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

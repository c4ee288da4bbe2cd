/*
 * Holds a status string, a list of ResultInfo entries and two URL prefix strings, where each
 * ResultInfo carries thirty-three string fields. DetailInfo and ResultInfo both implement
 * Serializable, so a whole DetailInfo, entries included, can be written out through Java
 * serialization. Every value is a String or a list of them, and no method parses, validates or
 * converts, so null and empty values reach callers exactly as they were stored.
 */
package com.garvenor.tjutils.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用来解析动态详情返回的json数据，实现Serializable接口用来序列化
 */
public class DetailInfo implements Serializable {
    /**
     * status is kept as a raw string; nothing here compares it to any value, so deciding what
     * counts as success is left to callers. Neither class declares serialVersionUID, so Java
     * derives one from the class shape, and adding, removing or renaming a field makes data
     * serialized before the change raise InvalidClassException when read back.
     */
    public String status;
    /**
     * result may be null when no list was supplied. getResult returns this same list object, so
     * callers should check for null before iterating, and changes made through it show up in this
     * DetailInfo.
     */
    public ArrayList<ResultInfo> result;
    /**
     * The two prefix fields are stored apart from the entries; nothing in this class joins them
     * with an entry's file, avat or avatPath value.
     */
    public String URLHeader;       /*头部URL*/
    public String avatURLHeader;   /*头像头部URL*/

    public String getAvatURLHeader() {
        return avatURLHeader;
    }

    public void setAvatURLHeader(String avatURLHeader) {
        this.avatURLHeader = avatURLHeader;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<ResultInfo> getResult() {
        return result;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to that list also change
     * this object.
     */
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
     * The result part comes from ArrayList.toString, which calls ResultInfo.toString on each entry
     * in order. A long list therefore yields a very long string.
     */
    @Override
    public String toString() {
        return "DetailInfo{" +
                "status='" + status + '\'' +
                ", result=" + result +
                ", URLHeader='" + URLHeader + '\'' +
                ", avatURLHeader='" + avatURLHeader + '\'' +
                '}';
    }

    /*这是个内部类*/
    public class ResultInfo implements Serializable {
        /**
         * ResultInfo is a non-static inner class, so each instance holds a hidden reference to a
         * DetailInfo. Serializing an entry also writes that enclosing object, which succeeds only
         * while DetailInfo stays Serializable. A hand-built entry needs detail.new ResultInfo().
         */
        public String nmpt;     /*信息来源*/
        public String wkid;     /*水印*/
        public String ispv;     /*是否加V*/
        /**
         * The fields mix public and private access. Private ones such as name, intr, avat, clid
         * and stus can be read or written only through their accessors, while public ones can also
         * be set directly.
         */
        private String name;
        private String intr;    /*用户签名*/
        private String avat;    /*用户头像地址*/
        private String clid;
        private String ptus;
        private String thus;    /*主题用户ID*/
        private String genm;
        private String omid;
        private String type;
        private String usnm;
        private String tpid;    /*朋友圈ID*/
        private String tpnm;    /*朋友圈名称*/
        private String thid;    /*主题ID*/
        private String prid;
        private String tgfl;
        private String tgtx;
        private String time;
        public String usid;     /*用户ID*/
        public String nmpr;
        public String ptid;
        public String text;
        public String file;
        public String nmry;
        public String tmrs;
        public String stsh;
        private String stus;              /*状态*/
        public String avatPath;
        public String tmcl;
        public String geid;
        private String whid;
        /**
         * Each getter returns the stored string as is, so a field that was never set comes back as
         * null.
         */
        public String getNmpt() {
            return nmpt;
        }

        public void setNmpt(String nmpt) {
            this.nmpt = nmpt;
        }

        public String getWkid() {
            return wkid;
        }

        public void setWkid(String wkid) {
            this.wkid = wkid;
        }

        public String getIspv() {
            return ispv;
        }

        public void setIspv(String ispv) {
            this.ispv = ispv;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntr() {
            return intr;
        }

        public void setIntr(String intr) {
            this.intr = intr;
        }

        public String getAvat() {
            return avat;
        }

        public void setAvat(String avat) {
            this.avat = avat;
        }

        public String getWhid() {
            return whid;
        }

        public void setWhid(String whid) {
            this.whid = whid;
        }

        public String getGenm() {
            return genm;
        }

        public void setGenm(String genm) {
            this.genm = genm;
        }

        public String getClid() {
            return clid;
        }

        public void setClid(String clid) {
            this.clid = clid;
        }

        /**
         * Lists all thirty-three fields, starting with name and ending with stus, in an order that
         * differs from the declarations. Each value is single-quoted, and unset fields print as
         * null.
         */
        @Override
        public String toString() {
            return "ResultInfo{" +
                    "name='" + name + '\'' +
                    ", intr='" + intr + '\'' +
                    ", avat='" + avat + '\'' +
                    ", clid='" + clid + '\'' +
                    ", ptus='" + ptus + '\'' +
                    ", thus='" + thus + '\'' +
                    ", genm='" + genm + '\'' +
                    ", omid='" + omid + '\'' +
                    ", type='" + type + '\'' +
                    ", usnm='" + usnm + '\'' +
                    ", tpid='" + tpid + '\'' +
                    ", tpnm='" + tpnm + '\'' +
                    ", thid='" + thid + '\'' +
                    ", prid='" + prid + '\'' +
                    ", tgfl='" + tgfl + '\'' +
                    ", tgtx='" + tgtx + '\'' +
                    ", time='" + time + '\'' +
                    ", usid='" + usid + '\'' +
                    ", nmpr='" + nmpr + '\'' +
                    ", ptid='" + ptid + '\'' +
                    ", text='" + text + '\'' +
                    ", file='" + file + '\'' +
                    ", nmry='" + nmry + '\'' +
                    ", tmrs='" + tmrs + '\'' +
                    ", stsh='" + stsh + '\'' +
                    ", avatPath='" + avatPath + '\'' +
                    ", tmcl='" + tmcl + '\'' +
                    ", geid='" + geid + '\'' +
                    ", wkid='" + wkid + '\'' +
                    ", ispv='" + ispv + '\'' +
                    ", nmpt='" + nmpt + '\'' +
                    ", whid='" + whid + '\'' +
                    ", stus='" + stus + '\'' +
                    '}';
        }

        public String getGeid() {
            return geid;
        }

        public void setGeid(String geid) {
            this.geid = geid;
        }

        public String getTmcl() {
            return tmcl;
        }

        public void setTmcl(String tmcl) {
            this.tmcl = tmcl;
        }

        public String getPtus() {
            return ptus;
        }

        public void setPtus(String ptus) {
            this.ptus = ptus;
        }

        public String getThus() {
            return thus;
        }

        public void setThus(String thus) {
            this.thus = thus;
        }

        public String getStus() {
            return stus;
        }

        public void setStus(String stus) {
            this.stus = stus;
        }

        /**
         * The setters for omid through time are grouped here, ahead of their getters further down.
         * Like the rest, they accept null or empty strings with no trimming or checks.
         */
        public void setOmid(String omid) {
            this.omid = omid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUsnm(String usnm) {
            this.usnm = usnm;
        }

        public void setTpid(String tpid) {
            this.tpid = tpid;
        }

        public void setTpnm(String tpnm) {
            this.tpnm = tpnm;
        }

        public void setThid(String thid) {
            this.thid = thid;
        }

        public void setPrid(String prid) {
            this.prid = prid;
        }

        public void setTgfl(String tgfl) {
            this.tgfl = tgfl;
        }

        public void setTgtx(String tgtx) {
            this.tgtx = tgtx;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * time is held as a string, so any numeric or date handling is left to callers.
         */
        public String getTime() {
            return time;
        }

        public String getOmid() {
            return omid;
        }

        public String getType() {
            return type;
        }

        public String getUsnm() {
            return usnm;
        }

        public String getTpid() {
            return tpid;
        }

        public String getTpnm() {
            return tpnm;
        }

        public String getThid() {
            return thid;
        }

        public String getPrid() {
            return prid;
        }

        public String getTgfl() {
            return tgfl;
        }

        public String getTgtx() {
            return tgtx;
        }

        /**
         * usid is public, so it can also be changed directly, bypassing this accessor pair.
         */
        public String getUsid() {
            return usid;
        }

        public void setUsid(String usid) {
            this.usid = usid;
        }

        public String getNmpr() {
            return nmpr;
        }

        public void setNmpr(String nmpr) {
            this.nmpr = nmpr;
        }

        public String getPtid() {
            return ptid;
        }

        public void setPtid(String ptid) {
            this.ptid = ptid;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getNmry() {
            return nmry;
        }

        public void setNmry(String nmry) {
            this.nmry = nmry;
        }

        public String getTmrs() {
            return tmrs;
        }

        public void setTmrs(String tmrs) {
            this.tmrs = tmrs;
        }

        public String getStsh() {
            return stsh;
        }

        public void setStsh(String stsh) {
            this.stsh = stsh;
        }

        /**
         * avatPath is a separate field from avat, and nothing here derives one from the other or
         * from avatURLHeader.
         */
        public String getAvatPath() {
            return avatPath;
        }

        public void setAvatPath(String avatPath) {
            this.avatPath = avatPath;
        }
    }
}

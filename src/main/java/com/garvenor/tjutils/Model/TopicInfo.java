/*
 * Models a serializable result: a status string, a URL header string and a list of TopicResult
 * rows. Each row is a flat set of String fields with getter and setter pairs. Every value is kept
 * as text, so any numeric or date reading of a field belongs to the caller. TopicResult is a
 * non-static inner class, so each row is tied to an enclosing TopicInfo, and serializing a row
 * also writes that outer object.
 */
package com.garvenor.tjutils.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field changes it, and previously serialized forms then fail to read back.
 */
public class TopicInfo implements Serializable {

    public String status;
    /**
     * Read and written either directly or through getURLHeader and setURLHeader, which touch this
     * same field.
     */
    public String URLHeader;
    /**
     * Null until set. getResult returns this same list rather than a copy, so rows added through
     * it appear here.
     */
    public ArrayList<TopicResult> result;

    /**
     * The list is printed through ArrayList.toString, which calls TopicResult.toString on each
     * row, so the output grows with every row and every field.
     */
    @Override
    public String toString() {
        return "TopicInfo{" +
                "status='" + status + '\'' +
                ", result=" + result +
                ", URLHeader='" + URLHeader + '\'' +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<TopicResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<TopicResult> result) {
        this.result = result;
    }

    public String getURLHeader() {
        return URLHeader;
    }

    public void setURLHeader(String URLHeader) {
        this.URLHeader = URLHeader;
    }

    /**
     * Each row holds a hidden reference to the TopicInfo that created it and must be built as
     * info.new TopicResult(). Java serialization writes that enclosing TopicInfo as well, which
     * works because TopicInfo is itself Serializable.
     */
    public class TopicResult implements Serializable {

        /**
         * All fields are public Strings with no defaults. Each stays null until a setter or a
         * direct assignment fills it.
         */
        public String omid;
        public String ptid;
        public String time;
        public String tgfl;
        public String tgtx;
        public String name;
        public String thid;
        public String type;
        public String file;
        public String bgim;
        public String intr;
        public String nmus;
        public String nmpt;
        public String usnm;
        public String prid;
        public String text;
        public String tmrs;
        public String whid;
        public String tpid;
        public String tpnm;
        public String clid;
        public String geid;
        public String genm;
        /**
         * avatPath and avat are separate fields with separate accessors, so setting one leaves the
         * other unchanged.
         */
        public String avatPath;
        public String usid;
        public String urid;
        public String urnm;
        public String avat;
        public String tmcl;
        public String nmpr;
        public String stsh;
        public String stus;
        public String nmry;
        public String nmcm;

        /**
         * The getter and setter pairs below follow no fixed order. Each one only reads or replaces
         * a single field, with no checks.
         */
        public String getNmcm() {
            return nmcm;
        }

        public void setNmcm(String nmcm) {
            this.nmcm = nmcm;
        }

        @Override
        public String toString() {
            // Every field is wrapped in single quotes, so a null field and a field holding the
            // text null both print as name='null' and cannot be told apart in this output.
            return "TopicResult{" +
                    "omid='" + omid + '\'' +
                    ", ptid='" + ptid + '\'' +
                    ", time='" + time + '\'' +
                    ", tgfl='" + tgfl + '\'' +
                    ", tgtx='" + tgtx + '\'' +
                    ", name='" + name + '\'' +
                    ", thid='" + thid + '\'' +
                    ", type='" + type + '\'' +
                    ", file='" + file + '\'' +
                    ", bgim='" + bgim + '\'' +
                    ", intr='" + intr + '\'' +
                    ", nmus='" + nmus + '\'' +
                    ", nmpt='" + nmpt + '\'' +
                    ", usnm='" + usnm + '\'' +
                    ", prid='" + prid + '\'' +
                    ", text='" + text + '\'' +
                    ", tmrs='" + tmrs + '\'' +
                    ", whid='" + whid + '\'' +
                    ", tpid='" + tpid + '\'' +
                    ", tpnm='" + tpnm + '\'' +
                    ", clid='" + clid + '\'' +
                    ", geid='" + geid + '\'' +
                    ", genm='" + genm + '\'' +
                    ", avatPath='" + avatPath + '\'' +
                    ", usid='" + usid + '\'' +
                    ", urid='" + urid + '\'' +
                    ", urnm='" + urnm + '\'' +
                    ", avat='" + avat + '\'' +
                    ", tmcl='" + tmcl + '\'' +
                    ", nmpr='" + nmpr + '\'' +
                    ", stsh='" + stsh + '\'' +
                    ", stus='" + stus + '\'' +
                    ", nmry='" + nmry + '\'' +
                    ", nmcm='" + nmcm + '\'' +
                    '}';
        }

        public String getNmpr() {
            return nmpr;
        }

        public void setNmpr(String nmpr) {
            this.nmpr = nmpr;
        }

        public String getStus() {
            return stus;
        }

        public void setStus(String stus) {
            this.stus = stus;
        }

        public String getNmry() {
            return nmry;
        }

        public void setNmry(String nmry) {
            this.nmry = nmry;
        }

        public String getTmcl() {
            return tmcl;
        }

        public void setTmcl(String tmcl) {
            this.tmcl = tmcl;
        }

        public String getOmid() {
            return omid;
        }

        public void setOmid(String omid) {
            this.omid = omid;
        }

        public String getPtid() {
            return ptid;
        }

        public void setPtid(String ptid) {
            this.ptid = ptid;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTgfl() {
            return tgfl;
        }

        public void setTgfl(String tgfl) {
            this.tgfl = tgfl;
        }

        public String getTgtx() {
            return tgtx;
        }

        public void setTgtx(String tgtx) {
            this.tgtx = tgtx;
        }

        public String getAvat() {
            return avat;
        }

        public void setAvat(String avat) {
            this.avat = avat;
        }

        /**
         * setclid and setClid, like getclid and getClid, all reach the same clid field. Any change
         * to how that field is handled has to be made in both spellings.
         */
        public void setclid(String clid) {
            this.clid = clid;
        }

        public void setGeid(String geid) {
            this.geid = geid;
        }

        public void setGenm(String genm) {
            this.genm = genm;
        }

        public void setAvatPath(String avatPath) {
            this.avatPath = avatPath;
        }

        public String getclid() {
            return clid;
        }

        public String getGeid() {
            return geid;
        }

        public String getGenm() {
            return genm;
        }

        public String getAvatPath() {
            return avatPath;
        }

        /**
         * Has the same effect as setclid above, so whichever of the two runs last decides the
         * stored value.
         */
        public void setClid(String clid) {
            this.clid = clid;
        }

        public String getClid() {
            return clid;
        }

        public void setWhid(String whid) {
            this.whid = whid;
        }

        public void setTpid(String tpid) {
            this.tpid = tpid;
        }

        public void setTpnm(String tpnm) {
            this.tpnm = tpnm;
        }

        public void setStsh(String stsh) {
            this.stsh = stsh;
        }

        public String getWhid() {
            return whid;
        }

        public String getTpid() {
            return tpid;
        }

        public String getTpnm() {
            return tpnm;
        }

        public String getStsh() {
            return stsh;
        }

        public void setPrid(String prid) {
            this.prid = prid;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTmrs(String tmrs) {
            this.tmrs = tmrs;
        }

        public void setUsid(String usid) {
            this.usid = usid;
        }

        public void setUrid(String urid) {
            this.urid = urid;
        }

        public void setUrnm(String urnm) {
            this.urnm = urnm;
        }

        /**
         * Getters return the stored reference unchanged, null included.
         */
        public String getPrid() {
            return prid;
        }

        public String getText() {
            return text;
        }

        public String getTmrs() {
            return tmrs;
        }

        public String getUsid() {
            return usid;
        }

        public String getUrid() {
            return urid;
        }

        public String getUrnm() {
            return urnm;
        }

        public String getThid() {
            return thid;
        }

        public void setThid(String thid) {
            this.thid = thid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUsnm() {
            return usnm;
        }

        public void setUsnm(String usnm) {
            this.usnm = usnm;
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

        public String getBgim() {
            return bgim;
        }

        public void setBgim(String bgim) {
            this.bgim = bgim;
        }

        public String getIntr() {
            return intr;
        }

        public void setIntr(String intr) {
            this.intr = intr;
        }

        public String getNmus() {
            return nmus;
        }

        public void setNmus(String nmus) {
            this.nmus = nmus;
        }

        /**
         * Like every accessor here, getNmpt does no parsing or trimming, and callers convert the
         * text themselves.
         */
        public String getNmpt() {
            return nmpt;
        }

        public void setNmpt(String nmpt) {
            this.nmpt = nmpt;
        }
    }
}

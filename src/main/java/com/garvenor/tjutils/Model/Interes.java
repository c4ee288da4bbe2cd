/*
 * Holds a status string, a searchNumber string, a list of Result entries and two URL prefix
 * strings, where each Result carries its own list of Image entries. Interes, Result and Image all
 * implement Serializable, so the whole nested structure goes through Java serialization together.
 * Every value is a string or a list, and the accessors store and return them unchanged, so null
 * lists and empty strings reach callers as they came.
 */
package com.garvenor.tjutils.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 模型，解析服务器返回的JSON格式数据
 */
public class Interes implements Serializable {
    /**
     * None of the three classes declares serialVersionUID, so Java derives one from each class
     * shape. Changing any class's fields makes previously serialized data raise
     * InvalidClassException when read back.
     */
    public String status;
    /**
     * searchNumber is a string, not a number, so callers must parse it themselves. Nothing here
     * checks that it matches the size of result.
     */
    public String searchNumber; /*搜索返回的数量*/
    /**
     * result may be null. getResult returns this same list, so callers should check for null
     * before iterating, and any changes they make are shared.
     */
    public ArrayList<Result> result;
    public String URLHeader;           /*头部URL*/
    public String avatURLHeader;       /*头像头部URL*/

    /**
     * The nested lists are printed through ArrayList.toString, which prints every Result and,
     * inside each one, every Image.
     */
    @Override
    public String toString() {
        return "Interes{" +
                "status='" + status + '\'' +
                ", searchNumber='" + searchNumber + '\'' +
                ", result=" + result +
                ", URLHeader='" + URLHeader + '\'' +
                ", avatURLHeader='" + avatURLHeader + '\'' +
                '}';
    }

    public String getSearchNumber() {
        return searchNumber;
    }

    public void setSearchNumber(String searchNumber) {
        this.searchNumber = searchNumber;
    }

    public String getAvatURLHeader() {
        return avatURLHeader;
    }

    public void setAvatURLHeader(String avatURLHeader) {
        this.avatURLHeader = avatURLHeader;
    }

    public String getStatus() {
        return status;
    }
    /**
     * The setters store the value as given, including null, with no checks.
     */
    public void setStatus(String status) {
            this.status = status;
    }
    public ArrayList<Result> getResult() {
            return result;
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it change this object.
     */
    public void setResult(ArrayList<Result> result) {
            this.result = result;
    }
    public String getURLHeader() {
            return URLHeader;
    }
    public void setURLHeader(String URLHeader) {
            this.URLHeader = URLHeader;
    }
    /**
     * Result is a non-static inner class, so each instance holds a hidden reference to its
     * Interes, and serializing a Result writes that Interes too. A hand-built one needs
     * interes.new Result().
     */
    public class Result implements Serializable{
        public String nmpt;     /*信息来源*/
        public String tpid;
        public String name;
        /**
         * image is stored and returned by reference and may be null. Its Image elements are the
         * nested class below.
         */
        public ArrayList<Image> image;

        /**
         * Prints tpid, name and nmpt, then the image list, which is not the declaration order.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "tpid='" + tpid + '\'' +
                    ", name='" + name + '\'' +
                    ", nmpt='" + nmpt + '\'' +
                    ", image=" + image +
                    '}';
        }

        public String getNmpt() {
            return nmpt;
        }

        public void setNmpt(String nmpt) {
            this.nmpt = nmpt;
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

        public ArrayList<Image> getImage() {
            return image;
        }

        public void setImage(ArrayList<Image> image) {
            this.image = image;
        }

        /*Image*/
        public class Image implements Serializable{
            /**
             * Image is a non-static class nested two levels deep. An instance needs an enclosing
             * Result, which in turn needs an Interes, as in result.new Image(), and serializing an
             * Image also writes both enclosing objects.
             */
            public String file;
            public String thid;     /*对应主题ID*/
            public String usid;     /*用户ID*/
            public String usnm;     /*用户name*/
            public String stsh;
            public String nmpr;
            public String text;     /*文字*/
            public String stus;     /*状态*/
            public String nmry;
            public String tmrs;
            public String nmcm;
            public String tpnm;     /*社交圈名称*/
            /**
             * Image keeps its own tpid, separate from Result.tpid; nothing here keeps the two
             * equal.
             */
            public String tpid;
            public String tmcl;

            public String getTpnm() {
                return tpnm;
            }

            public void setTpnm(String tpnm) {
                this.tpnm = tpnm;
            }

            public String getTmcl() {
                return tmcl;
            }

            public void setTmcl(String tmcl) {
                this.tmcl = tmcl;
            }

            /**
             * Prints all fourteen fields in declaration order, single-quoted, with unset fields
             * shown as null.
             */
            @Override
            public String toString() {
                return "Image{" +
                        "file='" + file + '\'' +
                        ", thid='" + thid + '\'' +
                        ", usid='" + usid + '\'' +
                        ", usnm='" + usnm + '\'' +
                        ", stsh='" + stsh + '\'' +
                        ", nmpr='" + nmpr + '\'' +
                        ", text='" + text + '\'' +
                        ", stus='" + stus + '\'' +
                        ", nmry='" + nmry + '\'' +
                        ", tmrs='" + tmrs + '\'' +
                        ", nmcm='" + nmcm + '\'' +
                        ", tpnm='" + tpnm + '\'' +
                        ", tpid='" + tpid + '\'' +
                        ", tmcl='" + tmcl + '\'' +
                        '}';
            }

            public String getTpid() {
                return tpid;
            }

            public void setTpid(String tpid) {
                this.tpid = tpid;
            }

            public String getNmcm() {
                return nmcm;
            }

            public void setNmcm(String nmcm) {
                this.nmcm = nmcm;
            }

            public String getNmpr() {
                return nmpr;
            }
            public void setNmpr(String nmpr) {
                this.nmpr = nmpr;
            }
            public String getText() {
                return text;
            }
            public void setText(String text) {
                this.text = text;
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

            public String getTmrs() {
                return tmrs;
            }

            public void setTmrs(String tmrs) {
                this.tmrs = tmrs;
            }

            public String getUsid() {
                return usid;
            }
            public void setUsid(String usid) {
                this.usid = usid;
            }
            public String getUsnm() {
                return usnm;
            }
            public void setUsnm(String usnm) {
                this.usnm = usnm;
            }
            public String getStsh() {
                return stsh;
            }
            public void setStsh(String stsh) {
                this.stsh = stsh;
            }
            public void setThid(String thid) {
                this.thid = thid;
            }
            /**
             * this.thid reads the same field the other getters reach without the prefix; the
             * behaviour is identical.
             */
            public String getThid() {
                return this.thid;
            }
            public String getFile() {
                return file;
            }
            public void setFile(String file) {
                this.file = file;
            }
        }


    }
}

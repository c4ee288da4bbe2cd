/*
 * Holds a status string plus one inner bindStaList object with four string fields. Every field is
 * public and also has a getter and setter that store or return the value unchanged, with no checks
 * or conversion.
 */
package com.garvenor.tjutils.Model;

/**
 * 第三方账号绑定状态模型
 */
public class Bind {
    public String status;
    /**
     * The field has the same name as its inner-class type, which Java allows because fields and
     * types live in separate namespaces. The accessors below therefore spell the type as
     * Bind.bindStaList.
     */
    public bindStaList bindStaList;

    @Override
    public String toString() {
        return "Bind{" +
                "status='" + status + '\'' +
                ", bindStaList=" + bindStaList +
                '}';
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setBindStaList(Bind.bindStaList bindStaList) {
        this.bindStaList = bindStaList;
    }

    public Bind.bindStaList getBindStaList() {
        return bindStaList;
    }

    /**
     * Non-static inner class, so creating one by hand needs an enclosing Bind, as in bind.new
     * bindStaList(). Its four fields start null and print as null in toString.
     */
    public class bindStaList {
        public String qqidBind;
        public String wcidBind;
        public String wbidBind;
        public String fbidBind;

        @Override
        public String toString() {
            return "bindStaList{" +
                    "qqidBind='" + qqidBind + '\'' +
                    ", wcidBind='" + wcidBind + '\'' +
                    ", wbidBind='" + wbidBind + '\'' +
                    ", fbidBind='" + fbidBind + '\'' +
                    '}';
        }

        public void setQqidBind(String qqidBind) {
            this.qqidBind = qqidBind;
        }

        public void setWcidBind(String wcidBind) {
            this.wcidBind = wcidBind;
        }

        public void setWbidBind(String wbidBind) {
            this.wbidBind = wbidBind;
        }

        public void setFbidBind(String fbidBind) {
            this.fbidBind = fbidBind;
        }

        public String getQqidBind() {
            return qqidBind;
        }

        public String getWcidBind() {
            return wcidBind;
        }

        public String getWbidBind() {
            return wbidBind;
        }

        public String getFbidBind() {
            return fbidBind;
        }
    }
}

/*
 * Holds a parsed binding-status reply: a status string and a nested bindStaList carrying one flag
 * per linked platform account. Each field mirrors the JSON key quoted in its comment. All values
 * are declared as strings even where the sample shows numbers, so any check on them must compare
 * strings such as "1".
 */
package com.garvenor.tjminepage.Model;

/**
 * Describe:绑定
 */
public class Bind {
    /**{"status":1,*/
    public String status;

    /**"bindStaList":{"qqidBind":0,"wcidBind":0,"wbidBind":0,"fbidBind":0},*/
    public bindStaList bindStaList;

    /**
     * A non-static inner class, so an instance can only be created through an enclosing Bind
     * instance.
     */
    public class bindStaList{
        /**"qqidBind":0*/
        public String qqidBind;
        /**"wcidBind":0*/
        public String wcidBind;
        /**"wbidBind":0*/
        public String wbidBind;
        /**"fbidBind":0*/
        public String fbidBind;

        @Override
        public String toString() {
            // Quotes each flag value; an unset flag prints as 'null'.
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

    @Override
    public String toString() {
        // Embeds the nested list's own toString; an unset list prints as bindStaList=null.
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

    public void setBindStaList(com.garvenor.tjminepage.Model.Bind.bindStaList bindStaList) {
        this.bindStaList = bindStaList;
    }

    public com.garvenor.tjminepage.Model.Bind.bindStaList getBindStaList() {
        return bindStaList;
    }
}

/*
 * Holds a status string, a list of layerResult entries that each pair an etid with a file, and an
 * expressionTemplateURLHeader prefix. Its getters and setters store and return these values
 * unchanged.
 */
package com.garvenor.tjutils.Model;

import java.util.ArrayList;

public class LayerList {
    public String status;
    public ArrayList<layerResult> result;
    public String expressionTemplateURLHeader;

    /**
     * The output labels the list as layerResults although the field is named result, so log text
     * and field name differ.
     */
    @Override
    public String toString() {
        return "LayerList{" +
                "status='" + status + '\'' +
                ", layerResults=" + result +
                ", expressionTemplateURLHeader='" + expressionTemplateURLHeader + '\'' +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns this same list, which may be null, so callers share it and any edits they make.
     */
    public ArrayList<layerResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<layerResult> result) {
        this.result = result;
    }

    public String getExpressionTemplateURLHeader() {
        return expressionTemplateURLHeader;
    }

    public void setExpressionTemplateURLHeader(String expressionTemplateURLHeader) {
        this.expressionTemplateURLHeader = expressionTemplateURLHeader;
    }

    /*内部类*/
    public class layerResult {
        /**
         * layerResult is a non-static inner class, so a hand-built one needs an enclosing
         * LayerList, as in list.new layerResult().
         */
        public String etid;
        public String file;

        @Override
        public String toString() {
            return "layerResult{" +
                    "etid='" + etid + '\'' +
                    ", file='" + file + '\'' +
                    '}';
        }

        public String getEtid() {
            return etid;
        }

        public void setEtid(String etid) {
            this.etid = etid;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }
}

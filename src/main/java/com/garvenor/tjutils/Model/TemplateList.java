/*
 * Plain holder for a status code, an etid and a file name, all public and null unless set.
 */
package com.garvenor.tjutils.Model;

public class TemplateList {
    public TemplateList() {
    }

    public TemplateList(Integer status, Integer etid, String file) {
        this.status = status;
        this.etid = etid;
        this.file = file;
    }

    public Integer status;
    public Integer etid;
    public String file;


}

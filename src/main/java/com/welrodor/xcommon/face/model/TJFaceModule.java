package com.welrodor.xcommon.face.model;

/** A face module offered online: its preview, its XML name and whether it is downloaded. */
public class TJFaceModule {
    private String picUrl;
    private String xmlName;
    private boolean downloadStatus;

    public TJFaceModule(String picUrl, String xmlName, boolean downloadStatus) {
        this.picUrl = picUrl;
        this.xmlName = xmlName;
        this.downloadStatus = downloadStatus;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getXmlName() {
        return xmlName;
    }

    public boolean isDownloadStatus() {
        return downloadStatus;
    }
}

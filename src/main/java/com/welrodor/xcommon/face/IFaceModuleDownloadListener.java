package com.welrodor.xcommon.face;

/** Follows the download of one face module's XML and images. */
public interface IFaceModuleDownloadListener {
    void downloadProgressUpdate(int progress);

    void onSuccess();

    void onFail();
}

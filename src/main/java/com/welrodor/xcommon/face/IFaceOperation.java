package com.welrodor.xcommon.face;

import android.content.Context;

import com.welrodor.xcommon.face.model.TJLayer;

import java.util.List;

/** Lists, downloads and reads face modules: a module XML whose layer 0 gives the canvas size. */
public interface IFaceOperation {
    void getModuleList(Context context, IFaceModuleListListener listener);

    void downloadModule(Context context, String xmlName, IFaceModuleDownloadListener listener);

    List<TJLayer> readXml(String path);
}

package com.welrodor.xcommon.face;

import com.welrodor.xcommon.face.model.TJFaceModule;

import java.util.List;

/** Receives the list of face modules (templates) offered online. */
public interface IFaceModuleListListener {
    void onSuccess(List<TJFaceModule> modules);
}

/*
 * Implements IFaceOperation for face templates. getModuleList posts for the template list, stores
 * the file URL header in preferences and the rows in DBTemplateList, and reports each module,
 * marked downloaded when its XML is already in the tool folder. downloadModule reads that stored
 * header back, so it depends on an earlier successful getModuleList; it fetches the XML, reads it
 * with readXml, fetches each material image, and then updates the row's status. readXml turns the
 * first element into the canvas, TJFaceLayer elements into face layers and every other element
 * into a material layer.
 */
package com.example.zhangtian.tjxmlutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvenor.tj.AppContext;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBTemplateList;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.LayerList;
import com.garvenor.tjutils.Model.TemplateList;
import com.welrodor.xcommon.face.IFaceModuleDownloadListener;
import com.welrodor.xcommon.face.IFaceModuleListListener;
import com.welrodor.xcommon.face.IFaceOperation;
import com.welrodor.xcommon.face.model.TJFaceLayer;
import com.welrodor.xcommon.face.model.TJFaceModule;
import com.welrodor.xcommon.face.model.TJLayer;
import com.welrodor.xcommon.face.model.TJMaterialLayer;
import com.welrodor.xcommon.utils.TempUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Face (expression) templates. A template is an XML in the tool folder: its first node gives the
 * canvas size, then a TJFaceLayer (where the face goes) and TJMaterialLayers (images named
 * rgba&lt;title&gt;, placed as the collage XML places layers). The list comes from the server; it
 * is kept in tbl_templatelist and the file address in the "tj" preference ExpressionUrl.
 */
public class LayerXml implements IFaceOperation {

    /**
     * Fetches the template list, stores it and reports it (on the UI thread, as Volley delivers).
     */
    @Override
    public void getModuleList(final Context context, final IFaceModuleListListener listener) {
        RequestQueue queue = AppContext.requestQueue(context);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlExpressionTemplateList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LayerList layerList = JsonParser.parserLayerList(s);
                        // An unparsable or failed response is dropped without calling the
                        // listener.
                        if (layerList == null || !"1".equals(layerList.getStatus()) || layerList.getResult() == null) {
                            return;
                        }
                        String urlHeader = layerList.getExpressionTemplateURLHeader();
                        // commit writes synchronously, so a downloadModule started right
                        // afterwards reads the new header.
                        SharedPreferences.Editor editor = context.getSharedPreferences("tj", Context.MODE_PRIVATE).edit();
                        editor.putString("ExpressionUrl", urlHeader);
                        editor.commit();

                        List<TemplateList> templateLists = new ArrayList<>();
                        List<TJFaceModule> modules = new ArrayList<>();
                        for (LayerList.layerResult result : layerList.getResult()) {
                            // With file "t12", this checks for "t12.xml" in the tool folder.
                            boolean downloaded = isXmlExisted(context, result.getFile() + ".xml");
                            // Status 1 marks a downloaded template and 0 one that is not; etid
                            // must parse as an int.
                            templateLists.add(new TemplateList(downloaded ? 1 : 0, Integer.parseInt(result.getEtid()), result.getFile()));
                            // With header "h/" and file "t12", the thumbnail is "h/t12.jpg" and
                            // the XML name is "t12.xml".
                            modules.add(new TJFaceModule(urlHeader + result.getFile() + ".jpg", result.getFile() + ".xml", downloaded));
                        }
                        DBTemplateList dbTemplateList = new DBTemplateList(context);
                        // The old rows are deleted before the new list is added, so the table
                        // mirrors only the latest response.
                        dbTemplateList.deleteOldtemplatelist();
                        dbTemplateList.add(templateLists);
                        dbTemplateList.closeDB();
                        listener.onSuccess(modules);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        request.setTag("expressiontemplatelist");
        queue.add(request);
    }

    /**
     * Downloads the template's XML and then each of its images into the tool folder, on a
     * worker thread. Progress (0-100), success and failure are reported on the UI thread.
     */
    @Override
    public void downloadModule(final Context context, final String xmlName, final IFaceModuleDownloadListener listener) {
        // Empty when getModuleList has never stored a header, in which case the requests go to the
        // bare file names.
        final String urlHeader = context.getSharedPreferences("tj", Context.MODE_PRIVATE).getString("ExpressionUrl", "");
        final String toolDir = TempUtil.getToolDir(context);
        // Main-looper handler, so every listener call runs on the UI thread even though the work
        // runs on the thread below.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creates the folders xmlName may include before the file is written.
                    new File(toolDir + xmlName).getParentFile().mkdirs();
                    download(urlHeader + xmlName, toolDir + xmlName);
                    List<String> names = new ArrayList<>();
                    // When readXml returns null, this loop throws and the catch reports onFail.
                    for (TJLayer layer : readXml(toolDir + xmlName)) {
                        if (layer instanceof TJMaterialLayer) {
                            TJMaterialLayer material = (TJMaterialLayer) layer;
                            // Image type "1" needs a PNG, "2" a JPEG plus a mask JPEG, and any
                            // other value one JPEG.
                            switch (material.getImageType()) {
                                case "1":
                                    names.add("rgba" + material.getTitle() + ".png");
                                    break;
                                case "2":
                                    names.add("rgba" + material.getTitle() + ".jpg");
                                    names.add("mask" + material.getTitle() + ".jpg");
                                    break;
                                default:
                                    names.add("rgba" + material.getTitle() + ".jpg");
                            }
                        }
                    }
                    for (int i = 0; i < names.size(); i++) {
                        download(urlHeader + names.get(i), toolDir + names.get(i));
                        // Integer percentage of files done; with 4 files it reports 25, 50, 75 and
                        // 100. A template with no images reports no progress and goes straight to
                        // success.
                        final int progress = (i + 1) * 100 / names.size();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.downloadProgressUpdate(progress);
                            }
                        });
                    }
                    DBTemplateList dbTemplateList = new DBTemplateList(context);
                    // Marks the row downloaded, matching it by file name without ".xml"; etid is
                    // not needed for that.
                    dbTemplateList.updatestatus(new TemplateList(1, null, xmlName.replace(".xml", "")));
                    dbTemplateList.closeDB();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the XML is deleted; images already fetched remain, but isXmlExisted
                    // then reports the template as not downloaded.
                    new File(toolDir + xmlName).delete();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }
            }
        }).start();
    }

    private static void download(String url, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A non-200 response fails before the target file is opened, so no error body is
            // saved.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed: " + url);
            }
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        } finally {
            // Disconnects on success and on failure alike.
            connection.disconnect();
        }
    }

    /**
     * The template's layers in file order; entry 0 is the canvas. Null when the file cannot be
     * read.
     */
    @Override
    public List<TJLayer> readXml(String path) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
            NodeList nodes = root.getChildNodes();
            List<TJLayer> layers = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Skips the text and whitespace nodes between elements.
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element e = (Element) nodes.item(i);
                // The first element, whatever its name, becomes the canvas, read for width and
                // height only.
                if (layers.isEmpty()) {
                    layers.add(new TJLayer(e.getAttribute("width"), e.getAttribute("height")));
                } else if ("TJFaceLayer".equals(e.getNodeName())) {
                    layers.add(new TJFaceLayer(e.getAttribute("width"), e.getAttribute("height"),
                            e.getAttribute("leftEyeCenterX"), e.getAttribute("leftEyeCenterY"),
                            e.getAttribute("rightEyeCenterX"), e.getAttribute("rightEyeCenterY")));
                } else {
                    // Any element name other than TJFaceLayer is read as a material layer.
                    layers.add(new TJMaterialLayer(e.getAttribute("width"), e.getAttribute("height"),
                            e.getAttribute("title"), e.getAttribute("imageType"), e.getAttribute("centerX"),
                            e.getAttribute("centerY"), e.getAttribute("angle"), e.getAttribute("lock")));
                }
            }
            return layers;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or I/O error gives null after the stack trace is printed.
            return null;
        }
    }

    /**
     * Looks up the bare name through TempUtil.isExist; getModuleList uses this to decide the
     * downloaded flag.
     */
    public static boolean isXmlExisted(Context context, String xmlName) {
        return TempUtil.isExist(context, xmlName);
    }
}

package com.example.zhangtian.tjxmlutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.garvenor.tj.AppContext;
import com.garvenor.tjutils.Constants;
import com.welrodor.xcommon.utils.TempUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The collage XML of a composed picture: one node per layer under the root, in drawing order
 * (TJBackgroundLayer first, then TJImageLayer / TJTextLayer). Each layer is a map: "nodeName" is
 * the node's name, "nodeValue" its text (the words of a text layer), every other key an attribute.
 * Also fetches a published theme's XML and its layer pictures from the server into the tool folder,
 * and sends a collage's files there.
 */
public class OperationXML {

    private static final String ROOT = "TJCollage";
    private static final String NODE_NAME = "nodeName";
    private static final String NODE_VALUE = "nodeValue";

    /** Main-thread handler shared by all instances, so StopHandler on a fresh one ends any download. */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /** Bumped by StopHandler: a download started before it calls no onFinish. */
    private static volatile int generation;

    private final Context context;
    private FinishListener finishListener;

    public OperationXML(Context context) {
        this.context = context;
    }

    public interface FinishListener {
        void onFinish();
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /** Reads every layer of the XML at path, in file order. */
    public static ArrayList<Map<String, String>> parserXML(String path) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        ArrayList<Map<String, String>> list = new ArrayList<>();
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Map<String, String> map = new LinkedHashMap<>();
            map.put(NODE_NAME, node.getNodeName());
            NamedNodeMap attrs = node.getAttributes();
            for (int a = 0; a < attrs.getLength(); a++) {
                map.put(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
            }
            if (node.getFirstChild() != null || "TJTextLayer".equals(node.getNodeName())) {
                map.put(NODE_VALUE, node.getTextContent());
            }
            list.add(map);
        }
        return list;
    }

    /** Writes the layers to the XML file at path, replacing it. */
    public static void createCollageXML(Context context, String path, ArrayList<Map<String, String>> list) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(ROOT);
        doc.appendChild(root);
        for (Map<String, String> map : list) {
            Element node = doc.createElement(map.get(NODE_NAME));
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (NODE_VALUE.equals(e.getKey())) {
                    node.setTextContent(e.getValue());
                } else if (!NODE_NAME.equals(e.getKey()) && e.getValue() != null) {
                    node.setAttribute(e.getKey(), e.getValue());
                }
            }
            root.appendChild(node);
        }
        new File(path).getParentFile().mkdirs();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        try (OutputStream out = new FileOutputStream(path)) {
            t.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    /**
     * Fetches xmlName and then every layer picture it names from the server's theme files into dir,
     * on a worker thread; then calls onFinish on the UI thread. A failed download calls nothing (the
     * callers time out).
     */
    public void DownloadFormCloud(final String dir, final String xmlName) throws IOException {
        new File(dir).mkdirs();
        fetch(dir, xmlName, 0);
    }

    /**
     * Fetches xmlName's files into the tool folder as DownloadFormCloud does, from the index-th on:
     * 0 is the XML itself, then the layer pictures it names in their order, so that a download cut
     * short can go on where it stopped.
     */
    public void Download(String xmlName, int index) {
        fetch(TempUtil.getToolDir(context), xmlName, index);
    }

    private void fetch(final String dir, final String xmlName, final int from) {
        final int started = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String xmlPath = dir + File.separator + xmlName;
                    if (from == 0) {
                        download(xmlName, xmlPath);
                    }
                    List<String> names = layerFiles(xmlPath);
                    for (int i = Math.max(from - 1, 0); i < names.size(); i++) {
                        if (generation != started) {
                            return;
                        }
                        download(names.get(i), dir + File.separator + TempUtil.encryptName(names.get(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == started && finishListener != null) {
                            finishListener.onFinish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The layer pictures that the XML at xmlPath names: imageType "0" rgba&lt;title&gt;.jpg, "1"
     * rgba&lt;title&gt;.png, otherwise rgba&lt;title&gt;.jpg and mask&lt;title&gt;.jpg.
     */
    private static List<String> layerFiles(String xmlPath) throws Exception {
        List<String> names = new ArrayList<>();
        for (Map<String, String> layer : parserXML(xmlPath)) {
            String title = layer.get("title");
            if (title == null) {
                continue;
            }
            if ("0".equals(layer.get("imageType"))) {
                names.add("rgba" + title + ".jpg");
            } else if ("1".equals(layer.get("imageType"))) {
                names.add("rgba" + title + ".png");
            } else {
                names.add("rgba" + title + ".jpg");
                names.add("mask" + title + ".jpg");
            }
        }
        return names;
    }

    /**
     * Sends the collage XML at xmlPath, with the layer pictures it names that lie beside it, to the
     * server, which keeps them among the theme files where DownloadFormCloud fetches them; a toast
     * tells whether that worked.
     */
    public void UploadToColud(String xmlPath, final Context context) {
        final Map<String, String> params = new HashMap<>();
        try {
            File xml = new File(xmlPath);
            params.put("xmlName", xml.getName());
            params.put("xmlData", base64(xml));
            for (String name : layerFiles(xmlPath)) {
                File layer = new File(xml.getParent(), TempUtil.encryptName(name));
                if (layer.isFile()) {
                    params.put("layer_" + name, base64(layer));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "文件读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        AppContext.requestQueue(context).add(new StringRequest(Request.Method.POST, Constants.UrlUploadCollage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String status = null;
                        try {
                            status = new JSONObject(response).optString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, "1".equals(status) ? "上传成功" : "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    private static String base64(File file) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }

    private static void download(String name, String target) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.UrlThemeFile + name).openConnection();
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            c.disconnect();
        }
    }

    /** Whether a file of that name is in the tool folder. */
    public boolean fileIsExists(String name) {
        return TempUtil.isExist(context, name);
    }

    /** Removes the file, or the folder with all that it holds. */
    public void deleteFile(File file) {
        File[] in = file.listFiles();
        if (in != null) {
            for (File f : in) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    /**
     * Makes the folder where it is missing, with the empty text file ".nomedia" in it, which tells
     * the gallery to leave its pictures out.
     */
    public void CreateText(String dir) throws IOException {
        File folder = new File(dir);
        folder.mkdirs();
        new File(folder, ".nomedia").createNewFile();
    }

    /** Ends every download under way: none of them calls onFinish any more. */
    public void StopHandler() {
        generation++;
        HANDLER.removeCallbacksAndMessages(null);
    }
}

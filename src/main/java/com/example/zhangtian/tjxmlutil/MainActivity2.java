/*
 * Shows a test screen that builds sample layer descriptions at startup and binds buttons that run
 * OperationXML operations on files in a "tool" folder under the app cache directory. onCreate
 * fills the layer list, looks up the buttons and the cache path, and then attaches the click
 * listeners. The listeners read path, so findView has to run before any click is handled. The btn1
 * handler parses an XML file and turns each parsed entry into image file names collected in list1.
 */
package com.example.zhangtian.tjxmlutil;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garvenor.tjutils.DBDownLoadImage;
import com.welrodor.xcommon.activity.UMActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity2 extends UMActivity {
    private Button btn;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    /**
     * Layer description maps keyed by nodeName, width, height, title, imageType and either flip or
     * nodeValue, filled in order by getData.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();
    OperationXML operationXML = new OperationXML(this);
    /**
     * Holds the file names built by the btn1 handler; it is a field, so every click appends to
     * what earlier clicks added.
     */
    List<String> list1 = new ArrayList<>();
    File path;

    DBDownLoadImage dbDownLoadImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // getData only fills the list, but findView must come before setListener because the
        // listeners are attached to button fields that findView assigns.
        getData();
        findView();
        setListener();

        dbDownLoadImage = new DBDownLoadImage(this);
    }

    //生成数据
    private void getData() {
        // Builds nine maps in order: one background layer, then four image layers, then four text
        // layers.
        Map<String, String> map = new HashMap<String, String>();
        map.put("nodeName", "TJBackgroundLayer");
        map.put("width", "750");
        map.put("height", "750");
        map.put("title", "146679551809c100000m100004.jpg");
        map.put("flip", "0");
        map.put("imageType", "0");
        list.add(map);

        for (int i = 0; i < 4; i++) {
            // A new map each pass keeps every list entry distinct; reusing one map would add the
            // same object four times.
            map = new HashMap<String, String>();
            map.put("nodeName", "TJImageLayer");
            map.put("width", "750");
            map.put("height", "750");
            map.put("title", "146679551809c100000m100005.jpg");
            map.put("flip", "0");
            map.put("imageType", "0");
            list.add(map);
        }

        for (int i = 0; i < 4; i++) {
            map = new HashMap<String, String>();
            map.put("nodeName", "TJTextLayer");
            map.put("width", "750");
            map.put("height", "750");
            // Text layers carry a nodeValue with an embedded newline and have no flip key.
            map.put("nodeValue", "风\n花雪月");
            map.put("title", "146679551809c100000m100006.jpg");
            map.put("imageType", "0");
            list.add(map);
        }
    }

    private void findView() {
        btn = (Button) findViewById(R.id.btn);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        // Every handler builds its paths from this cache directory plus "/tool".
        path = getCacheDir();
    }

    private void setListener() {
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    operationXML.parserXML(path + "/tool" + "/1469282608229c1000116m1000116.xml");
                    ArrayList<Map<String, String>> list = operationXML.parserXML(path + "/tool" + "/1469282608229c1000116m1000116.xml");
                    for (int i = 0; i < list.size(); i++) {
                        // imageType "0" gives rgba<title>.jpg and "1" gives rgba<title>.png; any
                        // other value adds two names, so title "x" with type "2" adds "rgbax.jpg"
                        // and "maskx.jpg".
                        if (list.get(i).get("imageType").equals("0")) {
                            list1.add("rgba" + list.get(i).get("title") + ".jpg");
                        } else if (list.get(i).get("imageType").equals("1")) {
                            list1.add("rgba" + list.get(i).get("title") + ".png");
                        } else {
                            list1.add("rgba" + list.get(i).get("title") + ".jpg");
                            list1.add("mask" + list.get(i).get("title") + ".jpg");
                        }
                    }
                    System.out.println("list1 = " + list1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed along as the Context for the upload.
                operationXML.UploadToColud(path + "/tool" + "/1469777113574c0m0.xml", MainActivity2.this);
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationXML.Download("1469282608229c1000116m1000116.xml",0);
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the whole tool folder under the cache directory.
                operationXML.deleteFile(new File(path + "/tool"));
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getCacheDir() names the same directory already stored in path.
                    operationXML.CreateText(getCacheDir().toString() + "/tool");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    operationXML.DownloadFormCloud(getCacheDir() + "/tool", "1469282608229c1000116m1000116.xml");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

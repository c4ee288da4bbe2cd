package com.example.zhangtian.tjxmlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welrodor.xcommon.utils.TempUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OperationXMLTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Map<String, String> layer(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void theCollageXmlKeepsEveryAttributeAndTheText() throws Exception {
        ArrayList<Map<String, String>> layers = new ArrayList<>();
        layers.add(layer("nodeName", "TJBackgroundLayer", "width", "750", "height", "600", "title", "bg1", "flip", "0", "imageType", "0"));
        layers.add(layer("nodeName", "TJImageLayer", "width", "300", "height", "200", "title", "im1", "centerX", "375.5",
                "centerY", "300.25", "angle", "0.785", "transparency", "0.5", "imageType", "2", "flip", "1", "lock", "0"));
        layers.add(layer("nodeName", "TJTextLayer", "width", "200", "height", "80", "title", "tx1", "centerX", "10",
                "centerY", "20", "angle", "-1.5", "transparency", "1", "imageType", "1", "flip", "0", "lock", "1",
                "fontName", "楷体", "fontSize", "32", "fontColor", "#ff00ff00", "fontAlign", "1", "fontShowName", "楷 & <体>",
                "nodeValue", "风\n花\"雪'月 <&>"));
        layers.add(layer("nodeName", "TJTextLayer", "title", "tx2", "imageType", "1", "nodeValue", ""));
        String path = TempUtil.getToolDir(ctx) + "c1.xml";
        OperationXML.createCollageXML(ctx, path, layers);

        assertEquals(layers, OperationXML.parserXML(path));
        OperationXML op = new OperationXML(ctx);
        assertTrue(op.fileIsExists("c1.xml"));
        assertFalse(op.fileIsExists("c2.xml"));
        assertTrue(new File(path).delete());
    }
}

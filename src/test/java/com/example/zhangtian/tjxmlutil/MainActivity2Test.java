/*
 * Robolectric test of the XML tool screen against a local test server. It writes a small collage
 * XML, and the picture files the XML names, into the cache's tool folder. It then drives the
 * screen's buttons to upload, delete the folder, recreate it, download a collage from the server
 * and parse it. Upload and download finish asynchronously, so the test polls with waitFor. File
 * contents are compared byte for byte with the server's stored files.
 */
package com.example.zhangtian.tjxmlutil;

import static com.garvenor.tjutils.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvenor.tjserver.TjServer;
import com.garvenor.tjutils.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /**
     * One layer entry in the form createCollageXML takes: node name, title and image type, kept in
     * insertion order by the LinkedHashMap.
     */
    private static Map<String, String> layer(String nodeName, String title, String imageType) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("nodeName", nodeName);
        m.put("title", title);
        m.put("imageType", imageType);
        return m;
    }

    /** A collage of a JPEG background, a PNG layer and a layer with a mask, with its pictures beside it. */
    private static String[] collage(File dir, String xml, String tag) throws Exception {
        ArrayList<Map<String, String>> layers = new ArrayList<>();
        layers.add(layer("TJBackgroundLayer", tag + "bg", "0"));
        layers.add(layer("TJImageLayer", tag + "l1", "1"));
        layers.add(layer("TJImageLayer", tag + "l2", "2"));
        OperationXML.createCollageXML(RuntimeEnvironment.getApplication(), new File(dir, xml).getPath(), layers);
        // The expected names follow from each layer's title and type: rgba plus the title, with
        // .jpg for types 0 and 2 and .png for type 1, plus a mask file for the type 2 layer. With
        // tag "u" that gives rgbaubg.jpg, rgbaul1.png, rgbaul2.jpg and maskul2.jpg, and each
        // file's content is its own name.
        String[] names = {"rgba" + tag + "bg.jpg", "rgba" + tag + "l1.png", "rgba" + tag + "l2.jpg", "mask" + tag + "l2.jpg"};
        for (String name : names) {
            Files.write(new File(dir, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        return names;
    }

    private static byte[] read(File f) {
        try {
            // A missing file reads as null, so assertArrayEquals can still compare it against the
            // server's copy.
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] served(TjServer s, String name) {
        try {
            // files.get declares IOException; wrapping it lets the helper be called inside
            // assertions and loops.
            return s.files.get(name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void uploadDeleteCreateDownloadAndParseTheCollageFiles() throws Exception {
        TestServer.start();
        TestServer.reset();
        TjServer s = TestServer.server();
        MainActivity2 screen = Robolectric.buildActivity(MainActivity2.class).setup().get();
        File tool = new File(screen.getCacheDir(), "tool");
        tool.mkdirs();

        // upload: the XML and the pictures it names go to the server's theme files
        String[] own = collage(tool, "1469777113574c0m0.xml", "u");
        screen.findViewById(R.id.btn3).performClick();
        // The upload completes off the main thread, and the success toast is the signal that it is
        // done.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(read(new File(tool, "1469777113574c0m0.xml")), served(s, "1469777113574c0m0.xml"));
        for (String name : own) {
            assertArrayEquals(name, read(new File(tool, name)), served(s, name));
        }

        // delete removes the whole tool folder; create makes it again with its .nomedia
        screen.findViewById(R.id.btn5).performClick();
        assertFalse(tool.exists());
        screen.findViewById(R.id.btn6).performClick();
        assertTrue(new File(tool, ".nomedia").isFile());

        // download fetches a collage from the server into the tool folder
        File elsewhere = new File(screen.getFilesDir(), "cloud");
        elsewhere.mkdirs();
        final String[] cloud = collage(elsewhere, "1469282608229c1000116m1000116.xml", "d");
        // The cloud collage is built in a separate folder and put on the server by hand, so only
        // the download can bring it into the tool folder.
        s.files.put("1469282608229c1000116m1000116.xml", read(new File(elsewhere, "1469282608229c1000116m1000116.xml")));
        for (String name : cloud) {
            s.files.put(name, read(new File(elsewhere, name)));
        }
        screen.findViewById(R.id.btn4).performClick();
        // The mask file is the last of the four. Each file holds its ASCII name, so its full
        // length equals the name's length, and reaching that length means the download is
        // complete.
        waitFor(() -> new File(tool, cloud[3]).length() == cloud[3].length());
        for (String name : cloud) {
            assertArrayEquals(name, served(s, name), read(new File(tool, name)));
        }

        // parse lists the layer pictures the downloaded XML names
        screen.findViewById(R.id.btn1).performClick();
        // Parsing reads the downloaded XML in the tool folder, so list1 should hold the four
        // picture names in the same order as cloud.
        assertEquals(Arrays.asList(cloud), screen.list1);
    }
}

/*
 * Exercises ShareActivity's actions: collecting a single picture into the material library,
 * sharing, and finishing with or without a gallery save. It also covers resizing through the size
 * screen's result and collecting a layered composite. One helper opens the screen with a layer XML
 * (from 1); the other writes a plain picture to the tool folder and opens it with from 0. Both set
 * Constants.userID to 7, which tearDown clears. Later steps pull started intents from the
 * activity's shadow and answer them with receiveResult or by building the started screen.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import com.example.zhangtian.tjxmlutil.OperationXML;
import com.garvenor.tj.Ui.MainActivity;
import com.garvenor.tjutils.Constants;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.activity.CollectMTActivity;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Constants.userID = null;
    }

    /** As LayerActivity opens it for a composite: the picture and its layer XML in the tool folder. */
    private Activity open(String name) {
        Constants.userID = "7";
        // The XML name is derived from the picture name, so s1.png gives s1.xml; the caller writes
        // that file before opening.
        return Robolectric.buildActivity(ShareActivity.class, new Intent(ctx, ShareActivity.class)
                .putExtra("resultName", name).putExtra("from", 1).putExtra("xmlName", name.replace(".png", ".xml"))
                .putExtra("to", 1)).setup().get();
    }

    /** As the box editors (mask, crop, special, blend) open it: their result saved as <millis>c0m0.png. */
    private Activity openPicture() throws Exception {
        Constants.userID = "7";
        // A half-transparent red 30x20 PNG under the name the screen is told to open.
        Album.writePicture(new File(TempUtil.getToolDir(ctx) + "1000c0m0.png"), 30, 20, 0x80ff0000);
        return Robolectric.buildActivity(ShareActivity.class, new Intent(ctx, ShareActivity.class)
                .putExtra("from", 0).putExtra("to", 1).putExtra("resultName", "1000c0m0.png")).setup().get();
    }

    @Test
    public void collectingAPictureKeepsItInTheLibrary() throws Exception {
        Activity a = openPicture();
        a.findViewById(R.id.tv_share_local).performClick();
        Intent collect = shadowOf(a).getNextStartedActivity();
        Activity c = Robolectric.buildActivity(CollectMTActivity.class, collect).setup().get();
        ListView groups = c.findViewById(com.welrodor.xmaterial.R.id.groupListView);
        // Row 0 of the group list is the 全部 group; the clicked view is built from the adapter.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0); // 全部
        List<MyMT> all = new MyMTOperation(ctx, "7").findAll().get("全部");
        // The library entry is expected as rgba1000c7m7.png, not the opened name, and its bitmap
        // keeps the 30 px width.
        assertEquals("rgba1000c7m7.png", all.get(0).getFileName());
        assertEquals(30, TempUtil.getBitmapInTempByNameWithSuffix(ctx, all.get(0).getFileName()).getWidth());
    }

    @Test
    public void sharesReportSuccessAndFinishSavesOrConfirmsDiscarding() throws Exception {
        Activity a = openPicture();
        a.findViewById(R.id.tv_share_wx).performClick();
        // Runs the posted main-thread work so that the share toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The gallery folder is expected to be missing or empty after a discard, and to hold one
        // file after a save.
        File gallery = new File(Environment.getExternalStorageDirectory(), "Welrodor");
        ((Switch) a.findViewById(R.id.switch_share)).setChecked(false);
        a.findViewById(R.id.tv_share_finish).performClick();
        // With the switch off, finish only asks for confirmation; no screen starts until the
        // dialog's positive button is pressed.
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.list() == null || gallery.list().length == 0);

        ((Switch) a.findViewById(R.id.switch_share)).setChecked(true);
        // With the switch back on, finish starts MainActivity without a dialog and leaves one
        // picture in the gallery.
        a.findViewById(R.id.tv_share_finish).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, gallery.list().length);
    }

    @Test
    public void aResizedPngKeepsItsTransparencyInThePassFile() throws Exception {
        Activity a = openPicture();
        a.findViewById(R.id.tv_share_changesize).performClick();
        Intent change = shadowOf(a).getNextStartedActivity();
        Album.writePicture(new File(TempUtil.getToolDir(ctx) + "quality.png"), 15, 10, 0x80ff0000);
        // Answers the size screen with code 200, ratio 1 and quality 80, after a half-transparent
        // quality.png has been written. pass.png must keep alpha 0x80 at its first pixel, which a
        // JPEG could not hold.
        shadowOf(a).receiveResult(change, 200, new Intent().putExtra("ratio", 1).putExtra("quality", 80));
        assertEquals(0x80, Color.alpha(BitmapFactory.decodeFile(TempUtil.getToolDir(ctx) + "pass.png").getPixel(0, 0)));
    }

    @Test
    public void collectingACompositeOpensCollectMTWithEveryLayer() throws Exception {
        String dir = TempUtil.getToolDir(ctx);
        Album.writePicture(new File(dir + "s1.png"), 40, 40, 0x80ff0000);
        ArrayList<Map<String, String>> layers = new ArrayList<>();
        // Two layers are written to s1.xml next to s1.png: a background, and an image layer with
        // imageType 2.
        for (String[] l : new String[][]{{"TJBackgroundLayer", "bg", "0"}, {"TJImageLayer", "im", "2"}}) {
            Map<String, String> m = new HashMap<>();
            m.put("nodeName", l[0]);
            m.put("title", l[1]);
            m.put("imageType", l[2]);
            layers.add(m);
        }
        OperationXML.createCollageXML(ctx, dir + "s1.xml", layers);
        Activity a = open("s1.png");
        a.findViewById(R.id.tv_share_local).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectMTActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("userId"));
        // Each layer of the XML is expected as one Info in the same order, so the second carries
        // title im and type 2.
        List<Info> infos = next.getParcelableArrayListExtra("infos");
        assertEquals(2, infos.size());
        assertEquals("im", infos.get(1).getTitle());
        assertEquals(2, infos.get(1).getType());
    }
}

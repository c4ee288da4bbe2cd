package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.zhangtian.tjxmlutil.OperationXML;
import com.garvenor.tjutils.Constants;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.activity.CollectMTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** As LayerActivity opens it for a composite: the picture and its layer XML in the tool folder. */
    private Activity open(String name) {
        Constants.userID = "7";
        return Robolectric.buildActivity(ShareActivity.class, new Intent(ctx, ShareActivity.class)
                .putExtra("resultName", name).putExtra("from", 1).putExtra("xmlName", name.replace(".png", ".xml"))
                .putExtra("to", 1)).setup().get();
    }

    @Test
    public void collectingACompositeOpensCollectMTWithEveryLayer() throws Exception {
        String dir = TempUtil.getToolDir(ctx);
        Album.writePicture(new File(dir + "s1.png"), 40, 40, 0x80ff0000);
        ArrayList<Map<String, String>> layers = new ArrayList<>();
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
        List<Info> infos = next.getParcelableArrayListExtra("infos");
        assertEquals(2, infos.size());
        assertEquals("im", infos.get(1).getTitle());
        assertEquals(2, infos.get(1).getType());
    }

    @Test
    public void aCompositeWhoseXmlIsUnreadableCollectsNothing() throws Exception {
        String dir = TempUtil.getToolDir(ctx);
        Album.writePicture(new File(dir + "s2.png"), 40, 40, 0xff00ff00);
        try (FileWriter w = new FileWriter(dir + "s2.xml")) {
            w.write("<TJCollage><TJImageLayer");
        }
        Activity a = open("s2.png");
        a.findViewById(R.id.tv_share_local).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("素材读取失败", ShadowToast.getTextOfLatestToast());
    }
}

package com.welrodor.xcommon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

/**
 * The base of the editing screens. The image to edit arrives as the "info" extra and becomes
 * tjBitmap (null when the screen gets none); with needOr (set before super.onCreate) its full-size
 * RGB and mask are loaded into orRgba and orMask. A screen that finds its image missing sets miss;
 * it then says so and closes before it is shown. Results go back as RESULT_OK with "info".
 */
public class TJActivity extends UMActivity {
    protected TJBitmap tjBitmap;
    protected Bitmap orRgba;
    protected Bitmap orMask;
    protected boolean needOr = true;
    protected boolean miss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Info info = getIntent().getParcelableExtra("info");
        if (info != null) {
            tjBitmap = new TJBitmap(getApplicationContext(), info);
            if (needOr) {
                orRgba = tjBitmap.getRGBBitmap();
                orMask = tjBitmap.getMaskBitmap();
                if (orRgba == null || orMask == null) {
                    miss = true;
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (miss) {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** Returns the edited image to the caller and closes. */
    protected void commonDone() {
        Intent intent = new Intent();
        intent.putExtra("info", tjBitmap.getInfo());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void startTJActivity(Intent intent) {
        intent.putExtra("info", tjBitmap.getInfo());
        startActivity(intent);
    }

    public void startTJActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("info", tjBitmap.getInfo());
        startActivityForResult(intent, requestCode);
    }

    /** Hands on the image of a layer (or the background) instead of this screen's own. */
    public void startTJActivityForResultFromLayer(Intent intent, int requestCode, TJBitmap layerBitmap) {
        intent.putExtra("info", layerBitmap.getInfo());
        startActivityForResult(intent, requestCode);
    }
}

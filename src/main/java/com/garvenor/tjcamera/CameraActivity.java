package com.garvenor.tjcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garvenor.tj.smartmatting.SmartMattingActivity;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

/**
 * Asks the device's camera for a picture (ACTION_IMAGE_CAPTURE) and hands it, as a new image in
 * the tool folder, to SmartMattingActivity with "from" 0 (the camera set) and "modelXmlName".
 * It shows nothing itself.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            Bitmap photo = (Bitmap) data.getParcelableExtra("data");
            if (photo != null) {
                TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), photo, 0);
                Intent intent = new Intent(this, SmartMattingActivity.class);
                intent.putExtra(SmartMattingActivity.sSmartMattingInfo, tjBitmap.getInfo());
                intent.putExtra("from", 0);
                intent.putExtra("modelXmlName", getIntent().getStringExtra("modelXmlName"));
                startActivity(intent);
            }
        }
        finish();
    }
}

package com.garvenor.tj.smartmatting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DeviceUuidUtil;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

public class SmartMattingActivity extends Activity{
    /**
     * This is the intent extra key under which the caller passes the parcelable Info to edit.
     */
    public static final String sSmartMattingInfo = "com.garvenor.tj.smartmatting.SmartMattingActivity.smartMattingInfo";

    private int from;

    public SmartMattingView mMattingView;

    public ImageView mBack;

    public TextView mPen;
    public TextView mEraser;
    public TextView mShow;

    public ImageView mNext;

    private String modelXmlName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_matting);

        initSmartMattingUI();

        Intent intent = getIntent();
        Info info = (Info) (intent.getParcelableExtra(sSmartMattingInfo));

        // A value of 1 sends the collected images to the album set. Any other value, including the
        // default 0, sends them to the camera set.
        from = intent.getIntExtra("from",0);
        modelXmlName=intent.getStringExtra("modelXmlName");

        TJBitmap matteBitmap = new TJBitmap(getApplicationContext(), info);
        Bitmap rgb = matteBitmap.getShowBitmap();

        // initBrush is called only when the Info yields a bitmap.
        if(rgb != null) {
            // The source serves as both film and background. A uniform bitmap of the same size
            // serves as both guard and initial mask.
            Bitmap mono = ImageBasicOperation.getMono(rgb.getWidth(), rgb.getHeight(), 255, 255, 255, 255);
            mMattingView.initBrush(rgb, // 背板
                    mono, // 参考
                    rgb, // 背景
                    mono); // 掩码
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initSmartMattingUI() {
        mMattingView = (SmartMattingView) findViewById(R.id.smartMattingView);

        mPen = (TextView) findViewById(R.id.smartMattingPen);

        mPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pen selects painting with brushFlag(true), and Eraser selects erasing with
                // false. The icons and colors are switched to match.
                ChangeTextViewDrawable(1);
                mMattingView.brushFlag(true);
            }
        });

        mEraser = (TextView) findViewById(R.id.smartMattingEraser);

        mEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeTextViewDrawable(2);
                mMattingView.brushFlag(false);
            }
        });

        mShow = (TextView) findViewById(R.id.smartMattingShow);

        mShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMattingView.changeShowType();
            }
        });

        mBack = (ImageView) findViewById(R.id.smartMattingBack);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNext = (ImageView) findViewById(R.id.smartMattingNext);

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                try {
                    // The next screen is looked up by class name at runtime, so this module needs
                    // no compile-time reference to it.
                    intent = new Intent(SmartMattingActivity.this, Class.forName("com.welrodor.xlayer.activity.FaceEditActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The result is computed once. The same Info goes to the next screen and to the
                // collected images.
                Info info = mMattingView.result();
                intent.putExtra("info", info);
                intent.putExtra("modelXmlName",modelXmlName);
                startActivity(intent);

                if (from == 1){
                    TJBitmap tjBitmap = new TJBitmap(SmartMattingActivity.this, info);
                    // The mask and rgba files share one timestamp and user id, so each pair can be
                    // matched by name.
                    Long time=System.currentTimeMillis();
                    String userID;
                    // With no signed-in user id, the device id is used in its place.
                    if(Constants.userID !=null){
                        userID = Constants.userID;
                        System.out.println("userID = " + userID);
                    }else{
                        userID = DeviceUuidUtil.getDeviceUuid(SmartMattingActivity.this);
                    }
                    CollectHeadMaterial.collectAlbumEmotionImage(SmartMattingActivity.this,"mask"+time+"_"+userID+".jpg",tjBitmap.getMaskBitmap());
                    CollectHeadMaterial.collectAlbumEmotionImage(SmartMattingActivity.this,"rgba"+time+"_"+userID+".jpg",tjBitmap.getRGBBitmap());
                }else{
                    TJBitmap tjBitmap = new TJBitmap(SmartMattingActivity.this, info);
                    Long time =System.currentTimeMillis();
                    String userID;
                    if(Constants.userID !=null){
                        userID = Constants.userID;
                        System.out.println("userID = " + userID);
                    }else{
                        userID = DeviceUuidUtil.getDeviceUuid(SmartMattingActivity.this);
                    }
                    CollectHeadMaterial.collectCameraEmotionImage(SmartMattingActivity.this,"mask"+time+"_"+userID+".jpg",tjBitmap.getMaskBitmap());
                    CollectHeadMaterial.collectCameraEmotionImage(SmartMattingActivity.this,"rgba"+time+"_"+userID+".jpg",tjBitmap.getRGBBitmap());
                }
            }
        });
    }

    /**
     * Switches the checked icon and highlight color between the pen and eraser buttons. Codes
     * other than 1 and 2 leave both unchanged.
     */
    private void ChangeTextViewDrawable(int i) {
        Drawable drawable;

        switch (i) {
            case 1://1=回执抠图，2=擦除
                drawable = getResources().getDrawable(R.drawable.smart_matting_checkpaint);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                mPen.setCompoundDrawables(null, drawable, null, null);
                mPen.setTextColor(Color.parseColor("#26bdd6"));

                drawable = getResources().getDrawable(R.drawable.smart_matting_uncheckederaser);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                mEraser.setCompoundDrawables(null, drawable, null, null);
                mEraser.setTextColor(Color.parseColor("#333333"));

                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.smart_matting_uncheckedpaint);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                mPen.setCompoundDrawables(null, drawable, null, null);
                mPen.setTextColor(Color.parseColor("#333333"));

                drawable = getResources().getDrawable(R.drawable.smart_matting_checkeraser);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                mEraser.setCompoundDrawables(null, drawable, null, null);
                mEraser.setTextColor(Color.parseColor("#26bdd6"));
                break;
        }

    }
}

/*
 * Builds a black-and-white editing screen. The source image is turned to grayscale once, then
 * GPUImage brightness and contrast filters are applied to it, and the result is combined with a
 * mask and shown over the original. Six preset types set the contrast and brightness seek bars. A
 * third bar changes only the processed view's opacity and the blend weight used on export. Renders
 * run off the UI thread, through GetTask or the thread in updateFilter, and both write
 * bwShowBitmap, which onDone blends over the original for sharing. The order in onCreate matters:
 * initBitmap must produce bwBitmap before initView and initFilter read it.
 */
package com.welrodor.xblackwhite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.welrodor.xblackwhite.model.BWType;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.ActivityClassUtil;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmask.MaskActivity;
import com.welrodor.xmat.activity.MatActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * The fields orRgba, orMask and tjBitmap are not declared here, so they come from TJActivity; this
 * class only reads them and never reassigns them.
 */
public class BlackWhiteActivity extends TJActivity {

    private ImageView orImageView;
    private ImageView bwImageView;
    /**
     * Grayscale copy of orRgba with no brightness or contrast applied; it is the GPUImage input
     * and the RGB layer handed to the mask editor.
     */
    private Bitmap bwBitmap;
    private TJBitmap bwTjBitmap;
    /**
     * Latest filtered grayscale combined with bwMask; it is written by the render threads, shown
     * in bwImageView and used by onDone as the top layer.
     */
    private Bitmap bwShowBitmap;
    /**
     * Starts as the same mask as the original and is replaced by results from the mat editor
     * (request 200) or the mask editor (request 300).
     */
    private Bitmap bwMask;
    GPUImage gpuImage;
    /**
     * Holds the brightness filter and then the contrast filter, the order each GPUImageFilterGroup
     * is built from.
     */
    private ArrayList<GPUImageFilter> gpuImageFilters = new ArrayList<>();
    private GPUImageBrightnessFilter gpuImageBrightnessFilter;
    private GPUImageContrastFilter gpuImageContrastFilter;

    private View backBtn;
    private View shareBtn;
    private View matBtn;
    private View maskBtn;

    private SeekBar strongBar;
    private SeekBar contrastBar;
    private SeekBar brightBar;

    /**
     * Time of the last accepted contrast or brightness change; both bars share it, so moving one
     * bar also blocks the other for 40 ms.
     */
    private Long Time;

    private TextView strongValue;
    private TextView contrastValue;
    private TextView brightValue;

    List<BWType> types = new ArrayList<>();
    /**
     * Selection marker of the active preset; the click handlers keep exactly one marker visible by
     * hiding this one before switching.
     */
    private View curTypeView;

    //偏移布局
    private View seekLayout;
    /**
     * -1 means the panel's resting Y has not been captured yet; the first open or close records
     * it, so later animations always return to that origin.
     */
    private float seekLayoutY = -1;
    private int seekLayoutH;
    /**
     * Starts true and changes only in the animation end callbacks, so a tap during a running
     * animation still sees the previous state.
     */
    private boolean isSeekLayoutOpen = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_white);
        bwMask = orMask;

        initTypes();
        initBitmap();
        initView();
        initListener();
        initFilter();
    }

    /**
     * Preset indexes 0 to 5 match typeShow to typeShow6 in initView. Each preset carries progress
     * values read through getContrast and getBright, where 100 is neutral and shows as 0 in the
     * labels.
     */
    private void initTypes() {
        types.add(new BWType("中性",100,100));
        types.add(new BWType("高对比",130,100));
        types.add(new BWType("高亮度",100,150));
        types.add(new BWType("低对比",70,100));
        types.add(new BWType("低亮度",100,50));
        types.add(new BWType("明亮",125,120));
    }

    /**
     * The filters are kept as fields so the bar listeners can change their parameters in place.
     * gpuImage is fed bwBitmap, so filtering always starts from the unfiltered grayscale, not from
     * the previous result.
     */
    private void initFilter() {
        gpuImageBrightnessFilter = new GPUImageBrightnessFilter();
        gpuImageContrastFilter = new GPUImageContrastFilter();
        gpuImageFilters.add(gpuImageBrightnessFilter);
        gpuImageFilters.add(gpuImageContrastFilter);
        gpuImage = new GPUImage(this);
        gpuImage.setImage(bwBitmap);
    }

    /**
     * One render: apply the current filter parameters, combine with the current bwMask, and post
     * the result to bwImageView. A new task is started for every accepted bar change or preset.
     */
    private class GetTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            // A new group is built each run from the same filter instances, so values set on the
            // UI thread just before execute are included.
            gpuImage.setFilter(new GPUImageFilterGroup(gpuImageFilters));
            Bitmap curBitmap = gpuImage.getBitmapWithFilterApplied();
            bwShowBitmap = ImageBasicOperation.combineRgbAndMask(curBitmap, bwMask);
            return bwShowBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            //这里可以回调给主也面来更新UI啦
            bwImageView.setImageBitmap(resultBitmap);
            super.onPostExecute(resultBitmap);
        }

    }

    /**
     * Does the same render as GetTask but on a plain thread, posting back through runOnUiThread;
     * it is reached only after a mask change in onActivityResult.
     */
    private void updateFilter() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                gpuImage.setFilter(new GPUImageFilterGroup(gpuImageFilters));
                Bitmap curBitmap = gpuImage.getBitmapWithFilterApplied();
                bwShowBitmap = ImageBasicOperation.combineRgbAndMask(curBitmap, bwMask);
                BlackWhiteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bwImageView.setImageBitmap(bwShowBitmap);
                    }
                });
            }
        }).start();

    }

    private void initBitmap() {
        // This local GPUImage hides the field and serves only the one-time grayscale pass; the
        // field is created later in initFilter.
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setImage(orRgba);
        gpuImage.setFilter(new GPUImageGrayscaleFilter());
        bwBitmap = gpuImage.getBitmapWithFilterApplied();

        // bwTjBitmap is created only on the first call, wrapping the grayscale bitmap.
        if (bwTjBitmap == null) {
            bwTjBitmap = new TJBitmap(getApplicationContext(), bwBitmap, 0);
        }


        bwTjBitmap.change2Couple();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        shareBtn = findViewById(R.id.shareBtn);
        matBtn = findViewById(R.id.matBtn);
        maskBtn = findViewById(R.id.maskBtn);

        // Starting at 0 makes the first bar change always pass the 40 ms check, because the
        // current time minus 0 is far above 40.
        Time = 0l;

        orImageView = (ImageView) findViewById(R.id.orPhoto);
        orImageView.setImageBitmap(ImageBasicOperation.combineRgbAndMask(orRgba, orMask));
        bwImageView = (ImageView) findViewById(R.id.bwPhoto);
        // The initial display uses the unfiltered grayscale with orMask, which equals bwMask at
        // this point; every preset thumbnail below shows this same bitmap.
        bwShowBitmap = ImageBasicOperation.combineRgbAndMask(bwBitmap, orMask);
        bwImageView.setImageBitmap(bwShowBitmap);

        strongBar = (SeekBar) findViewById(R.id.strong);
        contrastBar = (SeekBar) findViewById(R.id.contrast);
        brightBar = (SeekBar) findViewById(R.id.bright);

        strongValue = (TextView) findViewById(R.id.strongValue);
        contrastValue = (TextView) findViewById(R.id.contrastValue);
        brightValue = (TextView) findViewById(R.id.brightValue);

        TextView typeName = (TextView) findViewById(R.id.typeName);
        typeName.setText(types.get(0).getName());
        final ImageView typeShow = (ImageView) findViewById(R.id.typeShow);
        typeShow.setImageBitmap(bwShowBitmap);

        TextView typeName2 = (TextView) findViewById(R.id.typeName2);
        typeName2.setText(types.get(1).getName());
        final ImageView typeShow2 = (ImageView) findViewById(R.id.typeShow2);
        typeShow2.setImageBitmap(bwShowBitmap);

        TextView typeName3 = (TextView) findViewById(R.id.typeName3);
        typeName3.setText(types.get(2).getName());
        final ImageView typeShow3 = (ImageView) findViewById(R.id.typeShow3);
        typeShow3.setImageBitmap(bwShowBitmap);

        TextView typeName4 = (TextView) findViewById(R.id.typeName4);
        typeName4.setText(types.get(3).getName());
        final ImageView typeShow4 = (ImageView) findViewById(R.id.typeShow4);
        typeShow4.setImageBitmap(bwShowBitmap);

        TextView typeName5 = (TextView) findViewById(R.id.typeName5);
        typeName5.setText(types.get(4).getName());
        final ImageView typeShow5 = (ImageView) findViewById(R.id.typeShow5);
        typeShow5.setImageBitmap(bwShowBitmap);

        TextView typeName6 = (TextView) findViewById(R.id.typeName6);
        typeName6.setText(types.get(5).getName());
        final ImageView typeShow6 = (ImageView) findViewById(R.id.typeShow6);
        typeShow6.setImageBitmap(bwShowBitmap);


        final View typeChoice = findViewById(R.id.typeChoice);
        final View typeChoice2 = findViewById(R.id.typeChoice2);
        final View typeChoice3 = findViewById(R.id.typeChoice3);
        final View typeChoice4 = findViewById(R.id.typeChoice4);
        final View typeChoice5 = findViewById(R.id.typeChoice5);
        final View typeChoice6 = findViewById(R.id.typeChoice6);

        // Preset 0 starts selected, so the first tap on its thumbnail toggles the panel instead of
        // reapplying the preset.
        curTypeView = typeChoice;

        // Tapping the selected preset toggles the slider panel. Tapping another one opens the
        // panel, moves the visible marker and applies that preset. The five handlers below differ
        // only in their marker and preset index.
        typeShow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (curTypeView == typeChoice) {

                            if(isSeekLayoutOpen){
                                closeSeekLayout();
                            }else{
                                openSeekLayout();
                            }

                        }else{
                            openSeekLayout();
                            curTypeView.setVisibility(View.INVISIBLE);
                            curTypeView = typeChoice;
                            curTypeView.setVisibility(View.VISIBLE);
                            choiceType(types.get(0));
                        }

                    }
                }
        );

        typeShow2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (curTypeView == typeChoice2) {

                            if(isSeekLayoutOpen){
                                closeSeekLayout();
                            }else{
                                openSeekLayout();
                            }

                        }else{
                            openSeekLayout();
                            curTypeView.setVisibility(View.INVISIBLE);
                            curTypeView = typeChoice2;
                            curTypeView.setVisibility(View.VISIBLE);
                            choiceType(types.get(1));
                        }
                    }
                }
        );

        typeShow3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (curTypeView == typeChoice3) {

                            if(isSeekLayoutOpen){
                                closeSeekLayout();
                            }else{
                                openSeekLayout();
                            }

                        }else{
                            openSeekLayout();
                            curTypeView.setVisibility(View.INVISIBLE);
                            curTypeView = typeChoice3;
                            curTypeView.setVisibility(View.VISIBLE);
                            choiceType(types.get(2));
                        }
                    }
                }
        );

        typeShow4.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(curTypeView == typeChoice4){

                            if(isSeekLayoutOpen){
                                closeSeekLayout();
                            }else{
                                openSeekLayout();
                            }

                        }else{
                            openSeekLayout();
                            curTypeView.setVisibility(View.INVISIBLE);
                            curTypeView = typeChoice4;
                            curTypeView.setVisibility(View.VISIBLE);
                            choiceType(types.get(3));
                        }
                    }
                }
        );

        typeShow5.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (curTypeView == typeChoice5) {

                            if(isSeekLayoutOpen){
                                closeSeekLayout();
                            }else{
                                openSeekLayout();
                            }

                        }else{
                            openSeekLayout();
                            curTypeView.setVisibility(View.INVISIBLE);
                            curTypeView = typeChoice5;
                            curTypeView.setVisibility(View.VISIBLE);
                            choiceType(types.get(4));
                        }
                    }
                }
        );

        typeShow6.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (curTypeView == typeChoice6) {

                            if(isSeekLayoutOpen){
                                closeSeekLayout();
                            }else{
                                openSeekLayout();
                            }

                        }else{
                            openSeekLayout();
                            curTypeView.setVisibility(View.INVISIBLE);
                            curTypeView = typeChoice6;
                            curTypeView.setVisibility(View.VISIBLE);
                            choiceType(types.get(5));
                        }

                    }
                }
        );

        // The panel slides down by 155 dp when closed, converted to pixels for this screen.
        seekLayoutH = CommonUtil.dip2px(BlackWhiteActivity.this,155);
        seekLayout = findViewById(R.id.seekLayout);
    }
    /**
     * setProgress also fires the bars' listeners when the value changes, which may start a render
     * subject to the 40 ms gate. updateImageView then applies all three bars and renders
     * regardless of the gate.
     */
    private void choiceType(BWType type){
        contrastBar.setProgress(type.getContrast());
        brightBar.setProgress(type.getBright());
        // The label shows the offset from 100, so a progress of 130 reads 30 and 50 reads -50.
        contrastValue.setText(""+(type.getContrast()-100));
        brightValue.setText(""+(type.getBright()-100));
        updateImageView();
    }
    private void updateImageView() {
        int strong = strongBar.getProgress();
        int contrast = contrastBar.getProgress();
        int bright = brightBar.getProgress();
        // Opacity is progress over 200; for example, 100 gives 0.5.
        bwImageView.setAlpha(strong/200.0f);
        // Contrast maps as 0.5 + p/200, so 100 gives 1.0, 130 gives 1.15 and 70 gives 0.85.
        // Brightness maps as (p-100)/500, so 150 gives 0.1, 50 gives -0.1 and 100 gives 0.
        gpuImageContrastFilter.setContrast(0.5f + (contrast/200.0f));
        gpuImageBrightnessFilter.setBrightness((bright-100)/500.0f);
        new GetTask().execute();
    }

    private void initListener() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons stay locked until onResume, which runs after the login, share or
                // editor screen returns.
                lockBtn();
                Bitmap resultBitmap = onDone();

                CommonUtil.saveMyBitmap(BlackWhiteActivity.this, resultBitmap);
                String userId = Constants.userID;
                // Without a user id the export is saved, and login is started with code 1000;
                // onActivityResult then rebuilds the export with onDone and shares it.
                if(userId==null|"".equals(userId)){
                    startActivityForResult(new Intent(BlackWhiteActivity.this, LoginActivity.class),1000);
                }else{
                    share(resultBitmap);
                }


            }
        });

        matBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockBtn();
                // change2Couple is called only when the info type is not already 2.
                if(tjBitmap.getInfo().getType()!=2){
                    tjBitmap.change2Couple();
                }
                Intent intent = new Intent(BlackWhiteActivity.this, MatActivity.class);
                // The result returns under request code 200 and updates bwMask from the mat's
                // alpha.
                intent.putExtra("alpha", true);
                startTJActivityForResult(intent, 200);
            }
        });

        maskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockBtn();
                // The mask editor gets the current bwMask, the original composite as its
                // background and the grayscale as its RGB layer, both scaled for display. It then
                // receives the info through the intent and returns under code 300.
                bwTjBitmap.updateMaskBitmap(bwMask);
                bwTjBitmap.createBackBitmap(CommonUtil.scaleBitmap2Show(ImageBasicOperation.combineRgbAndMask(orRgba, orMask)));
                bwTjBitmap.createRgbMaskBitmap(CommonUtil.scaleBitmap2Show(bwBitmap));
                Intent intent = new Intent(BlackWhiteActivity.this, MaskActivity.class);
                intent.putExtra("info", bwTjBitmap.getInfo());
                startActivityForResult(intent, 300);
            }
        });

        strongBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This bar never re-renders; it only fades the processed view. The label shows
                // half the progress using integer division, so 151 reads 75.
                bwImageView.setAlpha(i/200.0f);
                strongValue.setText(""+i/2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // A change within 40 ms of the last accepted one is ignored, label included, and
            // onStopTrackingTouch does no follow-up render.
            if(System.currentTimeMillis()-Time>40) {
                Time = System.currentTimeMillis();
                gpuImageContrastFilter.setContrast(0.5f + (i / 200.0f));
                contrastValue.setText("" + (i - 100));

                new GetTask().execute();

            }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        brightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // This uses the same gate and shared Time as the contrast bar, with brightness mapped
            // as (i-100)/500.
            if(System.currentTimeMillis()-Time>40) {
                Time = System.currentTimeMillis();
                gpuImageBrightnessFilter.setBrightness((i-100)/500.0f);
                brightValue.setText(""+(i-100));

                new GetTask().execute();
            }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Tapping the processed image always calls closeSeekLayout, whatever the panel's current
        // state.
        bwImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSeekLayout();
            }
        });

    }

    /**
     * The export is written as a temporary PNG named after the title in tjBitmap's info. The next
     * screen receives that file name and "from" 0, and its class comes from ActivityClassUtil.
     */
    private void share(Bitmap resultBitmap){
        Intent intent = new Intent(this, ActivityClassUtil.getReleaseThemeActivity());
        intent.putExtra("from",0);
        String title = tjBitmap.getInfo().getTitle();
        TempUtil.saveBitmap2TempPNG(getApplicationContext(), resultBitmap, title);
        String resultName = title+".png";
        intent.putExtra("resultName", resultName);
        startActivity(intent);
    }

    /**
     * Disables the three action buttons so a second tap cannot start another save or editor while
     * one is pending; the back button is not locked.
     */
    private void lockBtn(){
        shareBtn.setClickable(false);
        matBtn.setClickable(false);
        maskBtn.setClickable(false);
    }
    private void unLockBtn(){
        shareBtn.setClickable(true);
        matBtn.setClickable(true);
        maskBtn.setClickable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        unLockBtn();
    }

    /**
     * The animation slides from the current position back to the recorded rest Y. For example,
     * when the panel is closed at rest+H the delta is -H. A TranslateAnimation moves only the
     * drawing, so the end callback sets the real Y and clears the animation to avoid a double
     * offset.
     */
    private void openSeekLayout(){

        if(seekLayoutY == -1){
            seekLayoutY = seekLayout.getY();
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
                seekLayoutY - seekLayout.getY());
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                seekLayout.setY(seekLayoutY);
                seekLayout.clearAnimation();
                isSeekLayoutOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        seekLayout.startAnimation(translateAnimation);

    }

    /**
     * The animation slides down by seekLayoutH from the current position, and the end callback
     * pins the real Y to rest plus seekLayoutH so that openSeekLayout can compute the way back.
     */
    private void closeSeekLayout(){
        if(seekLayoutY == -1){
            seekLayoutY = seekLayout.getY();
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
                seekLayoutH);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                seekLayout.setY(seekLayoutY+seekLayoutH);
                seekLayout.clearAnimation();
                isSeekLayoutOpen = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        seekLayout.startAnimation(translateAnimation);
    }


    /**
     * Only RESULT_OK results are handled: 200 from the mat editor, 300 from the mask editor and
     * 1000 from login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case 200:
                    // The mat result's temporary alpha is converted to black and white, saved as
                    // the temp file "bw" and written into bwMask at channel index 1, and then the
                    // image is re-rendered with the new mask.
                    tjBitmap.updateInfo((Info)data.getParcelableExtra("info"));

                    Bitmap alpha =  tjBitmap.getTemAlpha();
                    Bitmap bw = ImageBasicOperation.blackWhite(alpha);
                    TempUtil.saveBitmap2Temp(getApplicationContext(), bw, "bw");
                    bwMask = ImageBasicOperation.writeMaskchannelWithIndex(bwMask, bw, 1);

                    updateShowImageView();
                    break;
                case 300://Mask 合成
                    bwTjBitmap.updateInfo((Info)data.getParcelableExtra("info"));
                    // The mask editor's output replaces bwMask completely rather than merging into
                    // it.
                    bwMask = bwTjBitmap.getMaskBitmap();
                    updateShowImageView();
                    break;

                case 1000:
                    // Only a null id is checked here before building the export and sharing.
                    if(Constants.userID!=null){
                        share(onDone());
                    }
                    break;
            }
        }

    }

    private void updateShowImageView(){
        updateFilter();

    }

    /**
     * Blends the last rendered bwShowBitmap over the original composite, with the opacity bar
     * converted to 0-255; for example, progress 100 gives (int)127.5 = 127. The export therefore
     * matches the preview's opacity.
     */
    private Bitmap onDone() {
        Bitmap rgbBitmap = ImageBasicOperation.combineRgbAndMask(orRgba,orMask);
        Bitmap resultBitmap = CommonUtil.blendTowBitmap(rgbBitmap, bwShowBitmap, 0, 1.0f, new Point(0, 0), (int) (strongBar.getProgress() / 200.0f * 255), false);
        return resultBitmap;
    }


    /**
     * Both TJBitmap wrappers are released before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        tjBitmap.delete();
        bwTjBitmap.delete();
        super.onDestroy();
    }
}

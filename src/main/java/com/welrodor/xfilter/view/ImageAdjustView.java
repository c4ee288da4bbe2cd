/*
 * Holds one source bitmap and a chain of eight GPUImage filters whose settings are driven by
 * integer slider progress values. init creates each filter, applies the default progress from
 * filterProgressValues and appends it to gpuImageFilters, so the filters run in that order.
 * setCurrentType chooses the slot that setParmeter writes, and each private setter maps a progress
 * value into its filter's own range. setFliter renders srcBitmap through the whole chain, merges
 * the result with orMask and shows it in the inner ImageView. setImage must run before the view is
 * first sized, because onSizeChanged reads srcBitmap to fit and create that ImageView.
 */
package com.welrodor.xfilter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class ImageAdjustView extends RelativeLayout {
    /**
     * Margin in pixels left on each side of whichever edge adjustBorder fits to the view.
     */
    private static final float BORDER = 10f;
    /**
     * Size given to the inner ImageView; adjustBorder computes it and keeps the bitmap's aspect
     * ratio.
     */
    private float initImageWidth;
    private float initImageHeight;

    /**
     * Mask that setFliter merges with the filtered bitmap before showing it.
     */
    private Bitmap orMask;
    private Bitmap orRgba;
    private Bitmap srcBitmap;
    /**
     * Filled once in init; its order is the order the filters are applied in getFilterBitmap.
     */
    ArrayList<GPUImageFilter> gpuImageFilters = new ArrayList<GPUImageFilter>();

    private GPUImageBrightnessFilter gpuImageBrightnessFilter; //亮度
    private GPUImageContrastFilter gpuImageContrastFilter;//对比度
    private GPUImageSaturationFilter gpuImageSaturationFilter;//饱和度
    private GPUImageWhiteBalanceFilter gpuImageWhiteBalanceFilter; //色温和色调
    private GPUImageExposureFilter gpuImageExposureFilter;
    private GPUImageVignetteFilter gpuImageVignetteFilter;
    private GPUImageSharpenFilter gpuImageSharpenFilter;
    private GPUImageHueFilter gpuImageHueFilter;

    private Context context;
    private ImageView gpuImageView;

    /**
     * Index into filterProgressValues and selector for the switch in setParmeter; it takes one of
     * the constants below.
     */
    private int currentType = 0;
    private static final int BRIGHTNESSAPP = 0;
    private static final int CONTRAST = 1;
    private static final int SATURATION = 2;
    private static final int TEMPERATURE = 3;
    private static final int TINT = 4;
    private static final int EXPOSURE = 5;
    private static final int VIGNETTESTART = 6;
    private static final int SHARPNESS = 7;
    private static final int HUE = 8;
    /**
     * The defaults map to neutral settings, for example brightness (100-100)/500 = 0, contrast
     * 0.5+100/200 = 1.0, temperature 1000+100*40 = 5000, tint -300+300 = 0, vignette 100/250 = 0.4
     * giving start 0.75, and sharpness and hue 0.
     */
    private int[] filterProgressValues = {100, 100, 100, 100, 100, 100, 100,0,0}; //储存各滤镜参数进度值

    public ImageAdjustView(Context context) {
        super(context);
        init(context);
    }

    public ImageAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setOrRgba(Bitmap orRgba) {
        this.orRgba = orRgba;
    }

    public void setOrMask(Bitmap orMask) {
        this.orMask = orMask;
    }

    public void setImage(Bitmap rgba) {
        this.srcBitmap = rgba;
    }

    /**
     * Builds a new GPUImage on each call and groups every filter in the list, so all stored
     * settings apply, not only the current one.
     */
    public Bitmap getFilterBitmap(Bitmap bitmap){ //获取处理后的位图
        GPUImage gPUImage = new GPUImage(context);
        gPUImage.setImage(bitmap);
        gPUImage.setFilter(new GPUImageFilterGroup(gpuImageFilters));
        return gPUImage.getBitmapWithFilterApplied();
    }

    public void setCurrentType(int type) {
        this.currentType = type;
    }

    public int getCurrentType() { //获取当前编辑的是哪一个滤镜
        return currentType;
    }

    /**
     * Returns the array itself, so a caller's writes change the stored progress values.
     */
    public int[] getFilterProgressValues() {
        return filterProgressValues;
    }

    /**
     * Each setter runs only after its filter is assigned, because the setters call methods on
     * those fields; the white balance filter receives both temperature and tint.
     */
    private void init(Context context) {
        this.context = context;
        gpuImageBrightnessFilter = new GPUImageBrightnessFilter();
        setBrightness(filterProgressValues[BRIGHTNESSAPP]);

        gpuImageContrastFilter = new GPUImageContrastFilter();
        setContrast(filterProgressValues[CONTRAST]);

        gpuImageSaturationFilter = new GPUImageSaturationFilter();
        setSaturation(filterProgressValues[SATURATION]);

        gpuImageWhiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        setTemperature(filterProgressValues[TEMPERATURE]);
        setTint(filterProgressValues[TINT]);

        gpuImageExposureFilter = new GPUImageExposureFilter();
        setExposure(filterProgressValues[EXPOSURE]);

        gpuImageVignetteFilter = new GPUImageVignetteFilter();
        // The vignette centre stays at (0.5, 0.5); setVignette later changes only its colour and
        // start.
        gpuImageVignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
        setVignette(filterProgressValues[VIGNETTESTART]);

        gpuImageSharpenFilter = new GPUImageSharpenFilter();
        setSharpness(filterProgressValues[SHARPNESS]);

        gpuImageHueFilter = new GPUImageHueFilter();
        setHue(filterProgressValues[HUE]);

        gpuImageFilters.add(gpuImageBrightnessFilter);
        gpuImageFilters.add(gpuImageContrastFilter);
        gpuImageFilters.add(gpuImageSaturationFilter);
        gpuImageFilters.add(gpuImageWhiteBalanceFilter);
        gpuImageFilters.add(gpuImageExposureFilter);
        gpuImageFilters.add(gpuImageVignetteFilter);
        gpuImageFilters.add(gpuImageSharpenFilter);
        gpuImageFilters.add(gpuImageHueFilter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setBackgroundColor(Color.TRANSPARENT);
        Log.i("test" + "gpuImageView宽和高:", gpuImageView.getWidth() + "--" + gpuImageView.getHeight());

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.i("test" + "onLayout:", getWidth() + "--" + getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh); //添加ImageView，初始化，显示bitmap

        adjustBorder();
        Log.i("test" + "onSizeChanged:", getWidth() + "--" + getHeight());
        // adjustBorder has to run first, since these params read initImageWidth and
        // initImageHeight.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) initImageWidth, (int) initImageHeight);
        params.addRule(CENTER_IN_PARENT, TRUE);
        // The first size change creates the centred ImageView and shows srcBitmap; later changes
        // only resize it.
        if (gpuImageView == null) {
            gpuImageView = new ImageView(getContext());
            this.addView(gpuImageView, params);
            gpuImageView.setImageBitmap(srcBitmap);
        } else {
            gpuImageView.setLayoutParams(params);
        }
    }

    /**
     * Example: a 1080x1920 view with a 4000x3000 bitmap takes the width branch, giving 1080-20 =
     * 1060 wide and 0.75*1060 = 795 high; a square bitmap takes the height branch.
     */
    private void adjustBorder() {
        float imageWidth = srcBitmap.getWidth();
        float imageHeight = srcBitmap.getHeight();
        initImageWidth = 0.0f;
        initImageHeight = 0.0f;
        if (imageWidth > imageHeight) {
            initImageWidth = this.getWidth() - 2 * BORDER;
            initImageHeight = (imageHeight / imageWidth) * initImageWidth;
        } else {
            initImageHeight = this.getHeight() - 2 * BORDER;
            initImageWidth = (imageWidth / imageHeight) * initImageHeight;
        }
    }

    /**
     * Renders all filters through getFilterBitmap and combines the result with orMask; setParmeter
     * only changes filter settings, so the display changes when this runs.
     */
    public void setFliter(GPUImageFilter fliter) {
        Bitmap alterbitmap = getFilterBitmap(srcBitmap);
        gpuImageView.setImageBitmap(ImageBasicOperation.combineRgbAndMask(alterbitmap,orMask));

    }

    public void updateImageView(Bitmap tempBitmap) {
        gpuImageView.setImageBitmap(tempBitmap);
    }

    /**
     * A currentType outside 0..8 throws ArrayIndexOutOfBoundsException at the store, before the
     * switch is reached.
     */
    public void setParmeter(int value) {
        filterProgressValues[currentType] = value; //储存各滤镜参数
        switch (currentType) {
            case BRIGHTNESSAPP:
                setBrightness(value);
                break;
            case CONTRAST:
                setContrast(value);
                break;
            case SATURATION:
                setSaturation(value);
                break;
            case TEMPERATURE:
                setTemperature(value);
                break;
            case TINT:
                setTint(value);
                break;
            case EXPOSURE:
                setExposure(value);
                break;
            case VIGNETTESTART:
                setVignette(value);
                break;
            case SHARPNESS:
                setSharpness(value);
                break;
            case HUE:
                setHue(value);
                break;
        }

    }

    /**
     * Progress 100 gives 0, 0 gives -0.2, and 200 gives 0.2.
     */
    private void setBrightness(int progress) {
        gpuImageBrightnessFilter.setBrightness(((progress - 100) / 500f));
    }

    private void setContrast(int progress) {
        // Progress 0 gives 0.5, 100 gives 1.0, and 200 gives 1.5.
        gpuImageContrastFilter.setContrast(0.5f + (progress / 200f));
    }

    private void setSaturation(int progress) {
        gpuImageSaturationFilter.setSaturation(progress / 100f);
    }

    /**
     * Progress 0 gives 1000, and each step adds 40, so 100 gives 5000.
     */
    private void setTemperature(int progress) {
        gpuImageWhiteBalanceFilter.setTemperature(1000 + progress * 40);
    }

    /**
     * Progress 100 gives 0; 0 gives -300 and 200 gives 300.
     */
    private void setTint(int progress) {
        gpuImageWhiteBalanceFilter.setTint(-300 + (progress * 3));
    }

    /**
     * Progress 100 gives 0, 0 gives -1, and 200 gives 1.
     */
    private void setExposure(int progress) {
        gpuImageExposureFilter.setExposure((progress / 100f) - 1);
    }

    /**
     * The 0.4 threshold equals progress 100. Below it the vignette is black, and its start rises
     * from 0.35 at 0 to 0.55 at 50. From 100 up it is light grey, and its start falls from 0.75 at
     * 100 to 0.55 at 150.
     */
    private void setVignette(int progress) {
        float tempx = progress / 250f;
        if (tempx >= 0.4) {
            gpuImageVignetteFilter.setVignetteColor(new float[]{0.9f,0.9f,0.9f});
            gpuImageVignetteFilter.setVignetteStart(1.15f - tempx);
        }
        else{
            gpuImageVignetteFilter.setVignetteColor(new float[]{0f,0f,0f});
            gpuImageVignetteFilter.setVignetteStart(0.35f + tempx);
        }
    }

    private void setSharpness(int progress) {
        // Progress 50 gives sharpness 1.0, and 0 gives none.
        gpuImageSharpenFilter.setSharpness(progress / 50f);
    }

    private void setHue(int progress) {
        // Each progress step adds 2 to the hue, so 90 gives 180.
        gpuImageHueFilter.setHue(progress*2);
    }
}

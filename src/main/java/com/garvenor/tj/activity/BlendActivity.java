/*
 * Runs the channel-blending editor, where a BlendView combines a background image and a foreground
 * image under one of the modes numbered 1 to 15 in applyBlendMode, and a FocusDrawView lying over
 * it in the same FrameLayout lets the user brush or erase parts of the result. onCreate builds
 * both views from bundled default images. A pick made in NewSelectImageActivity comes back in
 * onActivityResult, which rebuilds both views, reapplies the stored blendMode and opacity, and
 * returns the screen to blend mode. The mode, the two views, the menus and the result bitmap are
 * public static fields, so other classes can reach them, and only finalBounds and viewPager are
 * cleared in onDestroy. Saving merges the draw view's background and result into resultBitmap
 * before ShareSaveActivity opens.
 */
package com.garvenor.tj.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tj.config.StoragePaths;
import com.garvenor.tj.util.BitmapUtils;
import com.garvenor.tj.fragment.BgPickerState;
import com.garvenor.tj.fragment.FgPickerState;
import com.garvenor.tj.view.HorizontalViewPager;
import com.garvenor.tj.view.blend.BlendView;
import com.garvenor.tj.view.dialog.DialogBuilder;
import com.garvenor.tj.view.focus.FocusDrawView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通道混合主界面
 */
public class BlendActivity extends android.support.v4.c.ah implements View.OnClickListener {

    /**
     * Marker icons for the two image slots: onClick shows the one beside the slot being picked and
     * hides the other.
     */
    private ImageView clickBgIcon, clickFgIcon;
    private LinearLayout rootLayout;
    /**
     * Shown in blend mode and hidden in brush mode; focusMenu below is always toggled the opposite
     * way, in onClick and after every handled pick.
     */
    public static RelativeLayout blendMenu;
    private ProgressDialog loadingDialog;
    TextView tipText;
    private RelativeLayout selectBlendLayout;
    private LinearLayout bottomMenu;
    public static LinearLayout focusMenu;
    public static FrameLayout workView;
    public static RadioButton brushRadio, blendRadio;
    /**
     * Static, starts as blend, and onCreate and each handled picker result reset it to blend;
     * undo, eraser and recovery in onClick do nothing unless this is brush.
     */
    public static BlendActivity.BlendMode mode = BlendMode.blend;
    //判断模式
    public enum BlendMode {
        brush, blend
    }
    /**
     * Visible area of the root layout, relative to the layout itself, recomputed on each focus
     * change; it is null before the first focus change and after onDestroy.
     */
    public static Rect finalBounds;
    private Bitmap cachedBitmap;
    private LinearLayout  popupView;
    PopupWindow popupWindow;
    //负责交换intent传递的参数获取
    public final int index = 0;
    private List<String> imagePaths = null;
    public static List<android.support.v4.c.ae> fragments = new ArrayList<android.support.v4.c.ae>();
    private GridView gridView;
    private int selectedIndex = 0;
    //当前gallery选择返回的路径
    private String currentPath = null;
    /**
     * MATCH_PARENT in both directions and created in onCreate, so it exists before any picker
     * result adds rebuilt views with it.
     */
    private RelativeLayout.LayoutParams layoutParams;
    public static BlendView blendView;
    public static FocusDrawView drawView;
    Bitmap backBitmap, foreBitmap,defaultBack,defaultFore;
    public static ImageView backImage,foreImage;
    //values（模式）
    int blendMode = 3;
    private String tempPath = null;
    /**
     * Turned into transparency as 100 - opacity whenever the views are rebuilt, so the starting
     * 100 gives transparency 0.
     */
    int opacity = 100 ;
    /**
     * Static hand-off to ShareSaveActivity: it is set just before that activity starts, and the
     * intent itself carries only the "name" extra.
     */
    public static Bitmap resultBitmap;
    public static HorizontalViewPager viewPager;
    private SeekBar opacitySeekBar;   //透明度的 调节
    private SimpleAdapter adapter;
    /**
     * Filled by loadPaths, where each row is inserted at the front, so the query's ascending
     * DATE_MODIFIED order is reversed: rows A (older) then B (newer) give [B, A].
     */
    private ArrayList<String> galleryPaths = new ArrayList<String>();
    private ArrayList<ArrayList<String>> albumPaths = new ArrayList<ArrayList<String>>();
    private HashMap<String, com.umeng.socialize.bean.q> shareBeans = new HashMap<String, com.umeng.socialize.bean.q>();

    //友盟分享组件
    final com.umeng.socialize.controller.UMSocialService shareService;

    {
        shareService = com.umeng.socialize.controller.a_2.a("com.umeng.share");
    }

    /**
     * Bound to this activity; it gets message 0 once loadPaths has read every row, and message 2
     * 30 ms after a handled picker result.
     */
    Handler handler = new BlendHandler(this);


    /**
     * super is not called, so back only opens the confirm dialog, and leaving the screen is up to
     * ExitConfirmListener.
     */
    @Override
    public void onBackPressed() {
        new DialogBuilder(BlendActivity.this)
                .create()
                .setMessage("退出编辑？")
                .setPositiveButton("确认", new ExitConfirmListener(this))
                .setNegativeButton("取消", new ExitCancelListener(this))
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_blend:
                showBlendPopup();
                break;
            case R.id.iv_bledn_select_fg:
                // The request type is set on the shared picker state before the picker starts, and
                // request code index + 1 routes the result to the foreground branch.
                FgPickerState.requestType = 1;
                Intent intent2 = new Intent(getApplicationContext(),
                        NewSelectImageActivity.class);
                startActivityForResult(intent2,index+1);
                clickBgIcon.setVisibility(View.INVISIBLE);
                clickFgIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_blend_select_bg:
                BgPickerState.requestType = 1;
                Intent intent1 = new Intent(getApplicationContext(),
                        NewSelectImageActivity.class);
                startActivityForResult(intent1,index);
                clickBgIcon.setVisibility(View.VISIBLE);
                clickFgIcon.setVisibility(View.INVISIBLE);
                break;
            case R.id.back_to_last:
                onBackPressed();
                break;
            case R.id.rd_brush:
                // When entering brush mode, the BlendView's affine transform and transparency are
                // copied into drawView, so brushing starts from the placement and opacity the
                // blend view was showing.
                if (mode != BlendMode.brush) {
                    blendView.setVisibility(View.INVISIBLE);
                    drawView.setVisibility(View.VISIBLE);
                    Log.i("rd_brush","" + drawView.getWidth());
                    drawView.setAffineBlend(blendView.getAffineBlend());
                    drawView.setTransparency(blendView.getTransparencyValue());
                    mode = BlendMode.brush;
                    focusMenu.setVisibility(View.VISIBLE);
                    blendMenu.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rd_blend:
                if (mode != BlendMode.blend) {
                    // applyBlend runs on blendView before it is shown again, the same call the
                    // save path makes before it reads the affine transform.
                    blendView.applyBlend();
                    drawView.setVisibility(View.INVISIBLE);
                    blendView.setVisibility(View.VISIBLE);
                    mode = BlendMode.blend;
                    focusMenu.setVisibility(View.INVISIBLE);
                    blendMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rd_undo:
                // Undo, recovery and eraser act only in brush mode; recovery and eraser differ
                // only in the flag they pass to setClearBrushFlag.
                if (mode != BlendMode.blend) {
                    drawView.undo();
                }
                break;
            case R.id.rd_recovery:
                if (mode != BlendMode.blend) {
                    drawView.setClearBrushFlag(false);
                }
                break;
            case R.id.rd_eraser:
                if (mode != BlendMode.blend) {
                    drawView.setClearBrushFlag(true);
                }
                break;
            case R.id.iv_saveshare:
                // The order matters: applyBlend first, then drawView takes the fresh transform and
                // transparency, and only then are drawView's background and result merged. Without
                // the sync, the merge would use whatever drawView received at the last switch to
                // brush.
                blendView.applyBlend();
                drawView.setAffineBlend(blendView.getAffineBlend());
                drawView.setTransparency(blendView.getTransparencyValue());
                resultBitmap = BitmapUtils.mergeBitmaps(drawView.getackgroundBitmap(), drawView.getResultImage());
                //先跳转到分享界面
                Intent intent3 = new Intent(BlendActivity.this, ShareSaveActivity.class);
                intent3.putExtra("name", "BlendActivity");
                startActivity(intent3);
                break;
            case R.id.iv_blend_exchange:
                // Swapping the images needs confirmation, and the actual work happens in
                // ExchangeConfirmListener.
                new DialogBuilder(BlendActivity.this)
                        .create()
                        .setMessage("是否放弃当前操作？")
                        .setPositiveButton("确认", new ExchangeConfirmListener(this))
                        .setNegativeButton("取消", new ExchangeCancelListener(this))
                        .show();
                break;
            default:
                break;
        }
    }

    //选择模式判断
    final void applyBlendMode() {
        // Maps blendMode to the matching applyModeN call; with no default case, a value outside 1
        // to 15 leaves the blend as it was.
        switch (blendMode) {
            case 1:
                blendView.applyMode1();
                break;
            case 2:
                blendView.applyMode2();
                break;
            case 3:
                blendView.applyMode3();
                break;
            case 4:
                blendView.applyMode4();
                break;
            case 5:
                blendView.applyMode5();
                break;
            case 6:
                blendView.applyMode6();
                break;
            case 7:
                blendView.applyMode7();
                break;
            case 8:
                blendView.applyMode8();
                break;
            case 9:
                blendView.applyMode9();
                break;
            case 10:
                blendView.applyMode10();
                break;
            case 11:
                blendView.applyMode11();
                break;
            case 12:
                blendView.applyMode12();
                break;
            case 13:
                blendView.applyMode13();
                break;
            case 14:
                blendView.applyMode14();
                break;
            case 15:
                blendView.applyMode15();
                break;
        }
    }

    //获取根布局在屏幕上的可见区域
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // getGlobalVisibleRect gives screen coordinates plus the layout's offset, and subtracting
        // the offset makes the rectangle relative to the layout. A layout at screen y 75 whose
        // visible rect is (0,75,1080,1920) becomes (0,0,1080,1845). This runs on focus loss as
        // well as focus gain.
        finalBounds = new Rect();
        Point globalOffset = new Point();
        rootLayout.getGlobalVisibleRect(finalBounds, globalOffset);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        Log.i("mFinalBounds",""+finalBounds.height());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadDefaultBitmaps, because it looks up the backImage and
        // foreImage views that loadDefaultBitmaps fills.
        setContentView(R.layout.activity_blend);
        rootLayout = (LinearLayout) findViewById(R.id.activity_blend);
        //初始化组件
        initViews();
        //加载默认图片
        loadDefaultBitmaps();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        //实例化视图
        blendView = new BlendView(getApplicationContext());
        drawView = new FocusDrawView(getApplicationContext());
        workView.addView(blendView, layoutParams);
        workView.addView(drawView, layoutParams);
        blendView.setBackgroundImage(defaultBack);
        blendView.setForegroundImage(defaultFore);
        // Mode 3 and its tip text are applied before drawView.initBlend reads the blend image and
        // affine transform from blendView, and blendMode is set to 3 to match.
        blendView.applyMode3();
        tipText.setText(getString(R.string.blend_pop_up_6));
        blendMode = 3;
        drawView.setBackgroundImage(defaultBack);
        drawView.initBlend(blendView.getAffineBlend(), blendView.getBlendImage());
        drawView.setBlendImage(blendView.getBlendImage());
        drawView.setVisibility(View.INVISIBLE);
        mode = BlendMode.blend;
    }

    /**
     * Each resource is decoded, copied with BitmapUtils.copyBitmap, and recycled only after its
     * copy is shown. The copies, defaultBack and defaultFore, are kept as fallbacks whenever a
     * picked image is missing.
     */
    private void loadDefaultBitmaps() {
        Bitmap bmp1 = BitmapFactory.decodeResource(this.getResources(),R.drawable.backblend);
        defaultBack = BitmapUtils.copyBitmap(bmp1);
        Bitmap bmp2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.forblend);
        defaultFore = BitmapUtils.copyBitmap(bmp2);
        backImage.setImageBitmap(defaultBack);
        foreImage.setImageBitmap(defaultFore);
        bmp1.recycle();
        bmp2.recycle();
    }

    protected void onDestroy() {
        Log.i("destroy", "destroy");
        // Only these two statics are cleared here; the other static views and bitmaps keep their
        // references after the activity is destroyed.
        finalBounds = null;
        viewPager = null;
        super.onDestroy();
    }
    /**
     * Shows both editing views and removes the pager from layout with GONE rather than INVISIBLE.
     */
    private void showWorkView() {
        blendView.setVisibility(View.VISIBLE);
        drawView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    //当从其它界面返回需要刷新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared static isSelected flag gates every refresh, so a return without a selection
        // only logs.
        if(!(NewSelectImageActivity.isSelected)){
            Log.i("noselect","failed");
        }else{
            //背景图片
            if (requestCode == index   &&  resultCode == 0) {
                /**
                 * 逻辑：先判断，再重置blend background/foreground
                 */
                currentPath  = null;
                //判断是裁剪图片还是素材选择
                if(BgPickerState.fromCrop){
                    //裁剪图片
                    String name = ImageCropActivity.imagePath+".png";
                    //解码地址
                    currentPath = ImageCropActivity.imagePath;
                }else{
                    //素材
                    if(!(FgPickerState.selected)){
                        return;
                    }else{
                        String name = FgPickerState.selectedName;
                        // Any name containing "jpg" gets ".png" appended, so "a.jpg" becomes
                        // "a.jpg.png".
                        if(name.contains("jpg")){
                            name =name+".png";
                        }
                        currentPath = StoragePaths.rootPath + File.separator
                                + "TJImageGallery"
                                + File.separator
                                + name;
                        // currentPath ends up as the adjusted name itself, and decodeFile opens it
                        // as a path.
                        currentPath = name;
                        Log.i("decodepath",currentPath);
                    }

                }
                //判断有无选择图片
                if(currentPath == null){
                    return;
                }
                //解码背景图片
                Bitmap back = BitmapFactory.decodeFile(currentPath);
                if(back == null){
                    return;
                }
                //创建显示
                Point resultPoint = BitmapUtils.computeSize(back.getWidth(),back.getHeight(),2,3);
                Log.i("poitf",""+resultPoint.x+"x---y---"+resultPoint.y);
                backBitmap = BitmapUtils.scaleBitmap(back,resultPoint);
                backImage.setImageBitmap(backBitmap);
                backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                //新建blend，dw
                workView.removeView(blendView);
                workView.removeView(drawView);
                blendView = new BlendView(getApplicationContext());
                drawView = new FocusDrawView(getApplicationContext());
                workView.addView(blendView, layoutParams);
                workView.addView(drawView, layoutParams);

                //重置blend
                if(backBitmap != null){
                    blendView.setBackgroundImage(backBitmap);
                }else{
                    blendView.setBackgroundImage(defaultBack);
                }
                // foreBitmap stays null until a foreground has been picked, so until then the
                // bundled default foreground is used.
                if(foreBitmap != null){
                    blendView.setForegroundImage(foreBitmap);
                }else{
                    blendView.setForegroundImage(defaultFore);
                }
                // A rebuilt BlendView carries no mode, so the last chosen blendMode is reapplied
                // before drawView copies the blend image and transform.
                applyBlendMode();
                //dw重置
                drawView.setBackgroundImage(backBitmap);
                drawView.initBlend(blendView.getAffineBlend(),blendView.getBlendImage());
                drawView.setBlendImage(blendView.getBlendImage());
                //布局重置
                //重置值和模式
                Log.i("blend mode",""+blendMode);
                // The rebuilt BlendView starts without a mode, so the last chosen blendMode is
                // reapplied above. Transparency is the inverse of opacity: opacity 100 gives 0 and
                // opacity 30 gives 70.
                blendView.setTransparencyValue(100.0F-opacity);
                drawView.setVisibility(View.INVISIBLE);
                blendView.setVisibility(View.VISIBLE);

            }
            //前景图片
            if(requestCode == index +1 &&  resultCode == 0){
                /**
                 * 逻辑：先判断，后重置blend background/foreground
                 */
                String name = null;
                //判断是裁剪图片还是素材选择
                if(BgPickerState.fromCrop){
                    //裁剪图片
                    name = ImageCropActivity.imagePath+".png";
                    //解码地址
                    String deccodePath = StoragePaths.rootPath + File.separator
                            + "TJImageGallery"
                            + File.separator
                            + name;
                    name = ImageCropActivity.imagePath;
                }else{
                    //素材
                    if(!(FgPickerState.selected)){
                       return;
                    }else{
                         name = FgPickerState.selectedName;
                        if(name.contains("jpg")){
                            name =name+".png";
                        }
                    }
                    String deocdePath = StoragePaths.rootPath + File.separator
                            + "TJImageGallery"
                            + File.separator
                            + name;
                    Log.i("decodepath",deocdePath);
                }

                //判断有无选择图片
                if(name == null){
                    return;
                }
                //解码前景图片
                Bitmap fore = BitmapFactory.decodeFile(name);
                if(fore == null){
                    return;
                }
                //创建显示
                Point resultPoint = BitmapUtils.computeSize(fore.getWidth(),fore.getHeight(),2,3);
                Log.i("poitf",""+resultPoint.x+"x---y---"+resultPoint.y);
                foreBitmap = BitmapUtils.scaleBitmap(fore,resultPoint);
                foreImage.setImageBitmap(foreBitmap);
                foreImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                //新建blend，dw
                workView.removeView(blendView);
                workView.removeView(drawView);
                blendView = new BlendView(getApplicationContext());
                drawView = new FocusDrawView(getApplicationContext());
                workView.addView(blendView);
                workView.addView(drawView);

                //重置blend
                if(backBitmap != null){
                    blendView.setBackgroundImage(backBitmap);
                    blendView.setForegroundImage(backBitmap);
                }else{
                    blendView.setBackgroundImage(defaultBack);
                    blendView.setForegroundImage(defaultBack);
                }
                blendView.setForegroundImage(foreBitmap);
                //dw重置
                if(backBitmap != null){
                    drawView.setBackgroundImage(backBitmap);
                }else{
                    drawView.setBackgroundImage(defaultBack);
                }
                applyBlendMode();
                drawView.initBlend(blendView.getAffineBlend(),blendView.getBlendImage());
                drawView.setBlendImage(blendView.getBlendImage());
                //布局重置
                //重置值和模式
                blendView.setTransparencyValue(100.0F-opacity);
                drawView.setVisibility(View.INVISIBLE);
                blendView.setVisibility(View.VISIBLE);
                Log.i("blend mode",""+blendMode);
            }
            //无论前景/背景做了什么选择，默认改成第一个  blend模式
            blendMenu.setVisibility(View.VISIBLE);
            focusMenu.setVisibility(View.INVISIBLE);
            mode = BlendMode.blend;
            blendRadio.setChecked(true);
            brushRadio.setChecked(false);
            handler.sendEmptyMessageDelayed(2, 30L);
            new Thread(new ImageSelectedRunnable(this)).start();
        }
    }

    //不保存界面状态
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    //初始化组件
    private void initViews() {
        // blendView and drawView created here are replaced in onCreate before anything is added to
        // workView.
        clickBgIcon = (ImageView) findViewById(R.id.iv_blend_click_bg);
        clickFgIcon = (ImageView) findViewById(R.id.iv_bledn_click_fg);
        brushRadio = (RadioButton) findViewById(R.id.rd_brush);
        blendRadio = (RadioButton) findViewById(R.id.rd_blend);
        blendView = new BlendView(getApplicationContext());
        drawView = new FocusDrawView(getApplicationContext());
        workView = (FrameLayout) findViewById(R.id.blend_workview);
        tipText = (TextView) findViewById(R.id.tv_select_bledn);
        selectBlendLayout = (RelativeLayout) findViewById(R.id.ll_select_blend);
        blendMenu = (RelativeLayout) findViewById(R.id.ll_blend_menu);
        focusMenu = (LinearLayout) findViewById(R.id.ll_focus_menu);
        viewPager = (HorizontalViewPager) findViewById(R.id.id_vp);
        backImage = (ImageView) findViewById(R.id.iv_blend_select_bg);
        foreImage = (ImageView) findViewById(R.id.iv_bledn_select_fg);
        opacitySeekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The seek bar's changes go to OpacityChangeListener, which is given this activity.
        opacitySeekBar.setOnSeekBarChangeListener(new OpacityChangeListener(this));
    }


    //显示混合模式的下拉框
    private void showBlendPopup() {
        //首先设置窗体的布局
        popupView = (LinearLayout) View.inflate(getApplicationContext(), R.layout.pop_up_window_share, null);
        //申明一个popwindow
        new PopupWindow();
        //设置popwindow的宽和高
        popupWindow = new PopupWindow(popupView,(int)getResources().getDimension(R.dimen.popwindow_width2), (int)getResources().getDimension(R.dimen.popwindow_heigth2), true);
        //将填充的view加载进去
        LinearLayout blendPopup = (LinearLayout) View.inflate(getApplicationContext(), R.layout.item_blend_popup_window, null);
        //设置动画效果
        popupWindow.setAnimationStyle(R.style.selectblendstyle) ;
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //初始化位置
        int[] location = new int[2];
        selectBlendLayout.getLocationOnScreen(location);
        // Placed at the blend selector's screen position, shifted up by the popup height, so it
        // opens above it: a selector at y 1600 with a 600-pixel popup puts the top at y 1000.
        popupWindow.showAtLocation(selectBlendLayout, Gravity.NO_GRAVITY, location[0],location[1]-popupWindow.getHeight());
        //将填充的view加载
        popupView.addView(blendPopup);
        popupWindow.update();

        blendPopup.setOnClickListener(new BlendPopupClickListener(this));

        ((TextView)blendPopup.findViewById(R.id.blend_normal)).setOnClickListener(new NormalModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_darken)).setOnClickListener(new DarkenModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_lighten)).setOnClickListener(new LightenModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_mltiply)).setOnClickListener(new MultiplyModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_colorBurn)).setOnClickListener(new ColorBurnModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_linerBurn)).setOnClickListener(new LinearBurnModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_screen)).setOnClickListener(new ScreenModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_colorDodge)).setOnClickListener(new ColorDodgeModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_linearDodge)).setOnClickListener(new LinearDodgeModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_overlay)).setOnClickListener(new OverlayModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_softLight)).setOnClickListener(new SoftLightModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_hardLight)).setOnClickListener(new HardLightModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_vivdLight)).setOnClickListener(new VividLightModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_linearLight)).setOnClickListener(new LinearLightModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.bledn_pinLight)).setOnClickListener(new PinLightModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_difference)).setOnClickListener(new DifferenceModeListener(this));
        ((TextView)blendPopup.findViewById(R.id.blend_exclusion)).setOnClickListener(new ExclusionModeListener(this));
    }


    /**
     * The progress dialog is shown on the calling thread before LoadImagesRunnable starts on a new
     * thread.
     */
    private void loadImages() {
        loadingDialog = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new LoadImagesRunnable(this)).start();
    }

    /**
     * The cursor is read to its end, message 0 is sent, and then the cursor is closed; the caller
     * owns neither the cursor nor its closing after this call.
     */
    public void loadPaths(Cursor cursor) {
        while (cursor.moveToNext()) {
            String cursor_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            galleryPaths.add(0,cursor_path);
        }

        handler.sendEmptyMessage(0);
        cursor.close();
    }

    public Cursor queryImages() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();

        // Selects all columns of external images whose MIME type is JPEG or PNG, sorted by
        // DATE_MODIFIED in the default ascending order.
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] { "image/jpeg", "image/png" },
                MediaStore.Images.Media.DATE_MODIFIED);
        return mCursor;
    }
}

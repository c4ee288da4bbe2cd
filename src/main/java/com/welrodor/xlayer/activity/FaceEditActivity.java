/*
 * Lets the user compose a picture from layers over a background, with the face bitmap taken from
 * tjBitmap as one layer. A layout comes from an XML file read through a LayerXml: its first entry
 * fixes the canvas size, and each further entry becomes a face layer or a material layer, sized by
 * adapters that use bgScale. initLayerLayout must run whenever the background size changes, since
 * it recomputes the on-screen layout size, bgScale and the centre point oPoint that later layers
 * rely on. Picking a gallery image replaces the module background, and getResultBitmap flattens
 * every layer for saving and sharing.
 */
package com.welrodor.xlayer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zhangtian.tjxmlutil.LayerXml;
import com.garvenor.tjutils.SharedUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xalbum.Activity.TjToolActivity;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.face.IFaceModuleDownloadListener;
import com.welrodor.xcommon.face.IFaceModuleListListener;
import com.welrodor.xcommon.face.IFaceOperation;
import com.welrodor.xcommon.face.model.TJFaceLayer;
import com.welrodor.xcommon.face.model.TJFaceModule;
import com.welrodor.xcommon.face.model.TJLayer;
import com.welrodor.xcommon.face.model.TJMaterialLayer;
import com.welrodor.xcommon.face.modeladapter.TJFaceLayerAdapter;
import com.welrodor.xcommon.face.modeladapter.TJMaterialLayerAdapter;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.ImageLoaderUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.garvenor.tj.Utils.ToastUtil;
import com.welrodor.xlayer.R;
import com.welrodor.xlayer.view.FaceLayerView;
import com.welrodor.xlayer.view.FaceLayout;
import com.welrodor.xlayer.view.LayerView;
import com.welrodor.xlayer.view.TextLayerView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceEditActivity extends TJActivity {

    /**
     * Container that holds the LayerViews; its size is set by initLayerLayout, not by the XML
     * layout.
     */
    private FaceLayout layerLayout;
    private int layerLayoutWidth;
    private int layerLayoutHeight;

    /**
     * Size of the current background in source pixels, taken from the module XML or from the
     * picked gallery bitmap; the output bitmap has this size.
     */
    private int bgWidth, bgHeight;
    /**
     * Size of the module canvas; bgScale divides by it, so it must be set before initLayerLayout
     * runs.
     */
    private int moduleWidth, moduleHeight;
    /**
     * When true, getResultBitmap draws on a copy of bgBitmap; when false, it draws on a
     * transparent canvas.
     */
    private boolean haveBg = false;
    private Bitmap bgBitmap;

    /**
     * Centre of layerLayout in view pixels, updated in place by initLayerLayout and handed to
     * every added layer.
     */
    private Point oPoint = new Point();
    /**
     * View pixels per module pixel, passed to the layer adapters.
     */
    private float bgScale = 1.0f;

    LinearLayout moduleLayout;
    /**
     * Mask of the module preview that is currently highlighted; null after a gallery background
     * replaces the module.
     */
    private ImageView curModuleImageView;

    private Bitmap faceBitmap;
    private boolean isDetectFace = false;

    IFaceOperation faceOperation;

    private SharedUtil sharedUtil;

    private String curModuleXml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the content view is set; every face layer added later shows this bitmap.
        faceBitmap = tjBitmap.getShowBitmap();
        setContentView(R.layout.activity_face_edit);
        faceOperation = new LayerXml();
        curModuleXml = getIntent().getStringExtra("modelXmlName");
        // initViews must run before runBackground, because showOnLineModule appends to
        // moduleLayout, which initViews looks up.
        initViews();
        runBackground();
    }

    private void runBackground() {
        faceOperation.getModuleList(this, new IFaceModuleListListener() {
            @Override
            public void onSuccess(final List<TJFaceModule> modules) {
                // The listener may be called off the main thread, so view changes are posted to
                // the UI thread; a null or empty list adds nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (modules == null || modules.size() == 0) {
                            return;
                        }
                        showOnLineModule(modules);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the canvas from the module XML under the tool directory. Old views and any gallery
     * background are cleared first. Entry 0 gives the size (for example "720.0" parses to 720),
     * then initLayerLayout must run before the loop, since the adapters read the bgScale it
     * computes.
     */
    private void showLayerByXml(String xmlName) {
        layerLayout.removeAllViews();
        layerLayout.setBackground(null);
        List<TJLayer> tjLayers = faceOperation.readXml(TempUtil.getToolDir(this) + xmlName);

        bgWidth = (int) Float.parseFloat(tjLayers.get(0).getWidth());
        bgHeight = (int) Float.parseFloat(tjLayers.get(0).getHeight());

        moduleWidth = bgWidth;
        moduleHeight = bgHeight;

        initLayerLayout();

        for (int i = 1; i < tjLayers.size(); i++) {
            TJLayer tjLayer = tjLayers.get(i);

            // Entries that are not TJFaceLayer are cast to TJMaterialLayer.
            if (tjLayer instanceof TJFaceLayer) {
                if (isDetectFace) {

                    TJFaceLayerAdapter tjFaceLayerAdapter = new TJFaceLayerAdapter((TJFaceLayer) tjLayer, bgScale);

                    // Fixed points lEyeH and rEyeH are paired with the template's eye centres from
                    // the adapter; the face is scaled so that their spacing matches.
                    Point lEyeH = new Point(236, 481);
                    Point rEyeH = new Point(436, 473);
                    Point lEyeB = new Point(tjFaceLayerAdapter.getLeftEyeCenterX(), tjFaceLayerAdapter.getLeftEyeCenterY());
                    Point rEyeB = new Point(tjFaceLayerAdapter.getRightEyeCenterX(), tjFaceLayerAdapter.getRightEyeCenterY());

                    // Ratio of template eye spacing to the spacing of the fixed points. lEyeH and
                    // rEyeH are about 200.16 apart (dx 200, dy -8), so template eyes 100 apart
                    // give a ratio near 0.4996 and a layer of 342 by 467.
                    float ratio = (float)(Math.sqrt((rEyeB.x - lEyeB.x) * (rEyeB.x - lEyeB.x)
                            + (rEyeB.y - lEyeB.y) * (rEyeB.y - lEyeB.y)) / Math.sqrt((rEyeH.x - lEyeH.x) * (rEyeH.x - lEyeH.x)
                            + (rEyeH.y - lEyeH.y) * (rEyeH.y - lEyeH.y)));

                    int width = (int) (686 * ratio);
                    int height = (int) (935 * ratio);
                    int bx = (rEyeB.x + lEyeB.x) / 2;
                    // Integer division happens before scaling: (436 + 236) / 2 = 336, then it is
                    // multiplied by ratio. tx is the eye midpoint's x inside the scaled face.
                    int tx = (int) ((rEyeH.x + lEyeH.x) / 2 * ratio);

                    // bx - tx is the scaled face's left edge and width / 2 moves to its centre; y
                    // is done the same way with the midpoint 477. The eye midpoints then coincide.
                    addBitmapWithParas(faceBitmap, width, height,
                            new Point(width / 2 + bx - tx, (int) ((rEyeB.y + lEyeB.y) / 2 + height / 2 - (rEyeH.y + lEyeH.y) / 2 * ratio)), 0, false);
                } else {
                    // Without a face position, the face is fitted by getLayerViewSize and placed
                    // at offset (0, 0).
                    addBitmapDefault(faceBitmap);
                }
            } else {
                TJMaterialLayerAdapter tjMaterialLayerAdapter = new TJMaterialLayerAdapter((TJMaterialLayer) tjLayer, bgScale);
                // The material image is loaded through TJBitmap by the title and type the adapter
                // gives; the adapter has already scaled its size, centre and rotation by bgScale.
                addBitmapWithParas(new TJBitmap(getApplicationContext(), new Info(tjMaterialLayerAdapter.getTitle(),
                                tjMaterialLayerAdapter.getImageType())).getShowBitmap()
                        , tjMaterialLayerAdapter.getWidth(), tjMaterialLayerAdapter.getHeight(),
                        new Point(tjMaterialLayerAdapter.getCenterX(), tjMaterialLayerAdapter.getCenterY()),
                        tjMaterialLayerAdapter.getRotation(), tjMaterialLayerAdapter.getLock()
                );
            }

        }
    }

    private void initViews() {
        final View bottemLayout = findViewById(R.id.bottomLayout);
        final View titleLayout = findViewById(R.id.titleBar);
        // layerLayout must be assigned before initModuleLayout, which may build layers into it.
        layerLayout = (FaceLayout) findViewById(R.id.workLayout);
        // While a layer is selected, the title and bottom bars are hidden; they come back when no
        // layer is selected.
        layerLayout.setLayerListener(new FaceLayout.LayerListener() {
            @Override
            public void haveLayerChoosed() {
                bottemLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void chooseNoLayer() {
                bottemLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        });

        initModuleLayout();
        initBtn();
    }

    private void initBtn() {
        final View bgView = findViewById(R.id.bgView);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the area around the canvas clears the selection, which restores the bars
                // through the listener.
                layerLayout.chooseNoLayer();
            }
        });
        View back = findViewById(R.id.back);
        View home = findViewById(R.id.homeBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before opening TjToolActivity; cancel just closes the
                // dialog.
                new AlertDialog.Builder(FaceEditActivity.this).setMessage("是否放弃编辑？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(FaceEditActivity.this, TjToolActivity.class));
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
        final View changeBgBtn = findViewById(R.id.changeBgBtn);
        changeBgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 100 is the case that onActivityResult handles.
                startActivityForResult(intent, 100);
            }
        });
        final View saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                // Flattens the current layers at full background resolution before saving.
                CommonUtil.saveMyBitmap(FaceEditActivity.this, getResultBitmap());
            }
        });

        View shareWbBtn = findViewById(R.id.shareWbBtn);
        View shareQQBtn = findViewById(R.id.shareQQBtn);
        View shareWxBtn = findViewById(R.id.shareWxBtn);

        // Each share button writes the flattened result as temp PNG "faceResult" and then gives
        // sharedUtil the path of faceResult.png under the tool directory, with its own SHARE_MEDIA
        // target.
        sharedUtil = new SharedUtil(FaceEditActivity.this);
        shareWbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                TempUtil.saveBitmap2TempPNG(getApplicationContext(), getResultBitmap(), "faceResult");
                sharedUtil.setShareContent(TempUtil.getToolDir(FaceEditActivity.this) + "faceResult.png", SHARE_MEDIA.SINA);
            }
        });
        shareQQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                TempUtil.saveBitmap2TempPNG(getApplicationContext(), getResultBitmap(), "faceResult");
                sharedUtil.setShareContent(TempUtil.getToolDir(FaceEditActivity.this) + "faceResult.png", SHARE_MEDIA.QQ);
            }
        });
        shareWxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                TempUtil.saveBitmap2TempPNG(getApplicationContext(), getResultBitmap(), "faceResult");
                sharedUtil.setShareContent(TempUtil.getToolDir(FaceEditActivity.this) + "faceResult.png", SHARE_MEDIA.WEIXIN);
            }
        });

        final View editDoneBtn = findViewById(R.id.editDoneBtn);
        editDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as tapping the surrounding area: clears the layer selection.
                layerLayout.chooseNoLayer();
            }
        });

    }

    private void initModuleLayout() {
        moduleLayout = (LinearLayout) findViewById(R.id.moduleLayout);

        // The first preview slot is the built-in default module; online modules are appended after
        // it by showOnLineModule.
        View moduleView = getLayoutInflater().inflate(R.layout.face_module_pre, null);
        ImageView modulePre = (ImageView) moduleView.findViewById(R.id.modulePre);
        modulePre.setImageResource(R.mipmap.face_default_module_pre);
        final ImageView modulePreMask = (ImageView) moduleView.findViewById(R.id.modulePreMask);
        modulePreMask.setImageResource(R.mipmap.face_module_bg);
        moduleLayout.addView(moduleView);

        // Set to the default mask before either branch, so the default is the highlighted one
        // unless showOnLineModule later switches it.
        curModuleImageView = modulePreMask;
        // If the XML named in the intent is already in the tool directory it is shown; otherwise
        // the bundled default is used.
        if(LayerXml.isXmlExisted(this, curModuleXml)) {
            showLayerByXml(curModuleXml);
        } else {
            showLayerByDefaultModule(modulePreMask);
        }

        moduleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                showLayerByDefaultModule(modulePreMask);
            }
        });
    }

    /**
     * Copies the bundled default XML and its two PNG layers out of assets if they are not already
     * there, shows them, and moves the highlight to the default mask. haveBg is cleared so the
     * output uses the module's transparent canvas.
     */
    private void showLayerByDefaultModule(ImageView modulePreMask) {
        String defaultXml = "1479517555939c400010m400010.xml";
        copyAssetFile2Tool(defaultXml);
        copyAssetFile2Tool("rgba1479517601044c400010m400010.png");
        copyAssetFile2Tool("rgba1479517601045c400010m400010.png");
        showLayerByXml(defaultXml);
        curModuleXml = defaultXml;

        // Resets the old highlight before setting the new one, so at most one mask shows as
        // chosen.
        if (curModuleImageView != null) {
            curModuleImageView.setImageResource(R.mipmap.face_module_bg);
        }
        curModuleImageView = modulePreMask;
        modulePreMask.setImageResource(R.mipmap.face_module_choose);
        haveBg = false;
    }

    /**
     * Copies an asset into the tool directory under the same name, only when the file is not there
     * yet, in 1024-byte chunks until read returns -1. On an IOException the trace is printed and
     * the screen goes on without the file.
     */
    private void copyAssetFile2Tool(String name) {
        if (!TempUtil.isExist(getApplicationContext(), name)) {
            try {
                InputStream is = getAssets().open(name);
                FileOutputStream fos = new FileOutputStream(new File(TempUtil.getToolDir(getApplicationContext())
                        + name));
                byte[] buffer = new byte[1024];
                int byteCount = 0;

                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }

                fos.flush();
                is.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one preview per online module. Modules not yet downloaded get the download mask. A tap
     * downloads the module's XML, then on the UI thread shows it and moves the highlight as the
     * default module does. Progress updates are ignored.
     */
    private void showOnLineModule(List<TJFaceModule> modules) {
        for(int i = 0; i < modules.size(); ++i) {
            final TJFaceModule module = modules.get(i);
            View moduleView = getLayoutInflater().inflate(R.layout.face_module_pre, null);
            ImageView modulePre = (ImageView) moduleView.findViewById(R.id.modulePre);
            final ImageView modulePreMask = (ImageView) moduleView.findViewById(R.id.modulePreMask);
            if (!module.isDownloadStatus()) {
                modulePreMask.setImageResource(R.mipmap.face_module_download);
            }
            ImageLoader.getInstance().displayImage(modules.get(i).getPicUrl(), modulePre, ImageLoaderUtil
                    .getDiscOptions());
            moduleLayout.addView(moduleView);
            moduleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.lockForOneSec(v);
                    faceOperation.downloadModule(FaceEditActivity.this, module.getXmlName(), new
                            IFaceModuleDownloadListener() {
                                @Override
                                public void downloadProgressUpdate(int progress) {

                                }

                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLayerByXml(module.getXmlName());
                                            curModuleXml = module.getXmlName();
                                            if (curModuleImageView != null) {
                                                curModuleImageView.setImageResource(R.mipmap.face_module_bg);
                                            }
                                            curModuleImageView = modulePreMask;
                                            modulePreMask.setImageResource(R.mipmap.face_module_choose);
                                            haveBg = false;
                                        }
                                    });
                                }

                                @Override
                                public void onFail() {
                                    // A failed download leaves the current canvas and highlight
                                    // unchanged.
                                    ToastUtil.show(FaceEditActivity.this, "下载失败，请重新下载");
                                }
                            });
                }
            });
        }
    }

    /**
     * Adds a layer with an explicit size, centre offset and rotation from the module data; a
     * locked layer gets status LOCK instead of NONE.
     */
    private void addBitmapWithParas(Bitmap bitmap, int width, int height, Point offsetPoint, float rotation,
                                    boolean lock){
        LayerView layerView = newPhotoLayerView(bitmap);
        if(lock) {
            layerView.setStatus(LayerView.Status.LOCK);
        } else {
            layerView.setStatus(LayerView.Status.NONE);
        }
        // The auto-fit is skipped here because the exact size is set right after adding.
        addLayer(layerView, false);
        layerView.setLayerLayoutParams(new FrameLayout.LayoutParams(width, height));
        layerView.setOffsetPoint(offsetPoint);
        layerView.setRotation(rotation);
    }

    /**
     * Adds a layer at its fitted size at offset (0, 0) with status NONE; used for the face when no
     * face position is known and after a background change.
     */
    private void addBitmapDefault(Bitmap bitmap) {
        LayerView layerView = newPhotoLayerView(bitmap);
        addInLayerLayout(layerView, true);
        layerView.setOffsetPoint(new Point(0, 0));
        layerView.setStatus(LayerView.Status.NONE);
    }

    private LayerView newPhotoLayerView(Bitmap layerBitmap) {
        LayerView layerView = new FaceLayerView(this);
        layerView.setImageBitmap(layerBitmap);

        return layerView;
    }

    /**
     * Creates a text layer with no source TextView; the overload picks the one-argument
     * constructor.
     */
    private TextLayerView newTextLayerView() {
        TextLayerView layerView = newTextLayerView(null);

        return layerView;
    }

    private TextLayerView newTextLayerView(TextView textView) {
        TextLayerView layerView;
        if (textView != null) {
            layerView = new TextLayerView(this, textView);
        } else {
            layerView = new TextLayerView(this);
        }

        return layerView;
    }

    private void addLayer(LayerView layerView, boolean needAjustSize) {
        addInLayerLayout(layerView, needAjustSize);
    }

    /**
     * Computes the fitted size, applies it only when asked, and always sets the aspect ratio from
     * the fitted size, the shared centre and the current layout size before adding the view.
     */
    private void addInLayerLayout(LayerView layerView, boolean needAjustSize) {
        Point size = getLayerViewSize(layerView.getBitmap());
        if (needAjustSize) {
            ajustLayerSize(layerView, size.x, size.y);
        }

        layerView.setWRH(size.x * 1.0f / size.y);
        layerView.setoPoint(oPoint);
        layerView.setLayerLayoutW(layerLayoutWidth);
        layerView.setLayerLayoutH(layerLayoutHeight);

        layerLayout.addLayer(layerView);
    }

    private void ajustLayerSize(LayerView layerView, int layerViewWidth, int layerViewHeight) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layerViewWidth,
                layerViewHeight);
        layerView.setLayerLayoutParams(lp);
    }

    /**
     * Returns the bitmap's own size when it is under half the layout in both directions; otherwise
     * it keeps the aspect ratio and fits half the layout width or height. With a 1080 by 810
     * layout, 400 by 300 is kept, and 2000 by 1000 (ratio 2 above 1.333) becomes 540 by 270.
     */
    private Point getLayerViewSize(Bitmap layerBitmap) {
        int layerViewWidth, layerViewHeight;
        float photoWidth = layerBitmap.getWidth();
        float photoHeight = layerBitmap.getHeight();
        if ((photoWidth < layerLayoutWidth / 2) & (photoHeight < layerLayoutHeight / 2)) {
            layerViewWidth = (int) photoWidth;
            layerViewHeight = (int) photoHeight;
        } else if (photoWidth / photoHeight > layerLayoutWidth * 1.0f / layerLayoutHeight) {
            layerViewWidth = layerLayoutWidth / 2;
            layerViewHeight = (int) (layerViewWidth / (photoWidth / photoHeight));
        } else {
            layerViewHeight = layerLayoutHeight / 2;
            layerViewWidth = (int) (layerViewHeight * (photoWidth / photoHeight));
        }
        Point point = new Point(layerViewWidth, layerViewHeight);
        return point;
    }

    /**
     * Uses the picked bitmap as background: the canvas takes its size, its old layers are removed,
     * only the face is added back at default placement, and no module preview stays highlighted.
     */
    private void changeBg() {
        haveBg = true;

        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();

        initLayerLayout();
        layerLayout.setBackground(new BitmapDrawable(bgBitmap));
        layerLayout.removeAllViews();
        addBitmapDefault(faceBitmap);
        if (curModuleImageView != null) {
            curModuleImageView.setImageResource(R.mipmap.face_module_bg);
            curModuleImageView = null;
        }
    }

    /**
     * Fits the background's aspect ratio into the window minus a 44dp title bar and the bottom
     * bar, then centres it. For an available 1080 by 1500 and a background of 800 by 600, the
     * wider ratio 1.333 gives 1080 by 810, and bgScale is 810 / moduleHeight, which is 1.35 when
     * moduleHeight is 600.
     */
    private void initLayerLayout() {
        float availableWidth = CommonUtil.getWindowWidth(this);
        float availableHeight = CommonUtil.getWindowHeight(this)
                - CommonUtil.dip2px(this, 44)
                - getResources().getDimension(R.dimen.activity_face_bottom_height);

        if (bgWidth * 1.0f / bgHeight > availableWidth / availableHeight) {
            layerLayoutWidth = (int) availableWidth;
            layerLayoutHeight = (int) (layerLayoutWidth / (bgWidth * 1.0f / bgHeight));

            bgScale = layerLayoutHeight * 1.0f / moduleHeight;
        } else {
            layerLayoutHeight = (int) availableHeight;
            layerLayoutWidth = (int) (layerLayoutHeight * (bgWidth * 1.0f / bgHeight));

            bgScale = layerLayoutWidth * 1.0f / moduleWidth;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layerLayoutWidth,
                layerLayoutHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layerLayout.setLayoutParams(lp);

        // Existing layers see this centre through oPoint.
        oPoint.x = layerLayoutWidth / 2;
        oPoint.y = layerLayoutHeight / 2;
    }

    /**
     * Draws each layer in list order onto the canvas at background resolution. The local bgScale
     * maps view pixels to output pixels and differs from the field. With bgWidth 800 and a layout
     * 1080 wide it is 0.7407, so a layer 540 wide showing a 1000-wide bitmap gets a scale of 0.4,
     * and an offset of (540, 405) becomes (400, 300).
     */
    private Bitmap getResultBitmap() {
        float bgScale = bgWidth * 1.0f / layerLayoutWidth;

        List<LayerView> layerViews = layerLayout.getLayerViews();

        //创建一个图层位图
        Bitmap newBitmap;
        if (!haveBg) {
            //颜色为全透明
            newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        } else {
            newBitmap = Bitmap.createBitmap(bgBitmap);    //底图背景
        }

        for (int i = 0; i < layerViews.size(); i++) {
            LayerView layerView = layerViews.get(i);
            Bitmap bitmap = layerView.getBitmap();

            int viewWidth = layerView.getLayerWidth();
            int bitmapWidth = bitmap.getWidth();
            float scale = viewWidth * bgScale * 1.0f / bitmapWidth;
            Point translate = new Point((int) (layerView.getOffsetPoint().x * bgScale), (int) (layerView
                    .getOffsetPoint().y * bgScale));
            newBitmap = CommonUtil.blendTowBitmap(newBitmap, bitmap, layerView.getRotation(), scale
                    , translate, layerView.getLayerAlpha(), layerView.isInvert());

        }
        return newBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The path is read from the DATA column of the picked image; a null cursor, an
                    // empty result, a missing column or an undecodable file each show the failure
                    // toast and leave the canvas unchanged.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor == null) {
                        ToastUtil.show(this, "获取图片失败");
                        break;
                    }

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String path = null;
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                    if (path == null) {
                        ToastUtil.show(this, "获取图片失败");
                        break;
                    }
                    bgBitmap = BitmapFactory.decodeFile(path);

                    if (bgBitmap == null) {
                        ToastUtil.show(this, "获取图片失败");
                        break;
                    }

                    changeBg();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Holder for four face points with getters and setters.
     */
    class FaceInfo {
        Point leftEye;
        Point rightEye;
        Point nose;
        Point mouth;

        public Point getLeftEye() {
            return leftEye;
        }

        public void setLeftEye(Point leftEye) {
            this.leftEye = leftEye;
        }

        public Point getRightEye() {
            return rightEye;
        }

        public void setRightEye(Point rightEye) {
            this.rightEye = rightEye;
        }

        public Point getNose() {
            return nose;
        }

        public void setNose(Point nose) {
            this.nose = nose;
        }

        public Point getMouth() {
            return mouth;
        }

        public void setMouth(Point mouth) {
            this.mouth = mouth;
        }
    }
}

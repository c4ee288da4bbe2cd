/*
 * Hosts a layer editor in which a background image fills a frame sized to the screen, photo and
 * text layers sit on top of it, and a horizontal strip of thumbnails mirrors the stack. Three
 * lists are kept index-aligned: the layer views held by layerLayout, the thumbnails in
 * preLayerList and the image records in tjBitmapList, with index 0 the bottom layer. curIndex
 * names the selected layer, or is -1 when the background is chosen. Editing tools run in other
 * activities and report back through onActivityResult by request code, which swaps in the returned
 * image for the selected layer or for the background. On finishing, every layer is composited onto
 * the background at the background's own resolution and the stack is written as an XML description
 * that addLayersByXml can read back later.
 */
package com.welrodor.xlayer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.zhangtian.tjpayutils.PayActivity;
import com.example.zhangtian.tjxmlutil.OperationXML;
import com.example.zhangtian.xperspective.PerspectiveActivity;
import com.example.zhangtian.xspecial.SpecialActivity;
import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.VipUtil;
import com.welrodor.xalbum.Activity.AddMoreActivity;
import com.welrodor.xalbum.Activity.AddSingleActivity;
import com.welrodor.xalbum.Activity.ReleaseThemeActivity;
import com.welrodor.xalbum.Activity.ShareActivity;
import com.welrodor.xcommon.Constant;
import com.welrodor.xcommon.TJTypeface;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xcrop.CropActivity;
import com.welrodor.xfilter.activity.FilterActivity;
import com.welrodor.xlayer.R;
import com.welrodor.xlayer.util.LayerUtil;
import com.welrodor.xlayer.view.LayerLayout;
import com.welrodor.xlayer.view.LayerView;
import com.welrodor.xlayer.view.PhotoLayerView;
import com.welrodor.xlayer.view.TextLayerView;
import com.welrodor.xmask.MaskActivity;
import com.welrodor.xmat.activity.MatActivity;
import com.welrodor.xmaterial.activity.CollectMTActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayerActivity extends TJActivity implements ILayerCallback {

    private String TAG = "LayerActivity";
    /**
     * Background that is shown and composited onto. It starts as orPhoto and can be replaced by a
     * solid white or black bitmap, a mosaic or an edited photo; layer geometry is mapped to its
     * pixel width through bgScale.
     */
    private Bitmap bgPhoto;
    private ImageView bgImageView;
    private LinearLayout preLayerLayout;
    /**
     * One thumbnail per layer, index-aligned with tjBitmapList and layerLayout.getLayerViews().
     * The thumbnail for list index i is child i + 1 of preLayerLayout, because each insertion
     * skips one leading child.
     */
    private List<RelativeLayout> preLayerList = new ArrayList<>();
    /**
     * Thumbnail edge and right margin in pixels (48 dp and 6 dp); their sum is the width of one
     * strip slot in the scroll and overflow arithmetic.
     */
    private int preLayerSize;
    private int preLayerMargin;
    private View addLayerBtn, addLayerBtn2, addLayerBtn3;
    /**
     * Image record for each layer, in stacking order with index 0 at the bottom. Entries are
     * appended before addLayer runs, swapped together with the thumbnails on reorder, and deleted
     * with their layer. The background's record is the separate inherited tjBitmap.
     */
    private List<TJBitmap> tjBitmapList = new ArrayList<TJBitmap>();
    private LayerLayout layerLayout;
    /**
     * Size of the on-screen frame in pixels, fitted to the background's aspect ratio; layer sizes
     * and offsets are measured in these units.
     */
    int layerLayoutWidth;
    int layerLayoutHeight;
    int windowWidth;
    /**
     * Entry mode from the intent: 0 adds album photos as layers, 1 starts with one text layer, 2
     * rebuilds a saved stack from XML.
     */
    private int from;
    /**
     * Selected layer index, or -1 when the background or nothing is selected; most layer buttons
     * index the parallel lists with it, so it must name a live layer when they run.
     */
    private int curIndex = -1;
    /**
     * Centre of the frame, recomputed whenever the frame is sized and handed to each layer view
     * through setoPoint.
     */
    private Point oPoint = new Point();
    private HorizontalScrollView preLayerScrollView;
    private View unLockBtn;
    private View changeBtn, cropBtn, matBtn, filterBtn, shareBtn, perspectiveBtn, newFilterBtn;
    private View popEditLayer, photoLayerPop, textLayerPop, popEditBg, popMask;
    private View fullAlignBgBtn, lockBtn;
    /**
     * Font choices in a fixed order: the five built-in typefaces, then any from
     * CommonUtil.getTypefaces(). Lookups work by position or by name, and index 0 is the fallback
     * when a typeface or name is not found.
     */
    final List<TJTypeface> fonts = new ArrayList<>();
    private ListView fontListView;
    /**
     * Open popup windows, or null when closed; dismissPop checks and clears these, and each
     * window's onDismiss listener clears its own.
     */
    private PopupWindow editPopupWindow;
    private PopupWindow stylePopupWindow;
    private PopupWindow alphaPopupWindow;
    private SeekBar alphaBar;
    /**
     * The background photo itself. The colour and mosaic buttons size their bitmaps from it, the
     * photo button restores it, and blendDown merges onto it under a mosaic.
     */
    private Bitmap orPhoto;
    private ImageView preBG;
    private View bottom2Layout;

    /**
     * Destination flag from the intent, only forwarded when sharing; 0 routes the result to
     * ReleaseThemeActivity, any other value to ShareActivity.
     */
    private int to = 0;
    /**
     * True only while the mosaic background is chosen. Compositing then starts from a transparent
     * bitmap instead of the mosaic, and bgCopy copies the photo record rather than the mosaic.
     */
    private boolean bgNull = false;
    /**
     * Whether the background is mirrored horizontally; compositing and blendDown read it to mirror
     * bitmaps, and it is saved as the background's flip value.
     */
    private boolean bgInvert = false;
    /**
     * Background kind for saving: 0 the photo, 1 a solid colour, 2 the mosaic. share() builds the
     * background record from it.
     */
    private int bgType = 0;
    /**
     * Current selection kind, kept in step with layerLayout by setChooseType: 0 background, 1 a
     * layer, -1 nothing. Tool buttons branch on 0 to edit the background instead of a layer.
     */
    private int chooseType = 0;
    String userId = null;
    boolean recover = false;
    /**
     * Last selection, a layer index or -1 for the background, which recoverChoose restores.
     */
    int oldChooseIndex = -1;
    private ImageView photoBGBtnImage;
    private ImageView layerScrollConcrolImageView;
    private View preLayerView;
    private View topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needOr = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer);
        preLayerSize = CommonUtil.dip2px(this, 48);
        preLayerMargin = CommonUtil.dip2px(this, 6);
        windowWidth = CommonUtil.getWindowWidth(this);
        // from picks how the stack is seeded; to is only carried through to the screen opened by
        // share().
        from = getIntent().getIntExtra("from", 0);
        to = getIntent().getIntExtra("to", 0);
        switch (from) {
            case 0:
                initBGPhoto();
                // miss is set when an image can't be loaded; the editor views are then not built
                // at all.
                if (!miss) {
                    initView();
                    addLayersAfterAlbum(getIntent());
                }
                break;
            case 1:
                initBGPhoto();
                if (!miss) {
                    initView();
                    TextLayerView layerView = newTextLayerView();
                    Bitmap layerBitmap = layerView.getTextBitmap();
                    // The record is appended before addLayer so that tjBitmapList, the canvas and
                    // the new thumbnail share one index.
                    tjBitmapList.add(new TJBitmap(getApplicationContext(), layerBitmap, 1));
                    // needAjustSize is true, so the text layer is sized by getLayerViewSize
                    // against the frame.
                    addLayer(layerBitmap, layerView, false, true);
                }
                break;
            case 2:
                ArrayList<Map<String, String>> xml = null;
                try {
                    // The first parsed entry is the background node written by
                    // recordTJbackgroundLayer; its title and imageType rebuild the background
                    // record. A parse failure is only logged, leaving xml null and tjBitmap as it
                    // was, so only the background is shown.
                    xml = OperationXML.parserXML(TempUtil.getToolDir(getApplicationContext()) + getIntent().getStringExtra("xml"));
                    tjBitmap = new TJBitmap(getApplicationContext(), new Info(xml.get(0).get("title"), Integer.parseInt(xml.get(0).get("imageType"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initBGPhoto();
                if (!miss) {
                    initView();
                    // A saved flip of 1 mirrors the background view. Entries after the first are
                    // layer nodes, so layers are rebuilt only when the file holds more than the
                    // background entry.
                    if (xml != null && xml.size() > 0 && "1".equals(xml.get(0).get("flip")))
                        bgInvert();
                    if (xml != null && xml.size() > 1)
                        addLayersByXml(xml);
                }
                break;
        }
    }

    private void initBGPhoto() {
        // Only the from 2 path assigns tjBitmap in onCreate; for the other modes it must already
        // hold the background. A null image sets miss, and bgPhoto starts equal to orPhoto.
        orPhoto = tjBitmap.getShowBitmap();
        if (orPhoto == null) {
            miss = true;
        }
        bgPhoto = orPhoto;
        bgImageView = (ImageView) findViewById(R.id.bgImageView);
        bgImageView.setImageBitmap(bgPhoto);
    }

    private void initView() {
        topLayout = findViewById(R.id.topLayout);
        bottom2Layout = findViewById(R.id.bottom2Layout);
        preLayerView = findViewById(R.id.preLayerView);
        popMask = findViewById(R.id.popMask);
        popMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });
        popEditBg = findViewById(R.id.pop_bg_edit_layer);
        // Returning true consumes every touch on the background panel, so taps on it do not fall
        // through to the canvas behind; the layer panel below gets the same treatment.
        popEditBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        popEditLayer = findViewById(R.id.pop_edit_layer);
        photoLayerPop = findViewById(R.id.photoLayerPop);
        textLayerPop = findViewById(R.id.textLayerPop);
        popEditLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // initLayerLayout runs first because it sets layerLayoutWidth, layerLayoutHeight and
        // oPoint, which every later addLayer call sizes against; initPre and initBtn then fill
        // their views with bgPhoto and orPhoto.
        initLayerLayout();
        initPre();
        initBtn();
        initFonts();
    }

    private void initFonts() {
        // Built-in typefaces take indices 0 to 4; extra ones follow. Saved text layers find their
        // font by name in this list and fall back to index 0.
        fonts.add(new TJTypeface(Typeface.DEFAULT, "DEFAULT"));
        fonts.add(new TJTypeface(Typeface.DEFAULT_BOLD, "DEFAULT_BOLD"));
        fonts.add(new TJTypeface(Typeface.MONOSPACE, "MONOSPACE"));
        fonts.add(new TJTypeface(Typeface.SANS_SERIF, "SANS_SERIF"));
        fonts.add(new TJTypeface(Typeface.SERIF, "SERIF"));
        List<TJTypeface> typefaces = CommonUtil.getTypefaces();
        for (int i = 0; i < typefaces.size(); i++) {
            fonts.add(typefaces.get(i));
        }
    }

    private void initBtn() {
        layerScrollConcrolImageView = (ImageView) findViewById(R.id.layerScrollConcrolImageView);
        layerScrollConcrolImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeLayerScrollVisible();
            }
        });
        // Both this view and the background thumbnail clear the canvas selection and move the
        // selection to the background.
        View chooseNoLayer = findViewById(R.id.chooseNoLayer);
        chooseNoLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layerLayout.chooseNoLayer();
                choosePreBg();
            }
        });
        //back
        View backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //share/done
        shareBtn = findViewById(R.id.shareBtn);
        // Disables the tool buttons, then composites the stack, writes the XML and opens the next
        // screen; onResume turns the buttons back on.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();
                share();

            }
        });

        //reset bg
        View maskBGBtn = findViewById(R.id.maskBGBtn);
        maskBGBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mosaic matches orPhoto's size and marks the background empty (bgNull), so
                // the saved composite is transparent where no layer covers it; bgType 2 saves it
                // as a blank ARGB record.
                bgPhoto = ImageBasicOperation.getMosaic(orPhoto.getWidth(), orPhoto.getHeight());
                changeBG();
                bgNull = true;
                bgType = 2;
            }
        });

        View whiteBGBtn = findViewById(R.id.whiteBGBtn);
        whiteBGBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Solid backgrounds are RGB_565 bitmaps the size of orPhoto filled with one
                // colour; they count as real backgrounds (bgNull false) and are saved as type 1,
                // as is the black one below.
                bgPhoto = Bitmap.createBitmap(orPhoto.getWidth(), orPhoto.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bgPhoto);
                canvas.drawRGB(255, 255, 255);
                changeBG();
                bgNull = false;
                bgType = 1;
            }
        });

        View blackBGBtn = findViewById(R.id.blackBGBtn);
        blackBGBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgPhoto = Bitmap.createBitmap(orPhoto.getWidth(), orPhoto.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bgPhoto);
                canvas.drawRGB(0, 0, 0);
                changeBG();
                bgNull = false;
                bgType = 1;
            }
        });

        View photoBGBtn = findViewById(R.id.photoBGBtn);
        photoBGBtnImage = (ImageView) findViewById(R.id.photoBGBtnImage);
        photoBGBtnImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The button's preview shows orPhoto, whichever background is active; changeBG refreshes
        // it after orPhoto changes.
        photoBGBtnImage.setImageBitmap(orPhoto);
        photoBGBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgPhoto = orPhoto;
                changeBG();
                bgNull = false;
                bgType = 0;
            }
        });

        View preBgBtn = findViewById(R.id.pre_bg);
        preBgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layerLayout.chooseNoLayer();
                choosePreBg();
            }
        });
        addLayerBtn = findViewById(R.id.addLayerBtn);
        addLayerBtn2 = findViewById(R.id.addLayerBtn2);
        addLayerBtn3 = findViewById(R.id.addLayerBtn3);
        // The second and third add buttons, shown when the strip overflows or is hidden, run the
        // first one's handler.
        addLayerBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLayerBtn.callOnClick();
            }
        });
        addLayerBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLayerBtn.callOnClick();
            }
        });
        addLayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers two kinds of layer: the first item picks photos in AddMoreActivity, whose
                // result under request 100 adds them; the second adds a fresh text layer at once
                // and selects it.
                new AlertDialog
                        .Builder(LayerActivity.this)
                        .setItems(new String[]{"图片", "文字"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: {
                                        dismissPop();
                                        Intent intent = new Intent(LayerActivity.this, AddMoreActivity.class);
                                        startActivityForResult(intent, 100);
                                    }
                                    break;
                                    case 1: {
                                        dismissPop();
                                        TextLayerView layerView = newTextLayerView();
                                        Bitmap layerBitmap = layerView.getTextBitmap();
                                        tjBitmapList.add(new TJBitmap(getApplicationContext(), layerBitmap, 1));
                                        addLayer(layerBitmap, layerView, true, true);
                                    }
                                    break;
                                }
                            }
                        }).create().show();
            }
        });
        View moveUpBtn = findViewById(R.id.moveUp);
        moveUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The canvas reorders itself first; the strip and tjBitmapList follow only when a
                // layer sits above the selection, so a move on the top layer leaves the lists as
                // they are.
                layerLayout.moveUpLayer();
                if (curIndex < preLayerList.size() - 1) {
                    // Thumbnail i lives at child i + 1. Removing it lets the one above slide down
                    // to child i + 1, so reinserting at i + 2 puts it just past that neighbour;
                    // with curIndex 1, the thumbnails at children 2 and 3 trade places.
                    preLayerLayout.removeView(preLayerList.get(curIndex));
                    preLayerLayout.addView(preLayerList.get(curIndex), curIndex + 2);
                    // Both parallel lists swap the same pair, and the selection follows the moved
                    // layer with a strip scroll.
                    Collections.swap(preLayerList, curIndex, curIndex + 1);
                    Collections.swap(tjBitmapList, curIndex, curIndex + 1);
                    choosePreLayer(curIndex + 1, true);
                }
            }
        });

        View moveDownBtn = findViewById(R.id.moveDown);
        moveDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves down only when a layer lies below; the bottom layer leaves the lists
                // unchanged.
                layerLayout.moveDownLayer();
                if (curIndex > 0) {
                    // Removing child i + 1 and reinserting at i puts the thumbnail before that of
                    // layer i − 1; with curIndex 2 it moves from child 3 to child 2.
                    preLayerLayout.removeView(preLayerList.get(curIndex));
                    preLayerLayout.addView(preLayerList.get(curIndex), curIndex);
                    Collections.swap(preLayerList, curIndex, curIndex - 1);
                    Collections.swap(tjBitmapList, curIndex, curIndex - 1);
                    choosePreLayer(curIndex - 1, true);
                }
            }
        });

        View copyLayer = findViewById(R.id.copy);
        copyLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayerView curLayer = layerLayout.getCurLayer();
                // A photo copy gets a copied TJBitmap and the same transparency, and is sized
                // fresh by getLayerViewSize because needAjustSize is true; position, rotation and
                // flip are not carried over here.
                if (curLayer instanceof PhotoLayerView) {
                    TJBitmap tjBitmap = tjBitmapList.get(curIndex);
                    Bitmap copyBitmap = tjBitmap.getShowBitmap();
                    tjBitmapList.add(tjBitmap.copyTJBitmap());
                    LayerView layerView = newPhotoLayerView(copyBitmap);
                    layerView.setTransparency(curLayer.getTransparency());
                    addLayer(copyBitmap, layerView, true, true);

                } else if (curLayer instanceof TextLayerView) {
                    // A text copy keeps the font-present flag, the rendered bitmap and the source
                    // layer's exact width and height; addLayer is told not to resize it, so those
                    // layout params stand.
                    TJBitmap tjBitmap = tjBitmapList.get(curIndex);
                    Bitmap copyBitmap = ((TextLayerView) curLayer).getTextBitmap();
                    tjBitmapList.add(tjBitmap.copyTJBitmap());
                    TextView textView = ((TextLayerView) curLayer).getTextView();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextLayerView) curLayer).getTextSize());
                    LayerView layerView = newTextLayerView(textView);
                    layerView.setTransparency(curLayer.getTransparency());
                    ((TextLayerView) layerView).setExistFont(((TextLayerView) curLayer).isExistFont());
                    layerView.setImageBitmap(copyBitmap);
                    layerView.setLayerLayoutParams(new RelativeLayout.LayoutParams(curLayer.getLayerWidth(), curLayer.getLayerHeight()));
                    addLayer(copyBitmap, layerView, true, false);
                }

            }
        });

        View myMtBtn = findViewById(R.id.my_mt);
        myMtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                userId = Constants.userID;

                // The login check uses non-short-circuit |; "".equals(null) just returns false, so
                // a null id reaches the login screen through the left-hand test.
                if (userId == null | "".equals(userId)) {
                    startActivity(new Intent(LayerActivity.this, LoginActivity.class));
                } else {
                    // For type 1 records on a text layer the stored bitmap is refreshed from the
                    // current rendering first, so the collected material matches what is on
                    // screen.
                    TJBitmap curTjBitmap = tjBitmapList.get(curIndex);
                    switch (curTjBitmap.getInfo().getType()) {
                        case 1:
                            if (layerLayout.getCurLayer() instanceof TextLayerView) {
                                curTjBitmap
                                        .updateBitmap(((TextLayerView) layerLayout.getCurLayer()).getTextBitmap());
                            }
                            break;
                    }
                    Intent intent = new Intent(LayerActivity.this, CollectMTActivity.class);
                    intent.putExtra("userId", userId);
                    ArrayList<Info> infos = new ArrayList<Info>();
                    infos.add(curTjBitmap.getInfo());
                    intent.putParcelableArrayListExtra("infos", infos);
                    startActivity(intent);
                }
            }

        });

        View blendDownBtn = findViewById(R.id.blendDownBtn);
        blendDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merging is confirmed first; blendDown merges the selected layer into the one
                // below it, or into the background for the bottom layer.
                new AlertDialog
                        .Builder(LayerActivity.this)
                        .setMessage("是否向下合并图层？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                blendDown();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        fullAlignBgBtn = findViewById(R.id.alignBgBtn);
        fullAlignBgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullAlignBg();
            }
        });
        // Both lock buttons, on the photo and the text panel, go through the same login and VIP
        // checks in lockLayer.
        lockBtn = findViewById(R.id.lockBtn);
        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockLayer();
            }
        });

        View textLockBtn = findViewById(R.id.textLockBtn);
        textLockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockLayer();
            }
        });


        unLockBtn = findViewById(R.id.unLockBtn);
        unLockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unLockLayer();
            }
        });

        //text layer token


        View textEditBtn = findViewById(R.id.textEditBtn);
        View textFontBtn = findViewById(R.id.textFontBtn);
        View textStyleBtn = findViewById(R.id.textStyleBtn);
        View text2ImgBtn = findViewById(R.id.textToImg);
        textEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text tools cast the current layer to TextLayerView, relying on choosePreLayer
                // showing this panel only for text layers. When the layer's saved font is missing,
                // adminEdit asks first, with 0, 1 or 2 choosing which popup follows.
                TextLayerView textLayerView = (TextLayerView) layerLayout.getCurLayer();
                if (!textLayerView.isExistFont()) {
                    adminEdit(textLayerView, 0);
                } else {
                    textLayerView.visTextView();
                    showEditView(textLayerView);
                }

            }
        });
        textFontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextLayerView textLayerView = (TextLayerView) layerLayout.getCurLayer();
                if (!textLayerView.isExistFont()) {
                    adminEdit(textLayerView, 1);
                } else {
                    textLayerView.visTextView();
                    showStyleView(textLayerView, false);
                }
            }
        });
        textStyleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextLayerView textLayerView = (TextLayerView) layerLayout.getCurLayer();
                if (!textLayerView.isExistFont()) {
                    adminEdit(textLayerView, 2);
                } else {
                    textLayerView.visTextView();
                    showStyleView(textLayerView, true);
                }
            }
        });
        text2ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text2Img();
            }
        });

        //photo layer token
        changeBtn = findViewById(R.id.changeBtn);
        cropBtn = findViewById(R.id.cropBtn);
        matBtn = findViewById(R.id.matBtn);
        filterBtn = findViewById(R.id.filterBtn);
        // With the background selected (chooseType 0) each photo tool edits the background;
        // otherwise it acts on the selected layer. Change picks a new photo in AddSingleActivity
        // and continues through request 500.
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();
                if (chooseType == 0) {
                    bgChange();
                } else {
                    Intent intent = new Intent(LayerActivity.this, AddSingleActivity.class);
                    startActivityForResult(intent, 500);
                }
            }
        });
        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();
                if (chooseType == 0) {
                    // Layer crops return under 200; background crops go through bgCrop as 700,
                    // which also refits the frame.
                    bgCrop();
                } else {
                    Intent intent = new Intent(LayerActivity.this, CropActivity.class);
                    TJBitmap tjBitmap = tjBitmapList.get(curIndex);
                    startTJActivityForResultFromLayer(intent, 200, tjBitmap);
                }
            }
        });
        matBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();
                if (chooseType == 0) {
                    // The mask tool works on the paired form (type 2), so change2Couple converts
                    // the record when needed. For the background the editor gets a mosaic backdrop
                    // at display size and replies under 400.
                    if (tjBitmap.getInfo().getType() != 2) {
                        tjBitmap.change2Couple();
                    }
                    Bitmap rgbaBitmap = tjBitmap.getRGBBitmap();
                    rgbaBitmap = CommonUtil.scaleBitmap2Show(rgbaBitmap);
                    Bitmap backBitmap = ImageBasicOperation.getMosaic(rgbaBitmap.getWidth(), rgbaBitmap.getHeight());
                    tjBitmap.createBackBitmap(backBitmap);
                    tjBitmap.createRgbMaskBitmap(rgbaBitmap);
                    Intent intent = new Intent(LayerActivity.this, MaskActivity.class);
                    startTJActivityForResultFromLayer(intent, 400, tjBitmap);

                } else {
                    TJBitmap curtjBitmap = tjBitmapList.get(curIndex);
                    if (curtjBitmap.getInfo().getType() != 2) {
                        curtjBitmap.change2Couple();
                    }
                    Bitmap rgbaBitmap = curtjBitmap.getRGBBitmap();
                    rgbaBitmap = CommonUtil.scaleBitmap2Show(rgbaBitmap); //mask
                    Bitmap backBitmap;
                    // The backdrop for masking a layer is what lies beneath it: the background
                    // alone for layer 0, or the composite of layers 0 to curIndex − 1 otherwise.
                    if (curIndex == 0) {
                        backBitmap = bgPhoto;
                    } else {
                        backBitmap = getResultBitmapByLayerIndex(curIndex);
                    }
                    backBitmap = CommonUtil.scaleBitmap2Show(backBitmap);
                    curtjBitmap.createBackBitmap(backBitmap);
                    curtjBitmap.createRgbMaskBitmap(rgbaBitmap);

                    LayerView layerView = layerLayout.getLayerViews().get(curIndex);
                    // sfPoint is the sampled size CommonUtil.TJBTSampleImageInRect gives for the
                    // layer bitmap's dimensions; its x or y is set against the layer's on-screen
                    // size below.
                    Point sfPoint = CommonUtil.TJBTSampleImageInRect(layerView.getBitmap().getWidth(), layerView.getBitmap().getHeight());

                    float scale;
                    float backScale;
                    float layerScale;
                    // The side that binds is chosen by aspect: a layer wider than the backdrop
                    // compares widths, otherwise heights. Example: frame width 1000 and backdrop
                    // width 2000 give backScale 0.5; layer width 400 and sampled width 800 give
                    // layerScale 0.5, so scale is 1.
                    if ((layerView.getLayerWidth() * 1.0 / layerView.getLayerHeight()) > (backBitmap.getWidth() * 1.0 / backBitmap.getHeight())) {
                        backScale = 1.0f / (backBitmap.getWidth() * 1.0f / layerLayoutWidth);
                        layerScale = 1.0f / (sfPoint.x * 1.0f / layerView.getLayerWidth());
                    } else {
                        backScale = 1.0f / (backBitmap.getHeight() * 1.0f / layerLayoutHeight);
                        layerScale = 1.0f / (sfPoint.y * 1.0f / layerView.getLayerHeight());
                    }
                    scale = (layerScale / backScale);
                    Intent intent = new Intent(LayerActivity.this, MaskActivity.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("degree", layerView.getRotation());
                    // Offsets are in frame pixels and become backdrop pixels by dividing by
                    // backScale; with backScale 0.5 an offset of 100 becomes 200.
                    intent.putExtra("translate_x", (int) (layerView.getOffsetPoint().x / backScale));
                    intent.putExtra("translate_y", (int) (layerView.getOffsetPoint().y / backScale));
                    // Transparency is passed on a 0–100 scale as 100 × (1 − t), so t = 0.25
                    // becomes 75.
                    intent.putExtra("transparency", 100 * (1 - layerView.getTransparency()));
                    startTJActivityForResultFromLayer(intent, 200, curtjBitmap);
                }

            }
        });
        // The layer filter, special-filter and perspective tools all reply under 200, which
        // reloads the record at curIndex; their background forms reply under 400.
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();
                if (chooseType == 0) {
                    bgFilter();
                } else {
                    Intent intent = new Intent(LayerActivity.this, FilterActivity.class);
                    TJBitmap tjBitmap = tjBitmapList.get(curIndex);
                    startTJActivityForResultFromLayer(intent, 200, tjBitmap);
                }
            }
        });
        newFilterBtn = findViewById(R.id.newFilterBtn);
        newFilterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lockBtn();
                if (chooseType == 0) {
                    bgNewFilter();
                } else {
                    Intent intent = new Intent(LayerActivity.this, SpecialActivity.class);
                    TJBitmap tjBitmap = tjBitmapList.get(curIndex);
                    startTJActivityForResultFromLayer(intent, 200, tjBitmap);
                }
            }

        });
        perspectiveBtn = findViewById(R.id.perspectiveBtn);
        perspectiveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lockBtn();
                if (chooseType == 0) {
                    bgPerspective();
                } else {
                    Intent intent = new Intent(LayerActivity.this, PerspectiveActivity.class);
                    TJBitmap tjBitmap = tjBitmapList.get(curIndex);
                    startTJActivityForResultFromLayer(intent, 200, tjBitmap);
                }
            }
        });
        //bg token
        View bgCopyBtn = findViewById(R.id.bg_copy);
        View bgInvertBtn = findViewById(R.id.bg_horizontal_invert);
        View bgCollectBtn = findViewById(R.id.bg_my_mt);
        // Background panel actions: copy it as a new layer, mirror it, or collect its record as
        // material.
        bgCopyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bgCopy();
            }
        });
        bgInvertBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bgInvert();
            }
        });
        bgCollectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bgCollect();
            }
        });

    }

    private void unLockLayer() {
        // Locking and unlocking need a logged-in user, with a null id opening the login screen,
        // and VIP status; without VIP a dialog offers the payment screen. Unlock acts on curIndex
        // and logs an analytics event.
        if (Constants.userID == null) {
            startActivity(new Intent(LayerActivity.this, LoginActivity.class));
        } else {
            if (VipUtil.isVip(LayerActivity.this)) {
                MobclickAgent.onEvent(getApplicationContext(), "unLock");
                layerLayout.unLockLayer(curIndex);
            } else {
                new AlertDialog
                        .Builder(LayerActivity.this)
                        .setMessage(getString(R.string.alert_vip))
                        .setNegativeButton("取消", null).setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(LayerActivity.this, PayActivity.class));
                    }
                }).show();
            }
        }
    }

    private void lockLayer() {
        if (Constants.userID == null) {
            startActivity(new Intent(LayerActivity.this, LoginActivity.class));
        } else {
            if (VipUtil.isVip(LayerActivity.this)) {
                layerLayout.lockLayer();
            } else {
                new AlertDialog
                        .Builder(LayerActivity.this)
                        .setMessage(getString(R.string.alert_vip))
                        .setNegativeButton("取消", null).setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(LayerActivity.this, PayActivity.class));
                    }
                }).show();
            }
        }
    }

    private void lockBtn() {
        // Disables the six tool buttons and share while another screen starts; they stay off until
        // onResume runs again.
        changeBtn.setClickable(false);
        matBtn.setClickable(false);
        filterBtn.setClickable(false);
        cropBtn.setClickable(false);
        shareBtn.setClickable(false);
        perspectiveBtn.setClickable(false);
        newFilterBtn.setClickable(false);

    }

    private void unLockBtn() {
        changeBtn.setClickable(true);
        matBtn.setClickable(true);
        filterBtn.setClickable(true);
        cropBtn.setClickable(true);
        shareBtn.setClickable(true);
        perspectiveBtn.setClickable(true);
        newFilterBtn.setClickable(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the buttons that lockBtn turned off before another screen was started.
        unLockBtn();

    }

    private void changeBG() {
        // The canvas, the background thumbnail and the photo-button preview are refreshed
        // together.
        bgImageView.setImageBitmap(bgPhoto);
        preBG.setImageBitmap(bgPhoto);
        photoBGBtnImage.setImageBitmap(orPhoto);
        // Any mirroring is cleared: with bgInvert set, the toggle resets the view's scale and the
        // flag, so a new background starts unmirrored. The background then becomes the selection.
        if (bgInvert)
            bgInvert();
        choosePreBg();
    }

    private Bitmap onDone() {
        // Compositing every layer gives the full result.
        return getResultBitmapByLayerIndex(layerLayout.getLayerViews().size());
    }

    private Bitmap getResultBitmapByLayerIndex(int index) {
        // Maps frame pixels to background pixels: a 2000 px wide background in a 1000 px frame
        // gives bgScale 2.
        float bgScale = bgPhoto.getWidth() * 1.0f / layerLayoutWidth;
        Log.d(TAG, bgPhoto.getWidth() + "|" + layerLayoutWidth);


        List<LayerView> layerViews = layerLayout.getLayerViews();
        Bitmap newBitmap;
        // A mosaic background is replaced by a transparent ARGB_8888 bitmap of the same size;
        // otherwise the result starts from a bitmap built from bgPhoto.
        if (bgNull) {
            newBitmap = Bitmap.createBitmap(bgPhoto.getWidth(), bgPhoto.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            newBitmap = Bitmap.createBitmap(bgPhoto);
        }
        // With no layer to blend, the mirrored background is mirrored here.
        if (index == 0 & bgInvert) {
            Matrix mirror = new Matrix();
            mirror.preScale(-1, 1);
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), mirror, false);
        }

        // Layers are drawn bottom-up from index 0, so later ones cover earlier ones; index itself
        // is exclusive, so passing curIndex yields only what lies below that layer.
        for (int i = 0; i < index; i++) {
            LayerView layerView = layerViews.get(i);
            TJBitmap tjBitmapLayer = tjBitmapList.get(i);
            Bitmap bitmap = tjBitmapLayer.getShowBitmap();
            // Text layers are re-rendered and the fresh bitmap is written into their record before
            // blending.
            if (layerView instanceof TextLayerView) {
                bitmap = ((TextLayerView) layerView).getTextBitmap();
                tjBitmapLayer.modifyBitmap(bitmap);
            }

            int viewWidth = layerView.getLayerWidth();
            int bitmapWidth = bitmap.getWidth();
            // Scale turns bitmap pixels into background pixels: a layer 300 px wide on screen with
            // a 1200 px bitmap at bgScale 2 gives 300 × 2 / 1200 = 0.5.
            float scale = viewWidth * bgScale * 1.0f / bitmapWidth;
            // The layer's offset is scaled the same way, so (50, −20) at bgScale 2 becomes (100,
            // −40).
            Point translate = new Point((int) (layerView.getOffsetPoint().x * bgScale), (int) (layerView.getOffsetPoint().y * bgScale));

            // With a mirrored background the first blend uses the BgInvert variant; the direct
            // mirroring above applies only when no layer is blended.
            if (i == 0 & bgInvert) {
                newBitmap = CommonUtil.blendTowBitmapBgInvert(newBitmap, bitmap, layerView.getRotation(), scale, translate, layerView.getLayerAlpha(), layerView.isInvert());
            } else {
                newBitmap = CommonUtil.blendTowBitmap(newBitmap, bitmap, layerView.getRotation(), scale, translate, layerView.getLayerAlpha(), layerView.isInvert());
            }
        }
        return newBitmap;
    }

    private void share() {
        // The dialog is shown and dismissed around work that runs on this thread, before the next
        // screen starts.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        final Bitmap resultBitmap = onDone();
        // One base name serves every file: the current time in milliseconds plus a fixed suffix,
        // used for the .xml and for the .jpg or .png result.
        String xmlTitle = TempUtil.getSystemTimeMillis() + "c0m0";

        ArrayList<Map<String, String>> xmlList = new ArrayList<>();

        // The background record is made to match what is shown: type 0 writes orPhoto back into
        // the existing record, a solid colour becomes a new type 0 record from bgPhoto, and the
        // mosaic becomes a new type 1 record holding a blank ARGB bitmap of the same size.
        switch (bgType) {
            case 0:
                tjBitmap.updateRGBBitmap(orPhoto);
                break;
            case 1:
                tjBitmap = new TJBitmap(getApplicationContext(), bgPhoto, 0);
                break;
            case 2:
                tjBitmap = new TJBitmap(getApplicationContext(), Bitmap.createBitmap(bgPhoto.getWidth(), bgPhoto.getHeight(), Bitmap.Config.ARGB_8888), 1);
                break;
        }
        // The background node comes first and layer nodes follow bottom-up; addLayersByXml reads
        // entry 0 as the background and the rest as layers in that order.
        xmlList.add(recordTJbackgroundLayer());
        List<LayerView> layerViews = layerLayout.getLayerViews();
        for (int i = 0; i < layerViews.size(); i++) {
            LayerView layerView = layerViews.get(i);
            TJBitmap tjBitmapLayer = tjBitmapList.get(i);
            xmlList.add(recordLayer(layerView, tjBitmapLayer));
        }
        try {
            // A failed XML write is only logged; the next screen still opens with the file name.
            OperationXML.createCollageXML(getApplicationContext(), TempUtil.getToolDir(this) + xmlTitle + ".xml", xmlList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.dismiss();

        Intent shareIntent = new Intent();
        // from tells the next screen whether any layer existed.
        if (tjBitmapList.size() == 0) {
            shareIntent.putExtra("from", 0);
        } else {
            shareIntent.putExtra("from", 1);
        }
        shareIntent.putExtra("xmlName", xmlTitle + ".xml");
        // A type 0 background record is saved through saveBitmap2Temp under a .jpg name; other
        // types use the PNG saver and a .png name, as in the mosaic case whose composite starts
        // transparent.
        if (tjBitmap.getInfo().getType() == 0) {
            TempUtil.saveBitmap2Temp(getApplicationContext(), resultBitmap, xmlTitle);
            shareIntent.putExtra("resultName", xmlTitle + ".jpg");
        } else {
            TempUtil.saveBitmap2TempPNG(getApplicationContext(), resultBitmap, xmlTitle);
            shareIntent.putExtra("resultName", xmlTitle + ".png");
        }

        shareIntent.putExtra("to", to);
        if (to == 0) {
            shareIntent.setClass(LayerActivity.this, ReleaseThemeActivity.class);
        } else {
            shareIntent.setClass(LayerActivity.this, ShareActivity.class);
        }
        startActivity(shareIntent);
    }

    private Map recordTJbackgroundLayer() {
        Map<String, String> map = new HashMap<>();
        map.put("nodeName", "TJBackgroundLayer");
        // width and height record the frame size in pixels; addLayersByXml divides the new frame
        // width by this width to rescale every layer.
        map.put("width", "" + layerLayoutWidth);
        map.put("height", "" + layerLayoutHeight);
        map.put("title", tjBitmap.getInfo().getTitle());
        map.put("flip", bgInvert ? "1" : "0");
        map.put("imageType", "" + tjBitmap.getInfo().getType());
        return map;
    }

    private Map recordTJImageLayer(PhotoLayerView photoLayerView, TJBitmap tjBitmap) {
        Map<String, String> map = new HashMap<>();
        map.put("nodeName", "TJImageLayer");
        map.put("width", "" + photoLayerView.getLayerWidth());
        map.put("height", "" + photoLayerView.getLayerHeight());
        map.put("title", tjBitmap.getInfo().getTitle());
        // centerX and centerY hold the layer's offset point in frame pixels.
        map.put("centerX", "" + photoLayerView.getOffsetPoint().x);
        map.put("centerY", "" + photoLayerView.getOffsetPoint().y);
        // Rotation is saved in radians as degrees / 360 × 2π, so 90 becomes about 1.5708;
        // addLayersByXml converts back by dividing by π and multiplying by 180.
        map.put("angle", "" + ((photoLayerView.getRotation() / 360) * 2 * Math.PI));
        map.put("transparency", "" + photoLayerView.getTransparency());
        map.put("imageType", "" + tjBitmap.getInfo().getType());
        map.put("flip", photoLayerView.isInvert() ? "1" : "0");
        // A locked layer is saved as lock 1 and restored locked; any other status saves 0.
        if (photoLayerView.getStatus() == LayerView.Status.LOCK) {
            map.put("lock", "1");
        } else {
            map.put("lock", "0");
        }
        return map;
    }

    private Map recordTJTextLayer(TextLayerView textLayerView, TJBitmap tjBitmap) {
        Map<String, String> map = new HashMap<>();
        map.put("nodeName", "TJTextLayer");
        map.put("width", "" + textLayerView.getLayerWidth());
        map.put("height", "" + textLayerView.getLayerHeight());
        map.put("title", tjBitmap.getInfo().getTitle());
        map.put("centerX", "" + textLayerView.getOffsetPoint().x);
        map.put("centerY", "" + textLayerView.getOffsetPoint().y);
        map.put("angle", "" + ((textLayerView.getRotation() / 360) * 2 * Math.PI));
        map.put("transparency", "" + textLayerView.getTransparency());
        map.put("imageType", "" + tjBitmap.getInfo().getType());
        TextView textView = textLayerView.getTextView();
        String text = textView.getText().toString();
        map.put("nodeValue", text);
        Typeface tf = textView.getTypeface();
        // fontName is the list name of the first font whose typeface equals the TextView's; with
        // no match, or a null typeface, index 0 is written.
        int tfId = 0;
        if (tf != null)
            for (int i = 0; i < fonts.size(); i++) {
                if (tf.equals(fonts.get(i).typeface)) {
                    tfId = i;
                    break;
                }
            }
        map.put("fontName", fonts.get(tfId).name);
        map.put("fontSize", "" + textView.getTextSize());
        // The colour is written as # plus the hex ARGB value, so opaque red 0xFFFF0000 gives
        // #ffff0000, which Color.parseColor reads back on load.
        map.put("fontColor", "#" + Integer.toHexString(textView.getCurrentTextColor()));
        Log.d(TAG, "#" + Integer.toHexString(textView.getCurrentTextColor()));
        String fontAlign = "left";
        // Alignment codes are 0 for start-top, 1 for centred and 2 for end-top; any other gravity
        // keeps the value left.
        switch (textView.getGravity()) {
            case Gravity.START | Gravity.TOP:
                fontAlign = "0";
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL:
                fontAlign = "1";
                break;
            case Gravity.END | Gravity.TOP:
                fontAlign = "2";
                break;
        }
        map.put("fontAlign", fontAlign);
        map.put("fontShowName", fonts.get(tfId).name);
        map.put("flip", textLayerView.isInvert() ? "1" : "0");
        if (textLayerView.getStatus() == LayerView.Status.LOCK) {
            map.put("lock", "1");
        } else {
            map.put("lock", "0");
        }
        return map;
    }

    private Map recordLayer(LayerView layerView, TJBitmap tjBitmap) {
        // Any layer that is not a PhotoLayerView is recorded as text.
        return layerView instanceof PhotoLayerView ? recordTJImageLayer((PhotoLayerView) layerView, tjBitmap) : recordTJTextLayer((TextLayerView) layerView, tjBitmap);
    }


    private void initPre() {
        // pre_bg is both the background thumbnail and, through initBtn, the button that selects
        // the background.
        preBG = (ImageView) findViewById(R.id.pre_bg);
        preBG.setImageBitmap(bgPhoto);
        preLayerScrollView = (HorizontalScrollView) findViewById(R.id.pre_layer_scroll_view);
        preLayerLayout = (LinearLayout) findViewById(R.id.pre_layer_layout);
    }

    private void showEditView(final TextLayerView textLayerView) {
        // The mask is shown first so a tap outside the popup reaches dismissPop.
        popMask.setVisibility(View.VISIBLE);
        textLayerView.visTextView();

        final TextView choosedView = textLayerView.getTextView();
        View popupView = getLayoutInflater().inflate(R.layout.popup_text_layer_edit, null);
        final EditText editText = (EditText) popupView.findViewById(R.id.editText);
        if (!"请输入文字".equals(choosedView.getText())) {
            editText.setText(choosedView.getText());
        }
        editText.requestFocus();

        View confirmBtn = popupView.findViewById(R.id.confirmBtn);
        View toStyleBtn = popupView.findViewById(R.id.toStyleBtn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                // An empty entry puts the placeholder text back, so confirming empty input leaves
                // the placeholder on the layer.
                if (text.equals("")) {
                    choosedView.setText("请输入文字");
                } else {
                    choosedView.setText(text);
                }
                dismissPop();
            }
        });
        // Same text commit, then the style popup opens on the panel reached from the font button.
        toStyleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                if (text.equals("")) {
                    choosedView.setText("请输入文字");
                } else {
                    choosedView.setText(text);
                }
                dismissPop();
                showStyleView(textLayerView, false);
            }
        });
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard for the focused field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // The window is focusable so the field can take keyboard input; the background drawable
        // lets outside touches close it, and ADJUST_RESIZE keeps it above the keyboard.
        PopupWindow buttomWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        buttomWindow.setOutsideTouchable(true);
        buttomWindow.setBackgroundDrawable(new BitmapDrawable());
        buttomWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        buttomWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        buttomWindow.setAnimationStyle(R.style.common_pop_button_anim);
        buttomWindow.showAtLocation(((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
        // Every way of closing, whether confirm, outside touch or dismissPop, re-renders the text
        // layer and its thumbnail, because the listener commits it.
        buttomWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTextLayer(textLayerView);
                editPopupWindow = null;
            }
        });
        editPopupWindow = buttomWindow;
    }


    private void showStyleView(final TextLayerView textLayerView, boolean style1) {
        popMask.setVisibility(View.VISIBLE);
        textLayerView.visTextView();

        final TextView choosedView = textLayerView.getTextView();
        RelativeLayout styleView = (RelativeLayout) getLayoutInflater().inflate(R.layout.popup_text_layer_style, null);
        RadioGroup radioGroup = (RadioGroup) styleView.findViewById(R.id.styleBtnGroup);
        LinearLayout btn2View = (LinearLayout) styleView.findViewById(R.id.btn2View);
        RelativeLayout btn3View = (RelativeLayout) styleView.findViewById(R.id.btn3View);
        Button btn1 = (Button) styleView.findViewById(R.id.btn1);
        Button btn2 = (Button) styleView.findViewById(R.id.btn2);
        Button btn3 = (Button) styleView.findViewById(R.id.btn3);
        // style1 true opens on the btn3 panel, reached from the style button; false opens on the
        // btn2 panel, reached from the font button.
        if (style1) {
            btn2View.setVisibility(View.INVISIBLE);
            radioGroup.check(btn3.getId());
        } else {
            btn3View.setVisibility(View.INVISIBLE);
            radioGroup.check(btn2.getId());
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // btn1 returns to text editing: this popup closes first, then the edit popup
                // opens.
                if (checkedId == btn1.getId()) {//弹出文字编辑框
                    dismissPop();
                    showEditView(textLayerView);
                } else if (checkedId == btn2.getId()) {
                    btn2View.setVisibility(View.VISIBLE);
                    btn3View.setVisibility(View.INVISIBLE);
                } else if (checkedId == btn3.getId()) {
                    btn2View.setVisibility(View.INVISIBLE);
                    btn3View.setVisibility(View.VISIBLE);
                }
            }
        });
        fontListView = (ListView) styleView.findViewById(R.id.fontList);
        FontListViewAdapter fontListViewAdapter = new FontListViewAdapter(this, fonts);
        fontListView.setAdapter(fontListViewAdapter);

        // The row whose typeface equals the TextView's is highlighted; with no match the adapter
        // keeps its default row 0.
        Typeface tf = choosedView.getTypeface();
        if (tf != null)
            for (int i = 0; i < fonts.size(); i++) {
                if (tf.equals(fonts.get(i).typeface)) {
                    fontListViewAdapter.changeSelected(i);
                    break;
                }
            }

        // Shows a full-screen help image; a tap on it closes the window.
        View addFontBtn = styleView.findViewById(R.id.addFontBtn);
        addFontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                ImageView imageView = new ImageView(LayerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                final PopupWindow popupWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add_font_help));
                popupWindow.setContentView(imageView);
                popupWindow.setAnimationStyle(R.style.common_pop_button_anim);
                popupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.FILL, 0, 0);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        });

        LinearLayout colorLayout = (LinearLayout) styleView.findViewById(R.id.colorLayout);
        // One equal-weight swatch per entry in Constant.colors, in order, so a swatch's position
        // matches its array index for the touch mapping below.
        for (int i = 0; i < Constant.colors.length; i++) {
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Constant.colors[i])));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            imageView.setLayoutParams(lp);
            colorLayout.addView(imageView);
        }
        colorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                final RectF rect = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                final float x = motionEvent.getRawX();
                final float y = motionEvent.getRawY();

                boolean isInViewRect = rect.contains(x, y);
                if (isInViewRect) {
                    // Each swatch gets an equal share of the strip, and the 1-based slot is
                    // floor(offset / w) + 1. For example, 10 colours across 500 px give w = 50, and
                    // a touch at 120 px picks slot 3, which is colors[2]; the left edge picks
                    // slot 1. w comes from integer division.
                    float w = view.getWidth() / Constant.colors.length;
                    int i = (int) Math.floor((x - location[0]) / w) + 1;
                    // The bound check drops slots past the array, which occur at the right edge
                    // when integer division leaves a remainder: 505 px over 10 colours gives w =
                    // 50, and a touch at 504 px gives slot 11, which is ignored.
                    if (i <= Constant.colors.length) {
                        int color = Color.parseColor(Constant.colors[i - 1]);
                        ColorStateList colorStateList = ColorStateList.valueOf(color);
                        choosedView.setTextColor(colorStateList);
                    }
                }
                return true;
            }
        });

        RadioGroup alignGroup = (RadioGroup) styleView.findViewById(R.id.alignGroup);
        final Button alignLeft = (Button) styleView.findViewById(R.id.alignLeft);
        final Button alignCenter = (Button) styleView.findViewById(R.id.alignCenter);
        final Button alignRight = (Button) styleView.findViewById(R.id.alignRight);
        final ImageView alignLeftImage = (ImageView) styleView.findViewById(R.id.alignLeftImage);
        final ImageView alignCenterImage = (ImageView) styleView.findViewById(R.id.alignCenterImage);
        final ImageView alignRightImage = (ImageView) styleView.findViewById(R.id.alignRightImage);
        Log.d(TAG, "getGravity" + choosedView.getGravity());
        // The current gravity preselects its button and highlights its icon; a gravity matching no
        // case leaves the group unchecked.
        switch (choosedView.getGravity()) {
            case Gravity.START | Gravity.TOP:
                alignGroup.check(alignLeft.getId());
                alignLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_left_justified_selection));
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL:
                alignCenterImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_center_justified_selection));
                alignGroup.check(alignCenter.getId());
                break;
            case Gravity.END | Gravity.TOP:
                alignRightImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_right_justified_selection));
                alignGroup.check(alignRight.getId());
                break;
        }
        alignGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == alignLeft.getId()) {
                    // TextView adds top vertical gravity when only a horizontal one is given, so
                    // START and END read back as START | TOP and END | TOP, the values the switch
                    // above and recordTJTextLayer match.
                    choosedView.setGravity(Gravity.START);
                    alignLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_left_justified_selection));
                    alignCenterImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_center_justified));
                    alignRightImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_right_justified));
                } else if (checkedId == alignCenter.getId()) {
                    choosedView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    alignLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_left_justified));
                    alignCenterImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_center_justified_selection));
                    alignRightImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_right_justified));
                } else if (checkedId == alignRight.getId()) {
                    choosedView.setGravity(Gravity.END);
                    alignLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_left_justified));
                    alignCenterImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_center_justified));
                    alignRightImage.setImageDrawable(getResources().getDrawable(R.drawable.popup_text_layer_right_justified_selection));
                }
            }
        });
        int height = CommonUtil.dip2px(this, 250);
        // Not focusable, so touches outside reach the activity, where the mask shown at the start
        // closes this window through dismissPop.
        PopupWindow bottomWindow = new PopupWindow(styleView, ViewGroup.LayoutParams.MATCH_PARENT, height, false);
        bottomWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        bottomWindow.setAnimationStyle(R.style.common_pop_button_anim);
        bottomWindow.showAtLocation(((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
        // Closing commits the style changes to the layer's rendering and thumbnail.
        bottomWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTextLayer(textLayerView);
                stylePopupWindow = null;
            }
        });
        stylePopupWindow = bottomWindow;
    }

    /**
     * Lists the shared fonts, each row drawn in its own typeface; mSelect marks the highlighted
     * row, and tapping a row applies that typeface to the layer currently chosen in layerLayout.
     */
    class FontListViewAdapter extends BaseAdapter {

        List<TJTypeface> fonts;

        Context context;

        public FontListViewAdapter(Context context, List<TJTypeface> fonts) {
            this.context = context;
            this.fonts = fonts;
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(int i) {
            return fonts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Starts at 0, so the first font is highlighted until changeSelected picks another row.
         */
        private int mSelect;

        /**
         * Only a real change refreshes the list.
         */
        public void changeSelected(int position) {
            if (position != mSelect) {
                mSelect = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View itemView = LayoutInflater.from(context).inflate(R.layout.popup_text_layer_font_list_item, null);
            final TextView fontTextView = (TextView) itemView.findViewById(R.id.fontText);
            fontTextView.setTypeface(fonts.get(position).typeface);
            fontTextView.setClickable(false);
            fontTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontListViewAdapter.this.changeSelected(position);
                    TextLayerView textLayerView = (TextLayerView) layerLayout.getCurLayer();
                    // The layer's layout is adjusted for the new typeface before the TextView
                    // takes it.
                    textLayerView.ajustLPByTypeface(fonts.get(position).typeface);
                    textLayerView.getTextView().setTypeface(fonts.get(position).typeface);
                }
            });
            // The selected row is drawn in the accent colour, others in white.
            if (mSelect == position) {
                fontTextView.setTextColor(Color.parseColor("#2fcae1"));
            } else {
                fontTextView.setTextColor(Color.parseColor("#ffffff"));
            }
            return itemView;

        }
    }

    private void showAlphaPop() {
        // Clearing first hides the panels; the dismiss listener reselects curIndex without
        // scrolling to bring them back.
        dismissPop();
        final LayerView curLayerView = layerLayout.getCurLayer();
        final float oldAlphaValue = curLayerView.getTransparency();
        final View popupView = getLayoutInflater().inflate(R.layout.popup_alpha, null);
        final TextView alphaValue = (TextView) popupView.findViewById(R.id.alphaValue);
        alphaBar = (SeekBar) popupView.findViewById(R.id.alphaBar);
        // Transparency is 0–1 and the bar runs 0–255: 0.5 sets progress 127 and shows 50%.
        alphaBar.setProgress((int) (oldAlphaValue * 255));
        alphaValue.setText((int) (oldAlphaValue * 100) + "%");
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each move applies the 0–255 value to the layer at once, so the canvas previews
                // it live.
                curLayerView.setLayerAlpha(i);
                alphaValue.setText((int) (i / 255.0f * 100) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        PopupWindow buttomWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 104), true);
        buttomWindow.setAnimationStyle(R.style.common_pop_button_anim);
        buttomWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        buttomWindow.showAtLocation(((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
        buttomWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                alphaPopupWindow = null;
                choosePreLayer(curIndex, false);
            }
        });
        alphaPopupWindow = buttomWindow;
        View close = popupView.findViewById(R.id.closeAlphaBtn);
        View done = popupView.findViewById(R.id.doneAlphaBtn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close restores the value read when the popup opened; done keeps the live value.
                curLayerView.setTransparency(oldAlphaValue);
                alphaPopupWindow.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alphaPopupWindow.dismiss();
            }
        });
    }

    public void adminEdit(final TextLayerView textLayerView, final int type) {
        new AlertDialog
                .Builder(this)
                .setMessage("您的手机里没有'" + textLayerView.getNeedFontName() + "'字体，继续编辑字体会丢失哦~是否继续？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting drops the missing font: the layer is marked as having its
                        // font, rebuilt and resized from its text size, then the popup chosen by
                        // type opens (0 edit, 1 font panel, 2 style panel). Cancel leaves the
                        // layer untouched.
                        textLayerView.setExistFont(true);
                        textLayerView.updateView();
                        textLayerView.ajustLPByTextSize((int) textLayerView.getTextSize());
                        textLayerView.visTextView();
                        switch (type) {
                            case 0:
                                showEditView(textLayerView);
                                break;
                            case 1:
                                showStyleView(textLayerView, false);
                                break;
                            case 2:
                                showStyleView(textLayerView, true);
                                break;
                        }
                    }
                }).setNegativeButton("取消", null).show();

    }

    private void updatePhotoPreLayer(Bitmap bitmap) {
        // Both thumbnail updates target curIndex, so the edited layer must still be the selected
        // one.
        ImageView preLayerImageView = (ImageView) preLayerList.get(curIndex).findViewById(R.id.preLayerImageView);
        preLayerImageView.setImageBitmap(bitmap);
    }

    private void updateTextLayer(TextLayerView textLayerView) {
        // The layer image is rebuilt and repositioned from its text before the thumbnail takes the
        // fresh bitmap.
        textLayerView.updateImageView();
        textLayerView.locationAfterEdit();
        ImageView preLayerImageView = (ImageView) preLayerList.get(curIndex).findViewById(R.id.preLayerImageView);
        preLayerImageView.setImageBitmap(textLayerView.getTextBitmap());
    }

    private void choosePreLayer(int index, boolean needScroll) {
        // The old thumbnail is cleared while curIndex still names it, and only then is the new
        // index stored.
        cancelChooseOldLayer();
        curIndex = index;
        if (index != -1) {
            if (needScroll)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preLayerScrollView.smoothScrollTo((curIndex - 2) * (preLayerSize + preLayerMargin), 0);
                    }
                }, 100);
            LayerView layerView = layerLayout.getLayerViews().get(curIndex);
            Log.i(TAG, "choosePreLayer: " + layerView);
            // Photo layers get the photo tools and the fill-frame button; text layers get the text
            // tools without it.
            if (layerView instanceof PhotoLayerView) {
                photoLayerPop.setVisibility(View.VISIBLE);
                fullAlignBgBtn.setVisibility(View.VISIBLE);
            } else {
                textLayerPop.setVisibility(View.VISIBLE);
                fullAlignBgBtn.setVisibility(View.GONE);
            }
            preLayerList.get(curIndex).findViewById(R.id.choiceImageView).setVisibility(View.VISIBLE);
            ImageView tagImageView = (ImageView) preLayerList.get(curIndex).findViewById(R.id.tagImageView);
            tagImageView.setVisibility(View.VISIBLE);
            LayerView.Status status = layerView.getStatus();
            // A locked layer shows the lock tag and only the unlock button; an unlocked one shows
            // the normal tag and the edit panel.
            if (status == LayerView.Status.LOCK) {
                tagImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.layer_lock_icon));
                unLockBtn.setVisibility(View.VISIBLE);
            } else {
                tagImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.layer_normal_icon));
                popEditLayer.setVisibility(View.VISIBLE);
            }
            // Marks a layer selection and remembers it for recoverChoose; -1 clears the selection
            // kind instead.
            setChooseType(1);
            oldChooseIndex = index;
        } else {
            setChooseType(-1);
        }
    }

    private void cancelChooseOldLayer() {
        if (curIndex != -1) {
            preLayerList.get(curIndex).findViewById(R.id.choiceImageView).setVisibility(View.INVISIBLE);
            ImageView tagImageView = (ImageView) preLayerList.get(curIndex).findViewById(R.id.tagImageView);

            // A locked layer keeps its lock tag visible after deselection; others lose the tag.
            // curIndex must be a valid thumbnail index or -1.
            LayerView.Status status = layerLayout.getLayerViews().get(curIndex).getStatus();
            if (status == LayerView.Status.LOCK) {
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.layer_lock_icon)); //lock icon res
            } else {
                tagImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void addLayer(Bitmap layerBitmap, LayerView layerView, boolean needPop, boolean needAjustSize) {
        // Steps run in order: popups close, the activity becomes the layer's callback, the view
        // joins the canvas, its thumbnail is appended, and the new top layer is selected in the
        // strip and the canvas. The caller must append the matching TJBitmap first to keep the
        // lists aligned.
        dismissPop();
        prepareLayerView(layerView);//set current call back
        addInLayerLayout(layerBitmap, layerView, needAjustSize);
        addLayerPre(layerBitmap, layerView);
        choosePreLayer(preLayerList.size() - 1, true);
        layerLayout.chooseLayer(preLayerList.size() - 1);
    }

    private void addInLayerLayout(Bitmap layerBitmap, LayerView layerView, boolean needAjustSize) {
        Point size = getLayerViewSize(layerBitmap);
        // Without adjustment the view keeps whatever layout params the caller gave it, as copies
        // and XML restores do.
        if (needAjustSize)
            ajustLayerSize(layerView, size.x, size.y);
        // The width-to-height ratio comes from the computed size even when the view is not
        // resized, e.g. 500 by 250 gives 2.0.
        layerView.setWRH((size.x * 1.0f) / size.y);
        layerView.setoPoint(oPoint);
        layerView.setLayerLayoutW(layerLayoutWidth);
        layerView.setLayerLayoutH(layerLayoutHeight);
        layerLayout.addLayer(layerView);
    }

    private void addLayerPre(Bitmap layerBitmap, LayerView layerView) {
        final RelativeLayout preLayer = (RelativeLayout) getLayoutInflater().inflate(R.layout.pre_layer_item, null);
        ImageView preLayerImageView = (ImageView) preLayer.findViewById(R.id.preLayerImageView);
        preLayer.setBackgroundResource(R.mipmap.layer_pre_icon_bg);
        preLayerImageView.setImageBitmap(layerBitmap);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(preLayerSize, preLayerSize);
        lp.setMargins(0, 0, preLayerMargin, 0);
        preLayer.setLayoutParams(lp);
        preLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time, so it stays right after reorders and
                // deletions.
                int index = preLayerList.indexOf(preLayer);
                if (index != curIndex) {
                    layerLayout.chooseLayer(index);
                } else {
                    // Tapping the already selected, unlocked layer opens the opacity popup; a
                    // locked layer ignores the tap.
                    if (layerLayout.getCurLayer() != null) {
                        if (layerLayout.getCurLayer().getStatus() != LayerView.Status.LOCK) {
                            showAlphaPop();
                        }
                    }
                }
            }
        });
        // Appending at child size + 1 keeps thumbnail i at child i + 1, after the leading child.
        preLayerLayout.addView(preLayer, preLayerList.size() + 1);
        preLayerList.add(preLayer);
        preLayerLayoutWidthChanged();
    }

    private LayerView newPhotoLayerView(Bitmap layerBitmap) {
        PhotoLayerView layerView = new PhotoLayerView(this);
        layerView.setImageBitmap(layerBitmap);
        return layerView;
    }

    private TextLayerView newTextLayerView() {
        TextLayerView layerView = newTextLayerView(null);
        return layerView;
    }

    private TextLayerView newTextLayerView(TextView textView) {
        TextLayerView layerView;
        // A given TextView builds the layer from existing text, as copies and XML restores do;
        // null makes a default text layer.
        if (textView != null) {
            layerView = new TextLayerView(this, textView);
        } else {
            layerView = new TextLayerView(this);
        }
        return layerView;
    }

    private Point getLayerViewSize(Bitmap layerBitmap) {
        float photoWidth = layerBitmap.getWidth();
        float photoHeight = layerBitmap.getHeight();
        int layerViewWidth, layerViewHeight;
        // Photos smaller than half the frame on both sides keep their pixel size: in a 1000 by 800
        // frame, 400 by 300 stays as is.
        if ((photoWidth < layerLayoutWidth / 2) & (photoHeight < layerLayoutHeight / 2)) {
            layerViewWidth = (int) photoWidth;
            layerViewHeight = (int) photoHeight;
        } else {
            // Larger ones fit within half the frame by aspect: 3000 by 1500 (ratio 2 > 1.25)
            // becomes width 500, height 250.
            if ((photoWidth / photoHeight) >
                    (layerLayoutWidth * 1.0f / layerLayoutHeight)) {
                layerViewWidth = layerLayoutWidth / 2;
                layerViewHeight = (int) (layerViewWidth / (photoWidth / photoHeight));
            } else {
                layerViewHeight = layerLayoutHeight / 2;
                layerViewWidth = (int) (layerViewHeight * (photoWidth / photoHeight));
            }
        }
        Point point = new Point(layerViewWidth, layerViewHeight);
        return point;
    }

    private void ajustLayerSize(LayerView layerView, int layerViewWidth, int layerViewHeight) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layerViewWidth, layerViewHeight);
        layerView.setLayerLayoutParams(lp);
    }

    private boolean dismissPop(boolean... pop) {
        // Returns true only when a popup window was closed; the mask is hidden in every case.
        popMask.setVisibility(View.INVISIBLE);
        boolean existPopWindow = false;
        // While any popup reference is set, only those windows are closed and the fixed panels
        // stay, so one call steps back one level.
        if ((editPopupWindow != null) | (stylePopupWindow != null) | (alphaPopupWindow != null)) {
            if (editPopupWindow != null && editPopupWindow.isShowing()) {
                editPopupWindow.dismiss();
                editPopupWindow = null;
                existPopWindow = true;
            }
            if (stylePopupWindow != null && stylePopupWindow.isShowing()) {
                stylePopupWindow.dismiss();
                stylePopupWindow = null;
                existPopWindow = true;
            }
            if (alphaPopupWindow != null && alphaPopupWindow.isShowing()) {
                alphaPopupWindow.dismiss();
                alphaPopupWindow = null;
                existPopWindow = true;
            }
            return existPopWindow;
        } else if (!((pop.length > 0) | ((popEditLayer == null) | ((popEditBg == null)) | (existPopWindow)))) {

            if (popEditLayer.getVisibility() == View.VISIBLE) {
                popEditLayer.setVisibility(View.INVISIBLE);
                existPopWindow = false;
            }
            if (popEditBg.getVisibility() == View.VISIBLE) {
                popEditBg.setVisibility(View.INVISIBLE);
                existPopWindow = false;
            }
            photoLayerPop.setVisibility(View.INVISIBLE);
            textLayerPop.setVisibility(View.INVISIBLE);
            unLockBtn.setVisibility(View.INVISIBLE);
            return existPopWindow;
        }
        return existPopWindow;
    }

    private void initLayerLayout() {
        float availableWidth = CommonUtil.getWindowWidth(this);
        // Usable area is the window minus 97 dp of bars: a 1080 by 1920 window at density 3 leaves
        // 1080 by 1629.
        float availableHeight = CommonUtil.getWindowHeight(this) - CommonUtil.dip2px(this, 97);
        float photoWidth = bgPhoto.getWidth();
        float photoHeight = bgPhoto.getHeight();
        // The frame fits the background's aspect into that area: a 4000 by 3000 photo (ratio 1.33
        // > 0.66) gets width 1080 and height 810.
        if ((photoWidth / photoHeight) >
                (availableWidth / availableHeight)) {
            layerLayoutWidth = (int) availableWidth;
            layerLayoutHeight = (int) (layerLayoutWidth / (photoWidth / photoHeight));
        } else {
            layerLayoutHeight = (int) availableHeight;
            layerLayoutWidth = (int) (layerLayoutHeight * (photoWidth / photoHeight));
        }
        layerLayout = (LayerLayout) findViewById(R.id.layerLayout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layerLayoutWidth, layerLayoutHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The frame size is applied to the container around the layer layout, centred in its
        // parent.
        View myVScrollView = findViewById(R.id.myVScrollView);
        myVScrollView.setLayoutParams(lp);

        // Canvas selection changes flow back here: choosing a layer syncs the strip and panels,
        // choosing the background shows its panel, and onPreStatus hides the panels.
        layerLayout.setOnLayerChangeListener(new LayerLayout.OnLayerChangeListener() {
            @Override
            public void chooseLayer(int index) {
                dismissPop();
                choosePreLayer(index, true);
            }

            @Override
            public void onChoosePreBg() {
                choosePreBg();
            }

            @Override
            public void onPreStatus() {
                preStatus();
            }
        });
        // The frame centre, (540, 405) for the 1080 by 810 example, becomes the origin handed to
        // layers.
        oPoint.x = layerLayoutWidth / 2;
        oPoint.y = layerLayoutHeight / 2;
        layerLayout.setLayerLayoutWidth(layerLayoutWidth);
        layerLayout.setLayerLayoutHeight(layerLayoutHeight);
    }

    private void resetLayerlayoutSize() {
        // Same fit as initLayerLayout for a background whose size changed; each layer then gets
        // the new centre and is moved to its existing offset from it.
        float availableWidth = CommonUtil.getWindowWidth(this);
        float availableHeight = CommonUtil.getWindowHeight(this) - CommonUtil.dip2px(this, 97);
        float photoWidth = bgPhoto.getWidth();
        float photoHeight = bgPhoto.getHeight();
        if ((photoWidth / photoHeight) >
                (availableWidth / availableHeight)) {
            layerLayoutWidth = (int) availableWidth;
            layerLayoutHeight = (int) (layerLayoutWidth / (photoWidth / photoHeight));
        } else {
            layerLayoutHeight = (int) availableHeight;
            layerLayoutWidth = (int) (layerLayoutHeight * (photoWidth / photoHeight));
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layerLayoutWidth, layerLayoutHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        View myVScrollView = findViewById(R.id.myVScrollView);
        myVScrollView.setLayoutParams(lp);
        oPoint.x = layerLayoutWidth / 2;
        oPoint.y = layerLayoutHeight / 2;
        for (LayerView layerView : layerLayout.getLayerViews()) {
            layerView.setoPoint(oPoint);
            layerView.offsetTo(layerView.getOffsetPoint());
        }
        layerLayout.setLayerLayoutWidth(layerLayoutWidth);
        layerLayout.setLayerLayoutHeight(layerLayoutHeight);
    }

    @Override
    public void onBackPressed() {
        // Back passes a flag, so it only closes open popup windows; with none open the activity
        // finishes without hiding the panels.
        if (!dismissPop(true))
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving layers and background as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Album picks add one photo layer per returned Info.
                case 100: {//add
                    addLayersAfterAlbum(data);
                }
                break;
                // Layer tools reply here, as does the change flow through 500: the returned Info
                // replaces the record at curIndex, and its scaled display bitmap replaces the
                // canvas image and thumbnail, so curIndex must still name the layer that was sent.
                case 200: {//crop mat change
                    TJBitmap tjBitmapLayer = tjBitmapList.get(curIndex);
                    tjBitmapLayer.updateInfo((Info) data.getParcelableExtra("info"));
                    Bitmap newBitmap = tjBitmapLayer.getScaleShowBitmap();
                    layerLayout.updateBitmap(newBitmap);
                    updatePhotoPreLayer(newBitmap);
                }
                break;
                // The picked image is cropped as a background at the current background's
                // width-to-height ratio, and the crop replies under 400.
                case 300: {
                    Intent intent = new Intent(LayerActivity.this, CropActivity.class);
                    Info info = data.getParcelableExtra("info");
                    TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), info);
                    tjBitmap.change2Couple();
                    intent.putExtra("info", info);
                    intent.putExtra("bg", true);
                    intent.putExtra("rate", bgPhoto.getWidth() * 1.0f / bgPhoto.getHeight());
                    startActivityForResult(intent, 400);
                }
                break;
                // Background edits replace the record when an Info comes back, then the shown
                // image and orPhoto both become its display bitmap and the background returns to
                // plain photo mode.
                case 400: {//bg edit result
                    Info bgInfo = data.getParcelableExtra("info");
                    if (bgInfo != null) {
                        tjBitmap = new TJBitmap(getApplicationContext(), bgInfo);
                    }
                    Bitmap bitmap = tjBitmap.getShowBitmap();
                    bgPhoto = bitmap;
                    orPhoto = bitmap;
                    bgNull = false;
                    bgType = 0;
                    changeBG();
                }
                break;
                // Changing a layer's photo: the pick is cropped to the layer's on-screen ratio and
                // given the old record's mask name, then replies under 200 to replace the layer.
                case 500: { //change for layer
                    Intent intent = new Intent(LayerActivity.this, CropActivity.class);
                    Info info = data.getParcelableExtra("info");
                    TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), info);
                    tjBitmap.change2Couple();
                    intent.putExtra("info", info);
                    intent.putExtra("change", true);
                    // The crop ratio is width over height of the selected layer, e.g. 300 by 150
                    // gives 2.0.
                    intent.putExtra("rate", layerLayout.getCurLayer().getLayerWidth() * 1.0f / layerLayout.getCurLayer().getLayerHeight());
                    tjBitmapList.get(curIndex).change2Couple();
                    intent.putExtra("changeMaskName", tjBitmapList.get(curIndex).getMaskName());
                    startActivityForResult(intent, 200);
                }
                break;
                // Changing the background photo works the same way, with the background's ratio
                // and mask name, replying under 400.
                case 600: {
                    Intent intent = new Intent(LayerActivity.this, CropActivity.class);
                    Info info = data.getParcelableExtra("info");
                    TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), info);
                    tjBitmap.change2Couple();
                    intent.putExtra("info", info);
                    intent.putExtra("change", true);
                    intent.putExtra("rate", bgPhoto.getWidth() * 1.0f / bgPhoto.getHeight());
                    this.tjBitmap.change2Couple();
                    intent.putExtra("changeMaskName", this.tjBitmap.getMaskName());
                    startActivityForResult(intent, 400);
                }
                break;
                // Background crops reply here; besides the swap, the frame is refitted since the
                // crop can change the aspect ratio.
                case 700: {//crop
                    Info bgInfo = data.getParcelableExtra("info");
                    if (bgInfo != null) {
                        tjBitmap = new TJBitmap(getApplicationContext(), bgInfo);
                    }
                    Bitmap bitmap = tjBitmap.getShowBitmap();
                    bgPhoto = bitmap;
                    orPhoto = bitmap;
                    bgNull = false;
                    bgType = 0;
                    changeBG();
                    resetLayerlayoutSize();
                }
            }
        }
    }

    private void addLayersAfterAlbum(Intent data) {
        // Each returned Info becomes a record and a photo layer in list order, so the last one
        // ends on top and selected.
        List<Info> infoList = data.getParcelableArrayListExtra("infos");
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), infoList.get(i));
                Bitmap bitmap = tjBitmap.getShowBitmap();
                // An image that can't be loaded sets miss and stops; layers already added stay.
                if (bitmap == null) {
                    miss = true;
                    return;
                }
                tjBitmapList.add(tjBitmap);
                LayerView layerView = newPhotoLayerView(bitmap);
                addLayer(bitmap, layerView, false, true);
            }
        }
    }

    private void addLayersByXml(ArrayList<Map<String, String>> xml) {
        // Saved geometry is rescaled by the frame-width ratio: saved width 720 in a 1080 frame
        // gives scale 1.5, so a 200 px layer becomes 300 px and a centre of 40 becomes 60.
        float scale = 1.0f * layerLayoutWidth / Float.parseFloat(xml.get(0).get("width"));
        for (int i = 1; i < xml.size(); i++) {
            Map<String, String> layer = xml.get(i);

            TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), new Info(layer.get("title"), Integer.parseInt(layer.get("imageType"))));
            tjBitmapList.add(tjBitmap);
            Bitmap bitmap;
            int width = (int) (Float.parseFloat(layer.get("width")) * scale);
            int height = (int) (Float.parseFloat(layer.get("height")) * scale);
            int centerX = (int) (Float.parseFloat(layer.get("centerX")) * scale);
            int centerY = (int) (Float.parseFloat(layer.get("centerY")) * scale);
            // Radians from recordTJImageLayer and recordTJTextLayer go back to degrees: 1.5708
            // becomes about 90.
            float angle = (float) (Float.parseFloat(layer.get("angle")) / Math.PI * 180);
            float transparency = Float.parseFloat(layer.get("transparency"));
            // Any flip value other than 0 restores a mirrored layer.
            boolean isInvert = Integer.parseInt(layer.get("flip")) == 0 ? false : true;

            LayerView layerView;
            // Any node other than TJImageLayer is rebuilt as text.
            if (!"TJImageLayer".equals(layer.get("nodeName"))) {
                String text = layer.get("nodeValue");
                String fontName = layer.get("fontName");
                int fontSize = (int) (Float.parseFloat(layer.get("fontSize")) * scale);
                String fontColor = layer.get("fontColor");
                String fontAlign = layer.get("fontAlign");

                TextView textView = new TextView(this);

                textView.setText(text);


                int tfId = 0;
                // tfId ends at -1 only when no font name matches, because a match breaks out
                // before the next mismatch resets it.
                for (int k = 0; k < fonts.size(); k++) {
                    if (fontName.equals(fonts.get(k).name)) {
                        tfId = k;
                        break;
                    } else {
                        tfId = -1;
                    }
                }

                // An unknown font falls back to the first typeface; the layer is flagged below so
                // editing asks first.
                if (tfId != -1) {
                    textView.setTypeface(fonts.get(tfId).typeface);
                } else {
                    textView.setTypeface(fonts.get(0).typeface);
                }

                // The saved pixel font size is scaled like the geometry and set in pixel units.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                textView.setTextColor(Color.parseColor(fontColor));
                // Codes 0 and 2 set only horizontal gravity, which TextView completes with top;
                // other values leave the default gravity.
                switch (fontAlign) {
                    case "0":
                        textView.setGravity(Gravity.START);
                        break;
                    case "1":
                        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        break;
                    case "2":
                        textView.setGravity(Gravity.END);
                        break;
                }
                // Text layers show their saved bitmap rather than a new rendering.
                bitmap = tjBitmap.getScaleShowBitmap();
                if (bitmap == null) {
                    miss = true;
                    return;
                }
                layerView = newTextLayerView(textView);
                // A missing font is recorded with its name so adminEdit can show it and ask before
                // replacing it.
                if (tfId == -1) {
                    ((TextLayerView) layerView).setExistFont(false);
                    ((TextLayerView) layerView).setNeedFontName(fontName);
                }
                layerView.setImageBitmap(bitmap);
            } else {
                bitmap = tjBitmap.getShowBitmap();
                if (bitmap == null) {
                    miss = true;
                    return;
                }
                layerView = newPhotoLayerView(bitmap);
            }
            // A missing lock key is treated as unlocked.
            if (layer.get("lock") != null && layer.get("lock").equals("1")) {
                layerView.setStatus(LayerView.Status.LOCK);
            }
            // Geometry is applied after addLayer has placed the view with the frame size and
            // oPoint; needAjustSize is false so the saved size set next is not overridden.
            addLayer(bitmap, layerView, false, false);
            layerView.setLayerLayoutParams(new RelativeLayout.LayoutParams(width, height));
            layerView.setOffsetPoint(new Point(centerX, centerY));
            layerView.setRotation(angle);
            layerView.setTransparency(transparency);
            layerView.setInvert(isInvert);
        }
    }

    @Override
    protected void onDestroy() {
        // Each layer record is deleted on exit; the background record is not in this list.
        for (TJBitmap tjBitmap : tjBitmapList) {
            tjBitmap.delete();
        }
        super.onDestroy();
    }

    private void choosePreBg() {
        // Deselects the layer thumbnail, shows the background panel if it is hidden (clearing the
        // other panels first), and resets curIndex and oldChooseIndex to -1.
        cancelChooseOldLayer();
        if (popEditBg.getVisibility() == View.INVISIBLE) {
            dismissPop();
            popEditBg.setVisibility(View.VISIBLE);
        }
        setChooseType(0);
        oldChooseIndex = -1;
        curIndex = -1;
    }

    private void delLayer(int index) {
        // Removes the layer from the canvas, the strip and the record list, deleting its record,
        // then updates the add buttons; the caller adjusts curIndex.
        layerLayout.delLayer(index);
        preLayerLayout.removeView(preLayerList.get(index));
        preLayerList.remove(index);
        TJBitmap tjBitmap = tjBitmapList.get(index);
        tjBitmap.delete();
        tjBitmapList.remove(index);
        preLayerLayoutWidthChanged();
    }

    private void recoverChoose() {
        // Restores the last selection: the background for -1, otherwise the layer through the
        // canvas.
        recover = false;
        if (oldChooseIndex == -1) {
            choosePreBg();
        } else {
            layerLayout.chooseLayer(oldChooseIndex);
        }
    }

    private void setChooseType(int type) {
        // The canvas and this activity share the selection kind; the background-choice marker and
        // lock button follow it.
        layerLayout.setChooseType(type);
        chooseType = type;
        View bgchoiceImageView = findViewById(R.id.bgchoiceImageView);
        switch (type) {
            // With nothing selected, only the marker and lock button change; the bottom bar and
            // mask keep their state.
            case -1:
                bgchoiceImageView.setVisibility(View.GONE);
                lockBtn.setVisibility(View.VISIBLE);
                break;
            // The background reuses the photo tool row, which is why the photo buttons branch on
            // chooseType 0; it has no lock button.
            case 0:
                bottom2Layout.setVisibility(View.VISIBLE);
                popMask.setVisibility(View.INVISIBLE);
                bgchoiceImageView.setVisibility(View.VISIBLE);
                photoLayerPop.setVisibility(View.VISIBLE);
                lockBtn.setVisibility(View.GONE);
                break;
            default:
                bottom2Layout.setVisibility(View.VISIBLE);
                popMask.setVisibility(View.INVISIBLE);
                bgchoiceImageView.setVisibility(View.GONE);
                lockBtn.setVisibility(View.VISIBLE);
        }
    }


    private void bgChange() {
        Intent intent = new Intent(LayerActivity.this, AddSingleActivity.class);
        // The pick continues through request 600 into a crop and back under 400.
        startActivityForResult(intent, 600);
    }

    private void bgCrop() {
        Intent intent = new Intent(LayerActivity.this, CropActivity.class);
        // Crops of the background reply under 700, which also refits the frame.
        startTJActivityForResultFromLayer(intent, 700, tjBitmap);
    }

    private void bgMat() {
        Intent intent = new Intent(LayerActivity.this, MatActivity.class);
        // Converts the record to the paired form when needed before opening MatActivity; the
        // result returns under 400.
        if (tjBitmap.getInfo().getType() != 2) {
            tjBitmap.change2Couple();
        }
        startTJActivityForResultFromLayer(intent, 400, tjBitmap);
    }

    private void bgNewFilter() {
        Intent intent = new Intent(LayerActivity.this, SpecialActivity.class);
        // Background filters reply under 400 like the other background tools.
        startTJActivityForResultFromLayer(intent, 400, tjBitmap);
    }


    private void bgFilter() {
        Intent intent = new Intent(LayerActivity.this, FilterActivity.class);
        startTJActivityForResultFromLayer(intent, 400, tjBitmap);
    }
    private void bgPerspective() {
        Intent intent = new Intent(LayerActivity.this, PerspectiveActivity.class);
        startTJActivityForResultFromLayer(intent, 400, tjBitmap);
    }

    private void bgCopy() {
        // Under the mosaic, the copy takes the background's photo record; otherwise the shown
        // bitmap becomes a new type 0 layer.
        if (bgNull) {
            Bitmap copyBitmap = tjBitmap.getShowBitmap();
            tjBitmapList.add(tjBitmap.copyTJBitmap());
            LayerView layerView = newPhotoLayerView(copyBitmap);
            addLayer(copyBitmap, layerView, true, true);
        } else {
            tjBitmapList.add(new TJBitmap(getApplicationContext(), bgPhoto, 0));
            LayerView layerView = newPhotoLayerView(bgPhoto);
            addLayer(bgPhoto, layerView, true, true);
        }
    }

    private void bgInvert() {
        // Mirroring is only the view's scale; the bitmap is unchanged, and the flag tells
        // compositing and saving to mirror.
        if (bgInvert) {
            bgImageView.setScaleX(1.0f);
            bgInvert = false;
        } else {
            bgImageView.setScaleX(-1.0f);
            bgInvert = true;
        }
    }

    private void bgCollect() {
        userId = Constants.userID;
        // Collecting needs a logged-in user; otherwise it sends the background's Info to
        // CollectMTActivity.
        if (userId == null | "".equals(userId)) {
            startActivity(new Intent(LayerActivity.this, LoginActivity.class));
        } else {
            Intent intent = new Intent(LayerActivity.this, CollectMTActivity.class);
            intent.putExtra("userId", userId);
            ArrayList<Info> infos = new ArrayList<Info>();
            infos.add(tjBitmap.getInfo());
            intent.putParcelableArrayListExtra("infos", infos);
            startActivity(intent);
        }
    }

    private void fullAlignBg() {
        PhotoLayerView layerView = (PhotoLayerView) layerLayout.getCurLayer();
        // Rotation is cleared before fitting.
        layerView.setRotation(0f);
        ViewGroup.LayoutParams lp = layerView.getLayerLayoutParams();
        int layerWidth = lp.width;
        int layerHeight = lp.height;
        // The layer's aspect fits inside the frame: a 300 by 300 layer in a 1000 by 800 frame
        // (ratio 1 < 1.25) becomes 800 by 800.
        if ((layerWidth * 1.0f / layerHeight) > (layerLayoutWidth * 1.0f / layerLayoutHeight)) {
            lp.width = layerLayoutWidth;
            lp.height = (int) (layerLayoutWidth / (layerWidth * 1.0f / layerHeight));
        } else {
            lp.height = layerLayoutHeight;
            lp.width = (int) (layerLayoutHeight * (layerWidth * 1.0f / layerHeight));
        }
        //enlarge slightly beyond the layout bounds
        int t = CommonUtil.dip2px(this, 4);
        lp.width += t;
        lp.height += t;
        layerView.setLayerLayoutParams(lp);
        // 4 dp more on each dimension, 8 px at density 2, gives 808 by 808; the offset point is
        // then zeroed.
        layerView.setOffsetPoint(new Point(0, 0));
    }


    private void text2Img() {
        new AlertDialog
                .Builder(LayerActivity.this)
                .setMessage("是否将文字转化为图片？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text layer's rendering, size, offset, rotation, transparency and
                        // flip are read before it is removed, to rebuild it as a photo.
                        TextLayerView textLayerView = (TextLayerView) layerLayout.getCurLayer();
                        Bitmap textBitmap = textLayerView.getTextBitmap();
                        int width = textLayerView.getLayerWidth();
                        int height = textLayerView.getLayerHeight();
                        Point offsetPoint = textLayerView.getOffsetPoint();
                        float angle = textLayerView.getRotation();
                        float transparency = textLayerView.getTransparency();
                        boolean isInvert = textLayerView.isInvert();
                        // curIndex is copied because addLayer, inside
                        // addPhotoLayerWithIndexAndPara, moves the selection to the new top layer.
                        int operIndex = curIndex;
                        layerLayout.delLayer(operIndex);
                        preLayerLayout.removeView(preLayerList.get(operIndex));
                        preLayerList.remove(operIndex);
                        TJBitmap tjBitmap = tjBitmapList.get(operIndex);
                        tjBitmap.delete();
                        tjBitmapList.remove(operIndex);
                        // The photo layer takes the text layer's place in the stack with its
                        // geometry.
                        addPhotoLayerWithIndexAndPara(textBitmap, width, height, offsetPoint, angle, transparency, isInvert, operIndex);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void addPhotoLayerWithIndexAndPara(Bitmap photoBitmap, int width, int height, Point offsetPoint, float angle, float transparency, boolean isInvert, int index) {
        LayerView photoLayerView = newPhotoLayerView(photoBitmap);
        // addLayer places the new layer on top and selects it, so curIndex is its top index.
        addLayer(photoBitmap, photoLayerView, true, true);
        TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), photoBitmap, 1);
        // The record is inserted straight at index, while the view and thumbnail are moved down
        // from the top below.
        tjBitmapList.add(index, tjBitmap);

        // The thumbnail moves from child curIndex + 1 to child index + 1: with three layers
        // already and index 1, it moves from child 4 to child 2.
        preLayerLayout.removeView(preLayerList.get(curIndex));
        preLayerLayout.addView(preLayerList.get(curIndex), index + 1);
        preLayerList.add(index, preLayerList.remove(curIndex));

        // The canvas moves its selected layer to index, then the selection follows.
        layerLayout.moveLayerTo(index);
        choosePreLayer(index, true);
        curIndex = index;

        // Geometry is set after addLayer, replacing the size it chose.
        photoLayerView.setLayerLayoutParams(new RelativeLayout.LayoutParams(width, height));
        photoLayerView.setOffsetPoint(offsetPoint);
        photoLayerView.setRotation(angle);
        photoLayerView.setTransparency(transparency);
        photoLayerView.setInvert(isInvert);
    }

    private void blendDown() {
        LayerView curLayerView = layerLayout.getCurLayer();
        if (curIndex > 0) {
            LayerView downLayerView = layerLayout.getLayerViews().get(curIndex - 1);
            // blendTowLayer returns the merged image and leaves its bounds in the static
            // LayerUtil.blendRect, which is read immediately after the call that fills it.
            Bitmap blendBitmap = LayerUtil.blendTowLayer(downLayerView, curLayerView);
            Rect blendRect = LayerUtil.blendRect;

            int index = curIndex - 1;
            // Deleting the same index twice removes both layers: with curIndex 3, layer 2 goes
            // first, the selected layer slides down to 2, and goes next.
            delLayer(index);
            delLayer(index);
            // curIndex is set to -1 so the selection change inside addLayer doesn't look up a
            // thumbnail at a stale index.
            curIndex = -1;
            addPhotoLayerWithIndexAndPara(blendBitmap, blendRect.width(), blendRect.height(), new Point(blendRect.centerX(), blendRect.centerY()), 0, 1, false, index);
        } else if (curIndex == 0) {
            // The bottom layer merges into the background: it leaves the stack first, and
            // curLayerView, captured earlier, still supplies its geometry.
            delLayer(0);
            curIndex = -1;
            // Uses the same mapping as getResultBitmapByLayerIndex, blending onto the shown
            // bgPhoto, or onto orPhoto under the mosaic, which stands for no background. Both
            // bgPhoto and orPhoto then become the merged image.
            float bgScale = bgPhoto.getWidth() * 1.0f / layerLayoutWidth;
            int viewWidth = curLayerView.getLayerWidth();
            int bitmapWidth = curLayerView.getBitmap().getWidth();
            float scale = viewWidth * bgScale * 1.0f / bitmapWidth;
            Point translate = new Point((int) (curLayerView.getOffsetPoint().x * bgScale), (int) (curLayerView.getOffsetPoint().y * bgScale));
            Bitmap back = bgNull ? orPhoto : bgPhoto;
            Bitmap newBgBitmap;
            if (bgInvert) {
                newBgBitmap = CommonUtil.blendTowBitmapBgInvert(back, curLayerView.getBitmap(), curLayerView.getRotation(), scale, translate, curLayerView.getLayerAlpha(), curLayerView.isInvert());
            } else {
                newBgBitmap = CommonUtil.blendTowBitmap(back, curLayerView.getBitmap(), curLayerView.getRotation(), scale, translate, curLayerView.getLayerAlpha(), curLayerView.isInvert());
            }
            bgPhoto = newBgBitmap;
            orPhoto = newBgBitmap;
            tjBitmap.updateBitmap(orPhoto);
            bgNull = false;
            bgType = 0;
            changeBG();
        }
    }

    private void preLayerLayoutWidthChanged() {
        // Estimated strip width is count × slot + 114 dp: at density 2, 8 layers give 8 × 108 +
        // 228 = 1092 px, which exceeds a 1080 px window, so the alternate add button replaces the
        // first.
        int w = (tjBitmapList.size()) * (preLayerMargin + preLayerSize) + CommonUtil.dip2px(this, 114);
        if (w > windowWidth - getResources().getDimension(R.dimen.layer_scroll_margin_left)) {

            addLayerBtn.setVisibility(View.INVISIBLE);
            addLayerBtn2.setVisibility(View.VISIBLE);

        } else {
            addLayerBtn.setVisibility(View.VISIBLE);
            addLayerBtn2.setVisibility(View.GONE);
        }
    }

    private void preStatus() {
        // Hides every panel and the bottom bar when the canvas signals this state.
        dismissPop();
        bottom2Layout.setVisibility(View.INVISIBLE);
    }

    private void prepareLayerView(LayerView layerView) {
        // Each layer view reports flip and delete taps back to this activity through
        // ILayerCallback.
        layerView.setLayerCallback(this);
    }

    private void invertBtnClick() {
        layerLayout.leftRightInvertLayer();
    }

    private void delBtnClick() {
        dismissPop();
        // After deletion the top remaining layer is selected through the canvas; with none left
        // curIndex is -1.
        delLayer(curIndex);
        if (preLayerList.size() > 0) {
            curIndex = preLayerList.size() - 1;
            layerLayout.chooseLayer(curIndex);
        } else {
            curIndex = -1;
        }
    }

    /**
     * Callbacks from a layer view run the same handlers as the activity's own flip and delete
     * actions.
     */
    @Override
    public void onInvertBtnClick() {
        invertBtnClick();
    }

    @Override
    public void onDelBtnClick() {
        delBtnClick();
    }

    private void changeLayerScrollVisible() {
        // Hiding the strip also hides the top bar and shows the third add button; the arrow turns
        // 180° to show the state.
        if (preLayerView.getVisibility() == View.VISIBLE) {
            preLayerView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            addLayerBtn3.setVisibility(View.VISIBLE);
            layerScrollConcrolImageView.setRotation(180);
        } else {
            preLayerView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            addLayerBtn3.setVisibility(View.GONE);
            layerScrollConcrolImageView.setRotation(0);
        }
    }

}

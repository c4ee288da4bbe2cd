/*
 * Supplies one square grid cell per MyMT item, showing the local image file named by the item.
 * getView builds a new SquareLayout holding an image view and a hidden choice overlay on every
 * call, without reusing convertView. It loads the picture asynchronously through the ImageLoader
 * singleton from a file path built with TempUtil.
 */
package com.garvenor.tjminepage.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tjminepage.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welrodor.xalbum.utils.ImageLoaderUtil;
import com.welrodor.xalbum.view.SquareLayout;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.List;

public class MyMTGridViewAdapter extends BaseAdapter {
    String TAG = "MyMTGridViewAdapter";
    Context context;
    List<MyMT> myMTs;

    public MyMTGridViewAdapter(Context context, List<MyMT> myMTs) {
        this.context = context;
        this.myMTs = myMTs;
    }

    @Override
    public int getCount() {
        return this.myMTs.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the item's file name, not the MyMT itself; getView builds the image path from
        // this string.
        return myMTs.get(position).getFileName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh cell is built every time, so no state carries over from a previously shown item.
        SquareLayout squareLayout = new SquareLayout(context);
        ImageView imageView = new ImageView(context);
        squareLayout.addView(imageView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage("file://" + TempUtil.getToolDir(context) + TempUtil.encryptName(getItem(position)),
                new ImageViewAware(imageView), ImageLoaderUtil.getOptions(), ImageLoaderUtil.getGridDefaultImageSize(), null, null);
        //选择图标
        ImageView choiceView = new ImageView(context);
        ViewGroup.LayoutParams choiceViewlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        choiceView.setLayoutParams(choiceViewlp);
        squareLayout.addView(choiceView);
        choiceView.setImageResource(R.drawable.album_choice_icon);
        choiceView.setVisibility(View.INVISIBLE);
        // The overlay's id is set to the item position and it starts invisible; nothing in this
        // adapter makes it visible.
        choiceView.setId(position);
        return squareLayout;
    }
}

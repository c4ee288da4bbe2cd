/*
 * Feeds a grid with one cell per entry of the caller's path list. getCount and getItem read that
 * list as given. getView builds a new square layout around a centre-cropped ImageView and asks the
 * image loader to fill it from the local file.
 */
package com.welrodor.xalbum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welrodor.xalbum.view.SquareLayout;
import com.welrodor.xcommon.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Grid of the device's pictures: one square, centre-cropped thumbnail per file path.
 */
public class AddMoreGridViewAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor keeps the caller's list itself, so later changes to that list reach getCount
     * and getView directly.
     */
    List<String> paths;

    public AddMoreGridViewAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call builds a fresh square and ImageView, so no
        // earlier cell's image carries over.
        SquareLayout squareLayout = new SquareLayout(context);
        ImageView imageView = new ImageView(context);
        squareLayout.addView(imageView);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("file://" + getItem(position), new ImageViewAware(imageView), ImageLoaderUtil.getOptions(), ImageLoaderUtil.getGridDefaultImageSize(), null, null);
        return squareLayout;
    }
}

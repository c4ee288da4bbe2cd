/*
 * Shows a grid of square thumbnails, one for each MyMT entry in the list. Each image is loaded
 * asynchronously from a file URI built from the tool directory and the encrypted file name. Each
 * cell also has a choice icon drawn on top of the image. The icon is shown only when album mode is
 * on and the hosting AlbumActivity reports that cell's position as chosen. When album mode is on,
 * the context must be an AlbumActivity, or the cast in getView throws.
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
import com.welrodor.xalbum.Activity.AlbumActivity;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.utils.ImageLoaderUtil;
import com.welrodor.xalbum.view.SquareLayout;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.List;

public class MyMTGridViewAdapter extends BaseAdapter {

    String TAG = MyMTGridViewAdapter.class.getSimpleName();

    boolean isAlbum = false;
    Context context;
    List<MyMT> myMTs;

    public MyMTGridViewAdapter(Context context, List<MyMT> myMTs) {
        this.context = context;
        this.myMTs = myMTs;
    }

    public void setAlbum(boolean isAlbum) {
        this.isAlbum = isAlbum;
    }

    @Override
    public int getCount() {
        return myMTs.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the entry's file name rather than the MyMT itself, and getView uses it to build
        // the image URI.
        return myMTs.get(position).getFileName();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just list positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is built on every call, and convertView is never reused.
        SquareLayout squareLayout = new SquareLayout(context);
        final ImageView imageView = new ImageView(context);
        squareLayout.addView(imageView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage("file://" + TempUtil.getToolDir(context) +  TempUtil
            .encryptName
                (getItem(position))
            , new ImageViewAware(imageView), ImageLoaderUtil.getOptions(), ImageLoaderUtil
            .getGridDefaultImageSize(), null, null);
        ImageView choiceView = new ImageView(context);
        ViewGroup.LayoutParams choiceViewlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        choiceView.setLayoutParams(choiceViewlp);
        // The icon is added after the image, so it is drawn over it.
        squareLayout.addView(choiceView);
        choiceView.setImageResource(R.drawable.album_choice_icon);
        choiceView.setVisibility(View.INVISIBLE);
        choiceView.setId(position);
        if (isAlbum) {
            // This is read on every getView call, so the caller must refresh the adapter after the
            // chosen position changes.
            if (((AlbumActivity) context).getChoicePosition() == position) {
                choiceView.setVisibility(View.VISIBLE);
            }
        }
        return squareLayout;
    }
}

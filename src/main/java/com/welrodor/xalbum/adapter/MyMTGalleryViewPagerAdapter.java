/*
 * Pager adapter that shows the user's saved materials full size in PhotoViews, one page per MyMT.
 * Each page loads a local file through the Universal Image Loader. The page view itself is the key
 * object, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.welrodor.xalbum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welrodor.xcommon.utils.ImageLoaderUtil;
import com.bm.library.PhotoView;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.List;

public class MyMTGalleryViewPagerAdapter extends PagerAdapter {

    private Context context;

    private List<MyMT> myMTs;

    public MyMTGalleryViewPagerAdapter(Context context, List<MyMT> myMTs) {

        this.context = context;
        this.myMTs = myMTs;
    }

    @Override
    public int getCount() {
        return myMTs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@SuppressWarnings("deprecation") ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(@SuppressWarnings("deprecation") ViewGroup container, int position) {

        PhotoView imageView = new PhotoView(context);
        imageView.enable();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);

        ImageLoader.getInstance().displayImage("file://" + TempUtil.getToolDir(context) + TempUtil.encryptName(myMTs.get(position).getFileName()), new ImageViewAware(imageView), ImageLoaderUtil.getOptions());

        container.addView(imageView);
        return imageView;
    }
}

/*
 * Pager adapter that shows showList's images full size in PhotoViews, one page per data entry. The
 * object returned from instantiateItem is the page view itself, which is why isViewFromObject
 * compares by identity and destroyItem removes that same view. Which URL prefix a page uses
 * depends on its position and file name.
 */
package com.welrodor.xalbum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garvenor.tjutils.Model.ShowList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welrodor.xcommon.utils.ImageLoaderUtil;
import com.bm.library.PhotoView;

public class GalleryOnlineViewPagerAdapter extends PagerAdapter {
	private Context context;

    private ShowList showList;

    public GalleryOnlineViewPagerAdapter(Context context,ShowList showList){

        this.context = context;
        this.showList = showList;
    }

    @Override
    public int getCount() {
        return showList.getData().size();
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
        ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);

        // Page 0 always uses the image URL prefix. Other pages use the show URL prefix when the
        // file name contains "mdfs" and the image URL prefix otherwise. For example, file
        // "a/mdfs/x.jpg" at position 3 loads from getShowUrl() + "a/mdfs/x.jpg".
        if(position==0){
            ImageLoader.getInstance().displayImage(showList.getImageUrl() + showList.getData().get(position).getFile(), new ImageViewAware(imageView), ImageLoaderUtil.getOptions());
        }else {
            if(showList.getData().get(position).getFile().contains("mdfs")){
                ImageLoader.getInstance().displayImage(showList.getShowUrl() + showList.getData().get(position).getFile(), new ImageViewAware(imageView), ImageLoaderUtil.getOptions());
            }else{
                ImageLoader.getInstance().displayImage(showList.getImageUrl() + showList.getData().get(position).getFile(), new ImageViewAware(imageView), ImageLoaderUtil.getOptions());
            }
        }

        // The view must be added to the container before it is returned, or the pager has nothing
        // to show for this page.
        container.addView(imageView);
        return imageView;
    }
}

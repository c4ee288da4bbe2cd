/*
 * Grid adapter that shows each remote image in showList as a square, center-cropped cell. The
 * image URL is showList's show URL prefix plus the entry's file name, while getItem returns the
 * file name alone. Every getView call builds a fresh SquareLayout and ImageView rather than
 * reusing convertView. The Universal Image Loader fills each view asynchronously with the shared
 * grid options and default grid image size.
 */
package com.welrodor.xalbum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tjutils.Model.ShowList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welrodor.xcommon.utils.ImageLoaderUtil;
import com.welrodor.xalbum.view.SquareLayout;

public class AddMoreOnlineGridViewAdapter extends BaseAdapter {

	String TAG = "AlbumGridViewAdapter";

	Context context;

    ShowList showList;

	public AddMoreOnlineGridViewAdapter(Context context, ShowList showList) {
		this.context = context;
        this.showList=showList;
	}

	@Override
	public int getCount() {
		return showList.getData().size();
	}

	@Override
	public String getItem(int i) {
		return showList.getData().get(i).getFile();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // The square shape comes from SquareLayout; the ImageView fills it through MATCH_PARENT
        // params.
        SquareLayout squareLayout = new SquareLayout(context);

        ImageView imageView = new ImageView(context);
        squareLayout.addView(imageView);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ImageLoader.getInstance().displayImage(showList.getShowUrl() + showList.getData().get(position).getFile(), new ImageViewAware(imageView), ImageLoaderUtil.getOptions(), ImageLoaderUtil.getGridDefaultImageSize(), null, null);

		return squareLayout;
	}
}

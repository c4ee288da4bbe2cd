/*
 * Grid adapter like the plain online grid, but each cell also carries a check overlay. The overlay
 * shows only on the cell whose position equals AlbumActivity.getChoicePosition(). Cells are
 * rebuilt on every getView call, so a new choice appears once the grid rebinds its views. The
 * context passed in must be an AlbumActivity, because getView casts it to read the choice.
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
import com.welrodor.xalbum.Activity.AlbumActivity;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.utils.ImageLoaderUtil;
import com.welrodor.xalbum.view.SquareLayout;

public class AlbumOnlineGridViewAdapter extends BaseAdapter {

	String TAG = "AlbumGridViewAdapter";

	Context context;

    ShowList showList;

	public AlbumOnlineGridViewAdapter(Context context, ShowList showList) {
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

        SquareLayout squareLayout = new SquareLayout(context);

        ImageView imageView = new ImageView(context);
        squareLayout.addView(imageView);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ImageLoader.getInstance().displayImage(showList.getShowUrl() + showList.getData().get(position).getFile(), new ImageViewAware(imageView), ImageLoaderUtil.getOptions(), ImageLoaderUtil.getGridDefaultImageSize(), null, null);

        // The overlay is added after the image so it draws on top; it starts invisible and is
        // shown only for the chosen cell.
        ImageView choiceView = new ImageView(context);
        ViewGroup.LayoutParams choiceViewlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        choiceView.setLayoutParams(choiceViewlp);
        squareLayout.addView(choiceView);
        choiceView.setImageResource(R.drawable.album_choice_icon);
        choiceView.setVisibility(View.INVISIBLE);
        // The overlay's id is the cell position, so code holding the cell can find the overlay by
        // position.
        choiceView.setId(position);

        // The cast fails with a ClassCastException if the adapter was built with a context other
        // than AlbumActivity.
        if(((AlbumActivity)context).getChoicePosition()==position){
            choiceView.setVisibility(View.VISIBLE);
        }

		return squareLayout;
	}
}

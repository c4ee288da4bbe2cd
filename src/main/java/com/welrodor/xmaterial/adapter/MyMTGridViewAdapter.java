/*
 * Binds a list of MyMT records to grid cells, each showing an image loaded from a local file plus
 * a selection marker whose visibility follows the current mode. getItem yields a record's file
 * name, and getView builds the image path from it. setType and setMyMTs both call
 * notifyDataSetChanged, so a new mode or list shows at once.
 */
package com.welrodor.xmaterial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welrodor.xcommon.utils.ImageLoaderUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.R;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.List;

public class MyMTGridViewAdapter extends BaseAdapter {
    String TAG = "MyMTGridViewAdapter";
    Context context;
    List<MyMT> myMTs;

    // type: 0 和 3 隐藏选择标记, 2 显示选择标记
    int type = 0;

    public int getType() {
        return type;
    }

    /**
     * Changing the mode redraws every cell; a value other than 0, 2 or 3 leaves the marker as the
     * inflated layout sets it.
     */
    public void setType(int type) {
        this.type = type;
        this.notifyDataSetChanged();
    }

    public MyMTGridViewAdapter(Context context, List<MyMT> myMTs) {
        this.context = context;
        this.myMTs = myMTs;
    }

    public void setMyMTs(List<MyMT> myMTs) {
        this.myMTs = myMTs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myMTs.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the record's file name rather than the record itself, because getView only needs
        // the name to locate the image.
        return myMTs.get(position).getFileName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh cell from item_my_mt_grid.
        final RelativeLayout squareLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_my_mt_grid, null);

        final ImageView imageView = (ImageView) squareLayout.findViewById(R.id.imageView);
        ImageLoader.getInstance().displayImage(
                "file://" + TempUtil.getToolDir(context) +
                        TempUtil.encryptName(getItem(position)),
                new ImageViewAware(imageView),
                ImageLoaderUtil.getMemOptions(),
                ImageLoaderUtil.getGridDefaultImageSize(), null, null);

        ImageView choice = (ImageView)squareLayout.findViewById(R.id.choice);
        if (type == 0) {
            choice.setVisibility(View.INVISIBLE);
        } else if (type == 2) {
            choice.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            choice.setVisibility(View.INVISIBLE);
        }

        return squareLayout;
    }

}

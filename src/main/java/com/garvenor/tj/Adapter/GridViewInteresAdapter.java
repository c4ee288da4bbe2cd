/*
 * Builds the cells of a grid, one per entry in the DetailInfo result list, each showing the image
 * at the URL header plus that entry's file, loaded through Universal Image Loader. Each inflated
 * cell holds two image views with the same square layout params. The position's parity decides
 * which of the two is shown and filled. The cell size comes from the display width, which is read
 * once in the constructor. Binding failures are caught per cell, so one bad entry does not stop
 * the rest of the grid from drawing.
 */
package com.garvenor.tj.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DensityUtil;
import com.garvenor.tjutils.Model.DetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GridViewInteresAdapter extends BaseAdapter {

    private Context mContext;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private DetailInfo detailInfo;

    /**
     * Display width in pixels, read once. Cells sized from it do not follow a later width change,
     * such as rotation, unless the adapter is rebuilt.
     */
    private int width;

    public GridViewInteresAdapter(Context context, DetailInfo detailInfo)

    {
        this.mContext = context;
        this.detailInfo=detailInfo;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        // One cell per result entry, with no extra tiles. The list is read live, so changes show
        // after notifyDataSetChanged.
        return detailInfo.getResult().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the result entry, and getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.gridview_interes, null);
            // Both sides are half of the display width minus 30 dp. For a 1080 px display where
            // dip2px returns 90, each side is (1080 - 90) / 2 = 495 px. The same params object is
            // then given to both image views.
            RelativeLayout.LayoutParams lpiv = new RelativeLayout.LayoutParams((width - DensityUtil.dip2px(mContext,30)) / 2,
                    (width - DensityUtil.dip2px(mContext,30)) / 2);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_gridview_interes);
            holder.imageView.setLayoutParams(lpiv);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.imageView2 = (ImageView) convertView.findViewById(R.id.img_gridview_interes2);
            holder.imageView2.setLayoutParams(lpiv);
            holder.imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Runs only when a new cell is inflated, not on each bind of a recycled cell.
            Log.e("position=",position+"");

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Odd positions use imageView2 and even ones use imageView. Both branches set both
            // visibilities because a recycled cell may last have been bound at the other parity.
            if(position%2!=0)
            {
                holder.imageView.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(detailInfo.getURLHeader()+detailInfo.getResult().get(position).getFile(),holder.imageView2,
                        Constants.optionsImageLoader);
            }
            else
            {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView2.setVisibility(View.GONE);
                imageLoader.displayImage(detailInfo.getURLHeader()+detailInfo.getResult().get(position).getFile(),holder.imageView,
                        Constants.optionsImageLoader);
            }

        } catch (Exception e) {
            // Any exception, such as a position past the end of the result list, is only printed.
            // The cell is still returned with whatever it showed before.
            e.printStackTrace();
        }

        return convertView;

    }

    class ViewHolder {
        public ImageView imageView;
        public ImageView imageView2;

    }
}

/*
 * Fills a grid with one tile per IndexBanner entry, plus one trailing tile labelled 更多. Each entry
 * tile loads Url plus the entry's file into an MLImageView and shows the entry's name underneath.
 * The trailing tile shows a fixed background drawable instead of a loaded image. Recycled views
 * can move between the two kinds of tile, so each branch in getView undoes what the other one
 * sets.
 */
package com.garvenor.tj.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tj.View.MLImageView;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.Model.IndexBanner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridViewReleaseAdapter extends BaseAdapter {
    private Context mContext;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private List<IndexBanner.ResultInfo> list;
    private String Url;

    public GridViewReleaseAdapter(Context context, List<IndexBanner.ResultInfo> list, String Url) {
        this.mContext = context;
        this.list = list;
        this.Url = Url;
    }

    @Override
    public int getCount() {
        // This adds one cell beyond the list. getView draws the 更多 tile at that extra last position.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below list.size() have a backing entry. The trailing 更多 tile has none, so
        // callers must not ask for its item.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.gv_release, null);
            holder.imageView = (MLImageView) convertView.findViewById(R.id.img_gvrelease);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_gvrelease);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The position after the last list entry is the 更多 tile. It gets a background
            // resource and no loaded image.
            if (position == list.size()) {
                // Cancelling first stops a load, started while this recycled view showed an entry,
                // from later overwriting the 更多 tile. Clearing the drawable leaves only the
                // background visible.
                imageLoader.cancelDisplayTask(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundResource(R.drawable.release_more);
                holder.textView.setText("更多");
            } else {
                // Removes the 更多 background left over if this recycled view last served as the
                // trailing tile.
                holder.imageView.setBackgroundResource(0);
                imageLoader.displayImage(Url + list.get(position).getFile(), holder.imageView,
                        Constants.optionsImageLoader);
                holder.textView.setText(list.get(position).getName());
            }

        } catch (Exception e) {
            // Failures while binding are only printed, and the view is returned as it stands.
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        public MLImageView imageView;
        public TextView textView;

    }
}

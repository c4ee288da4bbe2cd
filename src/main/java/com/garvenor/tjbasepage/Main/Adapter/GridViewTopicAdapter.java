/*
 * Binds topic entries to a grid of square thumbnails, each with the decoded author name and a
 * copy-state icon whose tap starts a download of that entry through DownLoadUtil. Image addresses
 * are the base Url plus each entry's file name, and the cell size comes from the screen width read
 * once in the constructor.
 */
package com.garvenor.tjbasepage.Main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zhangtian.tjxmlutil.DownLoadUtil;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DensityUtil;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.TopicInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridViewTopicAdapter extends BaseAdapter {

    private TopicActivity mContext;
    private List<TopicInfo.TopicResult> list;
    private String topicID;
    private String Url;
    private int width;
    ImageDealUtil imageDealUtil = new ImageDealUtil();

    public GridViewTopicAdapter(TopicActivity context, String pid, List<TopicInfo.TopicResult> list, String url) {
        this.mContext = context;
        this.list = list;
        this.topicID = pid;
        this.Url = url;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, stored once; a later rotation or resize does not update it.
        width = wm.getDefaultDisplay().getWidth();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the entry.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    ImageLoader imageLoader = ImageLoader.getInstance();

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates gv_choice and caches its three child views in a ViewHolder tag; a
        // recycled row reuses them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.gv_choice, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_gridview_choice);
            holder.imageViewChange = (ImageView) convertView.findViewById(R.id.img_gridview_change);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_gridview_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            // Two columns share the width minus a 29 dp margin: on a 1080 px screen where 29 dp
            // comes to 87 px, each side is (1080 − 87) / 2 = 496 px, integer division dropping the
            // half.
            params.width = (width - DensityUtil.dip2px(mContext, 29)) / 2;
            params.height = (width - DensityUtil.dip2px(mContext, 29)) / 2;
            holder.imageView.setLayoutParams(params);
            imageLoader.displayImage(Url + list.get(position).getFile(), holder.imageView, Constants.optionsImageLoader);
            holder.textView.setText("作者：" + imageDealUtil.basedecode(list.get(position).getUsnm()));
            // "0" shows the uncopy icon, any other value (including null) the copy icon.
            if ("0".equals(list.get(position).stsh)) {
                holder.imageViewChange.setBackgroundResource(R.drawable.topic_uncopy);
            } else {
                holder.imageViewChange.setBackgroundResource(R.drawable.topic_copy);
            }
            // Set on every bind, so a recycled cell's listener uses the current position; the
            // download receives the topic ID, the entry's IDs, its stsh value, file name, the base
            // Url and the class name of the screen to open.
            holder.imageViewChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownLoadUtil downLoadUtil = new DownLoadUtil(mContext, topicID, list.get(position).getThid(), list.get(position).getUsid(),
                            list.get(position).getStsh(), list.get(position).getFile(), Url, "com.welrodor.xlayer.activity.LayerActivity");
                    downLoadUtil.download();
                }
            });
        } catch (Exception e) {
            // Any failure while binding is printed and the row is returned partly filled.
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public ImageView imageViewChange;
        public TextView textView;
    }
}

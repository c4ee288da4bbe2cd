/*
 * Supplies rows for a list of topics, each showing the topic name and an icon loaded from Url plus
 * the entry's file name. A choose mark appears on the row whose tpid equals the current topicID.
 * That ID is set at construction and can be replaced through ListViewIDlistener. The check runs
 * again on every getView, so a new ID shows once rows are redrawn. Row views are recycled through
 * a ViewHolder kept in each view's tag.
 */
package com.garvenor.tjbasepage.Main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.Model.IndexBanner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewMoreTopicAdapter extends BaseAdapter {
    private Context mContext;
    private List<IndexBanner.ResultInfo> list;
    private String topicID;//当前选中的话题ID
    private String Url;
    /**
     * Starts at -1, which matches no row position, so at that value only the topicID match shows
     * the mark.
     */
    private int station = -1;//记录上次点击响应行
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ListViewMoreTopicAdapter(Context context, List<IndexBanner.ResultInfo> list, String url, String topicID) {
        this.mContext = context;
        this.list = list;
        this.topicID = topicID;
        Url = url;
    }

    /**
     * Only stores the ID; rows already on screen keep their old mark until getView runs for them
     * again.
     */
    public void ListViewIDlistener(String ID) {
        this.topicID = ID;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating the layout and looking up the three views happens once per new row view;
        // recycled views reuse the holder stored with setTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.lv_moretopic, null);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_moretopic_icon);
            holder.imgChoose = (ImageView) convertView.findViewById(R.id.img_moretopic_choose);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_moretopic_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every branch sets the mark's visibility explicitly, because a recycled view may still
        // show the mark from the row it held before.
        if (list.get(position).getTpid().equals(topicID)) {//判断是否为当前选中的话题
            holder.imgChoose.setVisibility(View.VISIBLE);
        } else {
            try {
                if (position == station) {//判断是否是上次点击位置
                    holder.imgChoose.setVisibility(View.VISIBLE);
                } else {
                    holder.imgChoose.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.tvName.setText(list.get(position).getName());
        // The icon path is plain concatenation, e.g. Url "img/" and file "t1.png" give
        // "img/t1.png".
        imageLoader.displayImage(Url + list.get(position).getFile(), holder.imgIcon, Constants.optionsImageLoader);//图标
        return convertView;
    }

    class ViewHolder {
        public TextView tvName;
        public ImageView imgIcon;
        public ImageView imgChoose;
    }
}

/*
 * Feeds a ListView with one row per topic from a list of DetailInfo.ResultInfo. Each row shows a
 * logo, a name and an introduction. Rows are recycled through a ViewHolder kept in the view's tag.
 * The name and introduction are passed through basedecode before display. The logo is fetched by
 * the shared ImageLoader from the Url prefix joined to the topic's file.
 */
package com.garvenor.tj.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.DetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The topics of one sector (CategoryActivity): one row per topic with its logo, name and introduction.
 */
public class ListViewCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DetailInfo.ResultInfo> list;
    /**
     * Prefix put before each topic's file name to form its logo address.
     */
    private String Url;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageDealUtil imageDealUtil = new ImageDealUtil();

    public ListViewCategoryAdapter(Context context, ArrayList<DetailInfo.ResultInfo> list, String Url) {
        this.mContext = context;
        this.list = list;
        this.Url = Url;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its three views; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.lv_category, null);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.category_logo);
            holder.tvName = (TextView) convertView.findViewById(R.id.category_name);
            holder.tvIntr = (TextView) convertView.findViewById(R.id.category_intr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DetailInfo.ResultInfo topic = list.get(position);
        // The name and the introduction both go through basedecode before they are shown.
        holder.tvName.setText(imageDealUtil.basedecode(topic.getTpnm()));
        holder.tvIntr.setText(imageDealUtil.basedecode(topic.getIntr()));
        // The logo's address is Url followed by the topic's file, loaded with the shared display
        // options.
        imageLoader.displayImage(Url + topic.getFile(), holder.imgLogo, Constants.optionsImageLoader);
        return convertView;
    }

    class ViewHolder {
        public ImageView imgLogo;
        public TextView tvName;
        public TextView tvIntr;
    }
}

/*
 * Binds topic entries to comment rows that show "name：text", with the text part coloured by a
 * span, and the entry's date as yyyy-MM-dd. Names and text pass through ImageDealUtil.basedecode
 * before display.
 */
package com.garvenor.tjbasepage.Main.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.TopicInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListViewCommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<TopicInfo.TopicResult> list;
    private String Url;
    private String icon;
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ListViewCommentAdapter(Context context, List<TopicInfo.TopicResult> listSql, String url) {
        this.mContext = context;
        this.list = listSql;
        this.Url = url;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.lv_comment, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_comment_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_comment_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The span starts at the end of the name and ends at name + text + 1, covering the
            // full-width colon and the text: for name "Ann" and text "hi", the message "Ann：hi"
            // has length 6 and the span covers 3 to 6.
            holder.tvName.setText(setTvStyle(imageDealUtil.basedecode(list.get(position).getUsnm()) + "：" + imageDealUtil.basedecode(list.get(position).getText()), imageDealUtil.basedecode(list.get(position).getUsnm()).length(), imageDealUtil.basedecode(list.get(position).getUsnm()).length() + imageDealUtil.basedecode(list.get(position).getText()).length() + 1));
            String beginDate = list.get(position).getTmrs();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // getTmrs is seconds since the epoch, scaled to milliseconds for Date. A non-numeric
            // value throws and is caught, leaving the row's time empty. Formatting
            // uses the device's default time zone.
            holder.tvTime.setText("");
            String sd = sdf.format(new Date(Long.parseLong(String.valueOf(beginDate)) * 1000L));
            holder.tvTime.setText(sd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Marks msg from start to end in black; the exclusive-exclusive flag keeps text inserted at
     * either boundary out of the span, and an end beyond msg's length throws, which getView
     * catches.
     */
    private SpannableString setTvStyle(String msg, int start, int end) {
        SpannableString styledMsg = new SpannableString(msg);
        styledMsg.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledMsg;
    }
    /**
     * Caches the two text views of a row so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView tvName;
        public TextView tvTime;
    }
}

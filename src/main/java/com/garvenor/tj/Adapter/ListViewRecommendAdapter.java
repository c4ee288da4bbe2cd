/*
 * Fills a list with one row per Interes.Result topic. Each row shows the topic name, taken from
 * the row's first image, and up to three thumbnails built from Url plus each image's file. Tapping
 * the topic area opens TopicActivity with the row's tpid. Rows are recycled, so every bind
 * explicitly resets the name, the visibility of the picture strip and any thumbnail slot that has
 * no image. This keeps content from the row's previous use from showing through.
 */
package com.garvenor.tj.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.Interes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewRecommendAdapter extends BaseAdapter {
    private Context mContext;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    private List<Interes.Result> list;
    private String Url;

    public ListViewRecommendAdapter(Context context, List<Interes.Result> list, String Url) {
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
        // Returns the position, not the Result entry, and getItemId does the same.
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
            convertView = View.inflate(mContext, R.layout.lv_recommend, null);
            holder.imgFirst = (ImageView) convertView.findViewById(R.id.img_lv_recommend_first);
            holder.imgSecond = (ImageView) convertView.findViewById(R.id.img_lv_recommend_second);
            holder.imgThird = (ImageView) convertView.findViewById(R.id.img_lv_recommend_third);
            holder.tvTpName = (TextView) convertView.findViewById(R.id.tv_lv_recommend_tpname);
            holder.llayoutTopic = (LinearLayout) convertView.findViewById(R.id.llayout_lv_recommend_topic);
            holder.llayoutPicture = (LinearLayout) convertView.findViewById(R.id.llayout_recommend_picture);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // the topic name is only available through the first image
            if(list.get(position).getImage().size()>0)
            {
                holder.tvTpName.setText(imageDealUtil.basedecode(list.get(position).getImage().get(0).getTpnm()));
            }else {
                // Clearing the name keeps a recycled row from showing the previous topic's name
                // when this topic has no images.
                holder.tvTpName.setText("");
            }
            // The listener is replaced on every bind, so the captured position always matches the
            // row now shown in this view.
            holder.llayoutTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, TopicActivity.class);
                    // Needed because mContext may not be an Activity, and starting an activity
                    // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tpid",list.get(position).getTpid());
                    mContext.startActivity(intent);
                }
            });
            if(list.get(position).getImage().size()==0)
            {
                // With no images the whole thumbnail strip is hidden, so the three image views are
                // left untouched.
                holder.llayoutPicture.setVisibility(View.GONE);
            }else {
                holder.llayoutPicture.setVisibility(View.VISIBLE);
                if(list.get(position).getImage().get(0)!=null)
                {
                    imageLoader.displayImage(Url+list.get(position).getImage().get(0).getFile(),holder.imgFirst,
                            Constants.optionsImageLoader);
                }
                // For a slot with no image, the pending load is cancelled before the drawable is
                // cleared. Otherwise a load started for the row's previous topic could finish
                // later and refill the slot. Example: a row reused from a 3-image topic for a
                // 1-image topic clears both the second and third slots.
                if(list.get(position).getImage().size()<2)
                {
                    imageLoader.cancelDisplayTask(holder.imgSecond);
                    holder.imgSecond.setImageDrawable(null);
                }else if(list.get(position).getImage().get(1)!=null)
                {
                    imageLoader.displayImage(Url+list.get(position).getImage().get(1).getFile(),holder.imgSecond,
                            Constants.optionsImageLoader);
                }
                if(list.get(position).getImage().size()<3)
                {
                    imageLoader.cancelDisplayTask(holder.imgThird);
                    holder.imgThird.setImageDrawable(null);
                }else if(list.get(position).getImage().get(2)!=null)
                {
                    imageLoader.displayImage(Url+list.get(position).getImage().get(2).getFile(),holder.imgThird,
                            Constants.optionsImageLoader);
                }
            }
        } catch (Exception e) {
            // Any failure during binding, such as a null image list, is only printed. The row
            // keeps whatever was already set.
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        public TextView tvNum;
        public TextView tvTpName;
        public LinearLayout llayoutTopic;
        public LinearLayout llayoutPicture;

        public ImageView imgFirst;
        public ImageView imgSecond;
        public ImageView imgThird;

    }
}

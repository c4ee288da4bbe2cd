/*
 * Binds cached replies (ThemeSql rows) to list items showing the decoded author name, reply text,
 * date, comment and like counts, an optional picture and the author's avatar. For each row it
 * queries the local support table with the current user, topic, theme and reply IDs to choose the
 * liked or unliked icon. Tapping the comment count opens CommenActivity for that reply; tapping
 * the like area or the copy icon opens LoginActivity. Every bind step runs inside one try block,
 * so a failure leaves the rest of that row unbound.
 */
package com.garvenor.tjbasepage.Main.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.garvenor.tjbasepage.Main.Model.ThemeSql;
import com.garvenor.tjbasepage.Main.Ui.CommenActivity;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyTopic;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.Support;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListViewDetailCacheAdapter extends BaseAdapter {

    private Context mContext;
    RequestQueue mQueue;
    private List<ThemeSql> list;
    private String Url;
    private String icon;
    private String postID;
    private String userName;
    private String userID;
    private String topicId;
    private String themeId;
    private String topicname;
    private String themeAuthorID;
    private int status;
    private String success;
    private String praisePostData = "";
    ImageDealUtil imageutil = new ImageDealUtil();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private DBMyTopic manager;
    private DBSupport sumgr;
    private int uploaderStatus;
    private String flagPraise;

    /**
     * Stores the shared request queue, the base addresses for pictures (url) and avatars (Icon),
     * and the topic, theme and theme-author IDs passed on when a reply's comments are opened.
     */
    public ListViewDetailCacheAdapter(Context context, RequestQueue mqueue, List<ThemeSql> list, String url, String Icon, String topicID, String themeID, String topicName, String themeauthorID) {
        this.mContext = context;
        this.mQueue = mqueue;
        this.list = list;
        this.Url = url;
        this.icon = Icon;
        this.topicId = topicID;
        this.themeId = themeID;
        this.topicname = topicName;
        this.themeAuthorID = themeauthorID;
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
        // Fresh database helpers are created on every bind; sumgr is closed near the end of the
        // try block once the like state is read.
        sumgr = new DBSupport(mContext);
        manager = new DBMyTopic(mContext);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_themereply, null);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_item_themereply_icon);
            holder.imgPicture = (ImageView) convertView.findViewById(R.id.img_item_themereply_picture);
            holder.imgLike = (ImageView) convertView.findViewById(R.id.img_item_themereply_like);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_themereply_name);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_item_themereply_comment);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_themereply_time);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_item_themereply_message);
            holder.tvLike = (TextView) convertView.findViewById(R.id.tv_item_themereply_like);
            holder.imgCopy = (ImageView) convertView.findViewById(R.id.img_item_themereply_copy);
            holder.llayoutLike = (LinearLayout) convertView.findViewById(R.id.llayout_item_themereply_like);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            holder.tvName.setText(imageutil.basedecode(list.get(position).userName));
            holder.tvComment.setText(list.get(position).commentNum + "");
            String beginDate = list.get(position).timeNum + "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // timeNum is in seconds since the epoch and is scaled to milliseconds; the date uses
            // the device's default time zone.
            String sd = sdf.format(new Date(Long.parseLong(String.valueOf(beginDate)) * 1000L));
            holder.tvTime.setText(sd);
            holder.tvLike.setText(list.get(position).supportNum + "");
            holder.tvMessage.setText(imageutil.basedecode(list.get(position).contentText));
            // The copy icon is shown only when the picture address contains "or.".
            if (list.get(position).contentImageUrl.contains("or.")) {
                holder.imgCopy.setVisibility(View.VISIBLE);
            } else {
                holder.imgCopy.setVisibility(View.GONE);
            }

            // topicId and themeId go through Integer.valueOf, so a non-numeric ID throws and the
            // row stops binding here; Constants.userID and the reply's commentID are appended as
            // they are.
            String sql = "Select * from tbl_support where socialID =" + Integer.valueOf(topicId) + " and userID = " + Constants.userID + " and themeID = " + Integer.valueOf(themeId) + " and commentID = " + list.get(position).commentID.intValue();
            List<Support> supports = sumgr.query(sql);
            // The first matching row decides: status 0 shows the unliked icon and any other status
            // the liked one; no row also means unliked.
            if (supports.size() != 0) {
                if (supports.get(0).status == 0) {
                    holder.imgLike.setBackgroundResource(R.drawable.themereply_unlike);
                } else {
                    holder.imgLike.setBackgroundResource(R.drawable.themereply_like);
                }
            } else {
                holder.imgLike.setBackgroundResource(R.drawable.themereply_unlike);
            }

            // Takes what follows the last '/': "a/b/c.jpg" gives "c.jpg". With no '/', lastIndexOf
            // is −1 and the whole string is kept; a trailing '/' leaves an empty name, which hides
            // the picture.
            int tag = list.get(position).contentImageUrl.lastIndexOf("/");
            String file = list.get(position).contentImageUrl.substring(tag + 1, list.get(position).contentImageUrl.length());
            if (!file.equals("")) {
                holder.imgPicture.setVisibility(View.VISIBLE);
                imageLoader.displayImage(Url + file, holder.imgPicture, Constants.optionsImageLoader);
            } else {
                holder.imgPicture.setVisibility(View.GONE);
            }
            // The avatar address is the icon base plus "av", the author's user ID and ".jpg"; user
            // 42 gives icon + "av42.jpg".
            imageLoader.displayImage(icon + "av" + list.get(position).userID + ".jpg", holder.imgIcon, Constants.optionsImageLoader);
            // Listeners are replaced on every bind so a recycled row acts on its current position.
            holder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CommenActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The reply's commentID becomes the ptid extra and its author's ID the
                    // postAuthorID, alongside the topic and theme details given to the
                    // constructor.
                    intent.putExtra("ptid", list.get(position).commentID + "");
                    intent.putExtra("topicID", topicId);
                    intent.putExtra("topicName", topicname);
                    intent.putExtra("themeID", themeId);
                    intent.putExtra("themeAuthorID", themeAuthorID);
                    intent.putExtra("postAuthorID", list.get(position).userID + "");
                    mContext.startActivity(intent);
                }
            });
            holder.llayoutLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From here, the like area and the copy icon both lead only to the login
                    // screen.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            });
            holder.imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            });
            sumgr.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Holds the row's ten child views and is stored as the row's tag.
     */
    class ViewHolder {
        public ImageView imgIcon;
        public ImageView imgPicture;
        public ImageView imgLike;
        public TextView tvName;
        public TextView tvComment;
        public TextView tvTime;
        public TextView tvMessage;
        public TextView tvLike;
        public ImageView imgCopy;
        public LinearLayout llayoutLike;
    }

}

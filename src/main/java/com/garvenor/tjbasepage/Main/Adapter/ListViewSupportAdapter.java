/*
 * Fills a list with one row per user entry, showing the decoded user name and an avatar, and opens
 * a CardDialog for that user's ID when the avatar is tapped. When the dialog reports a name that
 * differs from the entry's stored name, the adapter keeps that user ID and name in its fields and
 * shows the decoded new name in the row. It then posts them, with the topic, theme and post IDs
 * given at construction, through the caller's RequestQueue. The request reads its parameters from
 * those shared fields.
 */
package com.garvenor.tjbasepage.Main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.CardDialog;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.DetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewSupportAdapter extends BaseAdapter {
    private Context mContext;
    private String topicID;
    private String themeID;
    private String postID;//传递帖子ID
    /**
     * Set only by the dialog callback and read by the request in UpdataPostPraiseAuthor; null
     * until a changed name is confirmed.
     */
    private String userID;//传递更改后的ID
    private String userName;//更改后的用户名
    /**
     * Supplied by the caller; this adapter only adds requests to it and never stops or cancels it.
     */
    RequestQueue mQueue;
    private List<DetailInfo.ResultInfo> list;
    private String Url;
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ListViewSupportAdapter(Context context, RequestQueue mqueue, String topicid, String themeid, String postid, List<DetailInfo.ResultInfo> list, String url) {
        mContext = context;
        topicID = topicid;
        themeID = themeid;
        postID = postid;
        this.list = list;
        mQueue = mqueue;
        Url = url;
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
        // The layout is inflated and its views looked up once per new row view; recycled views
        // reuse the holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.lv_support, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_support_name);

            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_item_support);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as in decoding or list access, is printed, and the row
        // is returned with whatever it already showed.
        try {
            // Names are kept in an encoded form and passed through basedecode before display; the
            // dialog's new name is decoded the same way further down.
            holder.tvName.setText(imageDealUtil.basedecode(list.get(position).getUsnm()));
            // The avatar path is built from the user ID, e.g. usid "15" gives Url + "av15.jpg".
            imageLoader.displayImage(Url + "av" + list.get(position).getUsid() + ".jpg", holder.imgIcon, Constants.optionsImageLoader);
            // holder is assigned in two branches, so it is not effectively final and the anonymous
            // listener cannot capture it; this final copy can be captured.
            final ViewHolder holder1 = holder;

            // Each bind replaces the previous listener, so a recycled view always opens the dialog
            // for its current position.
            holder.imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardDialog cardDialog = new CardDialog(mContext, list.get(position).getUsid());
                    cardDialog.setOnDialogClickClose(new CardDialog.OnDialogClickClose() {
                        @Override
                        public void refreshPriorityUI(String UserName) {//点击确认修改
                            // Compares the dialog's name with the stored encoded name; an
                            // unchanged name sends no request, and the list entry keeps its old
                            // name either way.
                            if (!list.get(position).getUsnm().equals(UserName)) {//是否修改了输入
                                userID = list.get(position).getUsid();
                                userName = UserName;
                                holder1.tvName.setText(imageDealUtil.basedecode(userName));
                                UpdataPostPraiseAuthor();
                            }
                        }

                        @Override
                        public void onClick(View v) {

                        }
                    });
                    cardDialog.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Posts the pending name change; the response and any error are only printed. Volley calls
     * getParams when it builds the body on its own thread, so the userID and userName sent are the
     * field values at that moment, not at the time of add.
     */
    public void UpdataPostPraiseAuthor() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlUpdataPostPraiseAuthor, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println("更新名字" + s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("userID", userID);
                map.put("userName", userName);
                map.put("topicID", topicID);
                map.put("themeID", themeID);
                map.put("postID", postID);
                return map;
            }
        };
        // The tag lets whoever owns the queue cancel this request by name.
        stringRequest.setTag("UpdataPostPraiseAuthor");
        mQueue.add(stringRequest);
    }

    class ViewHolder {
        private ImageView imgIcon;
        public TextView tvName;
    }
}

/*
 * List adapter for topic entries; each row shows an icon, a decoded name and a background that
 * marks the selected topic. The selected id comes from the constructor and can be changed through
 * ListViewIDlistener. Rows whose getTpid() equals it get the highlight color, and all others get
 * white. Rows are recycled through a ViewHolder stored in the view's tag, and icons load
 * asynchronously from Url plus each entry's file name.
 */
package com.welrodor.xalbum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.IndexBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xalbum.R;

import java.util.List;

public class ListViewMoreTopicAdapter extends BaseAdapter {

    private Context mContext;
    private List<IndexBanner.ResultInfo> list;

    private String topicID;   //判断选中哪个ID 当前的背景色
    private String Url;

    private int station;

    ImageDealUtil imageDealUtil =new ImageDealUtil();

    public ListViewMoreTopicAdapter(Context context,List<IndexBanner.ResultInfo> list,String url,String topicID){
        this.mContext=context;
        this.list=list;
        this.topicID=topicID;
        this.Url = url;
    }

    /**
     * Only stores the new id; rows show the new highlight when the list next binds them, for
     * example after notifyDataSetChanged.
     */
    public void ListViewIDlistener(String ID){
        topicID=ID;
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

    ImageLoader imageLoader=ImageLoader.getInstance();
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and its child views cached only when convertView is null; recycled
        // rows reuse the cached holder.
        ViewHolder holder=null;
        if (convertView==null){
            holder=new ViewHolder();
            convertView= View.inflate(mContext, R.layout.lv_moretopic,null);
            holder.imgIcon= (ImageView) convertView.findViewById(R.id.img_moretopic_icon);
            holder.tvName= (TextView) convertView.findViewById(R.id.tv_moretopic_name);
            holder.llayout = (LinearLayout) convertView.findViewById(R.id.llayout_moretopic);

            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        // Both branches set a background because a recycled row may still carry the highlight from
        // an earlier position.
        if(list.get(position).getTpid().equals(topicID)){ //设置背景色
            holder.llayout.setBackgroundResource(R.color.mycommunebackground);
        }else{
            holder.llayout.setBackgroundResource(R.color.white);
        }

        // Names arrive encoded and are shown after imageDealUtil.basedecode.
        holder.tvName.setText(imageDealUtil.basedecode(list.get(position).getName()));

        imageLoader.displayImage(Url+list.get(position).getFile(),holder.imgIcon, Constants.optionsImageLoader);

        return convertView;
    }

    class ViewHolder{
        public ImageView imgIcon;
        public TextView tvName;
        public LinearLayout llayout;
    }
}

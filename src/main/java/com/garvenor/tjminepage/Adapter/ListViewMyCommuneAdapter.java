/*
 * Shows a list of MyTopic entries as lv_mycommune rows, each with a decoded social name and an
 * icon loaded from iconUrl. The background colour marks entries whose upStatus is 1, and entries
 * whose hide is 1 have their row layout set to GONE. Each hidden entry is still counted by
 * getCount and keeps its position.
 */
package com.garvenor.tjminepage.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.tjminepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.MyTopic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewMyCommuneAdapter extends BaseAdapter{
	
	private Context mContext;  
    ImageLoader imageLoader=ImageLoader.getInstance();
	ImageDealUtil imageDealUtil = new ImageDealUtil();
    private List<MyTopic> list;

    public ListViewMyCommuneAdapter(Context communeActivity, List<MyTopic> mlist) { 
        this.mContext = communeActivity;  
		this.list = mlist;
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
		// The id is the position, not a stored key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once when a row is inflated and then taken from the tag on reuse.
		if (convertView == null) {
			holder=new ViewHolder();

			convertView=View.inflate(mContext, R.layout.lv_mycommune, null);
			holder.imgIcon=(ImageView)convertView.findViewById(R.id.img_item_mycommune_icon);
			holder.tvTopic = (TextView) convertView.findViewById(R.id.tv_item_mycommune_topic);
			holder.rlayoutBackground = (RelativeLayout)convertView.findViewById(R.id.rlayout_item_mycommune_background);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}

		try{

			holder.tvTopic.setText(imageDealUtil.basedecode(list.get(position).socialName));
			// Both colour branches are set explicitly because a reused row may carry the previous
			// entry's background. Only upStatus 1 gets the highlight colour.
			if(list.get(position).upStatus==1){
				holder.rlayoutBackground.setBackgroundResource(R.color.mycommunebackground);
			}else{
				holder.rlayoutBackground.setBackgroundResource(R.color.white);
			}
			// Only a hide of exactly 1 hides the layout; any other value shows it again, which
			// matters for reused rows.
			if(list.get(position).hide==1){
				holder.rlayoutBackground.setVisibility(View.GONE);
			}else{
				holder.rlayoutBackground.setVisibility(View.VISIBLE);
			}
			// iconUrl is used as the full address, with no prefix added.
			imageLoader.displayImage(list.get(position).iconUrl,holder.imgIcon,
					Constants.optionsImageLoader);

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}  
	
	class ViewHolder{
		public ImageView imgIcon;
		public TextView tvTopic;
		public RelativeLayout rlayoutBackground;
	}
	
}

/*
 * Backs a ListView of material groups from a map of group name to that group's items. Row
 * positions follow the map's iteration order: getView walks the entries up to the position, and
 * groupNameList, rebuilt on each setMTMap, gives getItem the name at the same position, with the
 * default group turned into an empty string.
 */
package com.welrodor.xmaterial.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.MTConstance;
import com.welrodor.xmaterial.R;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GroupListAdapter extends BaseAdapter{
	Context context;
	Map<String, List> mTMap;
	List<String> groupNameList = new ArrayList<String>();
	/**
	 * groupNameList is filled here and by setMTMap, in the map's order.
	 */
	public GroupListAdapter(Context context, Map mTMap) {
		this.context = context;
		setMTMap(mTMap);
	}
	public void setMTMap(Map<String, List> mTMap) {
		this.mTMap = mTMap;
		// 分组名的记录更新
		groupNameList.clear();
		for (Map.Entry<String, List> entry : mTMap.entrySet()) {
			if(entry.getKey().equals(MTConstance.ALL)){
				groupNameList.add("");	//"全部"分组以空分组名保存
			}else
				groupNameList.add(entry.getKey());
		}
	}
	@Override
	public int getCount() {
		return mTMap.size();
	}
	@Override
	public String getItem(int position) {
		// Positions past the recorded names also return an empty string, the same value the
		// default group gets.
		return position >= groupNameList.size() ? "" : groupNameList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Walks the map entries until it reaches the row's position. The label shows the raw key,
		// so the default group appears by its name even though getItem returns "" for it. A group
		// with items uses its first item's file from temp storage as the row image.
		View view = LayoutInflater.from(context).inflate(R.layout.item_mt_group, null);
		TextView groupNameTextView = (TextView) view.findViewById(R.id.groupName);
		TextView totalTextView = (TextView) view.findViewById(R.id.totalTextView);
		int i = 0;
		for (Map.Entry<String, List> entry : mTMap.entrySet()) {
			if(i == position){
				groupNameTextView.setText(entry.getKey());
				totalTextView.setText("" + entry.getValue().size());
				if(entry.getValue().size() > 0){
					ImageView groupListImageView = (ImageView) view.findViewById(R.id.groupListImageView);
					groupListImageView.setImageBitmap(TempUtil.getBitmapInTempByNameWithSuffix(context, ((MyMT)entry.getValue().get(0)).getFileName()));
				}
				break;
			}
			i++;
		}
		return view;
	}
}

/*
 * Moves the items passed in through the Intent into the group the user taps, then returns
 * RESULT_OK and closes. Groups are loaded once through MyMTOperation. Their names are copied into
 * groupNameList in the map's key order, and the inner adapter draws rows by walking the same map,
 * so position i in both refers to the same group. The first group is shown masked and cannot be
 * picked. The header shows the first item's image and the item count.
 */
package com.welrodor.xmaterial.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.MTConstance;
import com.welrodor.xmaterial.R;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoveMTActivity extends UMActivity {
	private List<MyMT> moveMyMTs;
	private Map<String, List> mTMap;
	private MyMTOperation myMTOperation;
	private String userId;// 用户Id
	private List<String> groupNameList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_move_mt);
		userId = getIntent().getStringExtra("userId");
		// Needs at least one item, because initView reads element 0 for the preview.
		moveMyMTs = getIntent().getParcelableArrayListExtra("moveMyMTs");
		initView();
	}
	private void initView() {
		ListView groupListView = (ListView) findViewById(R.id.listView);
		myMTOperation = new MyMTOperation(this, userId);
		mTMap = myMTOperation.findAll();
		groupNameList.addAll(mTMap.keySet());	//记录分组名
		// Resolves to the inner GroupListAdapter declared below, not to the package-level class of
		// the same name.
		GroupListAdapter groupListAdapter = new GroupListAdapter();
		groupListView.setAdapter(groupListAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is drawn with its mask, and taps on it do nothing.
				if(position == 0) return;
				// Names are recorded in the map's order and kept verbatim, including "全部".
				String move2GroupName = groupNameList.get(position);
				for (MyMT myMT : moveMyMTs) {
					myMT.setGroupName(move2GroupName);
					// On each item the default group is stored as an empty group name, while
					// moveMT still receives the name as listed.
					if(MTConstance.ALL.equals(move2GroupName)) myMT.setGroupName("");
				}
				myMTOperation.moveMT(moveMyMTs, move2GroupName);
				CommonUtil.showToast(MoveMTActivity.this, "添加成功");
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		View cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//待移动的显示框初始化
		ImageView moveImageView = (ImageView) findViewById(R.id.iv_move_mt);
		moveImageView.setImageBitmap(
				TempUtil.getBitmapInTempByNameWithSuffix(getApplicationContext(), moveMyMTs.get(0).getFileName())
		);
		TextView moveTotalTextView = (TextView) findViewById(R.id.tv_total_move);
		// For three items this reads "3张图片".
		moveTotalTextView.setText(moveMyMTs.size() + "张图片");
	}
	/**
	 * Rows follow the map's entry order, and row 0 gets the mask overlay that matches the ignored
	 * taps on it.
	 */
	class GroupListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTMap.size();
		}
		@Override
		public String getItem(int position) {
			return position >= groupNameList.size() ? "" : groupNameList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(MoveMTActivity.this).inflate(R.layout.item_mt_group, null);
			if(position == 0) {
				View maskView = view.findViewById(R.id.maskView);
				maskView.setVisibility(View.VISIBLE);
			}
			TextView groupNameTextView = (TextView) view.findViewById(R.id.groupName);
			TextView totalTextView = (TextView) view.findViewById(R.id.totalTextView);
			int i = 0;
			for (Map.Entry<String, List> entry : mTMap.entrySet()) {
				if(i == position){
					groupNameTextView.setText(entry.getKey());
					totalTextView.setText("" + entry.getValue().size());
					if(entry.getValue().size() > 0){
						ImageView groupListImageView = (ImageView) view.findViewById(R.id.groupListImageView);
						groupListImageView.setImageBitmap(TempUtil.getBitmapInTempByNameWithSuffix(MoveMTActivity.this, ((MyMT)entry.getValue().get(0)).getFileName()));
					}
					break;
				}
				i++;
			}
			return view;
		}
	}
}

/*
 * Lets the user pick some of the passed-in items and save them into one of their local groups by
 * tapping that group. The item list and user id come in through the Intent. The groups are read
 * through MyMTOperation and shown with GroupListAdapter, and a new group can be added through
 * AddGroupActivity. Each save writes one MyMT record per chosen item and refreshes the group
 * counts. It then drops the saved items from the strip and rebuilds it, closing the screen once
 * nothing is left. choiceInfos holds the current selection and is what every save reads.
 */
package com.welrodor.xmaterial.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.MTConstance;
import com.welrodor.xmaterial.R;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectMTActivity extends UMActivity{
	private ListView groupListView;
	private LinearLayout collectionLayout;
	private String userId;// 用户Id
	private List<Info> infos;
	private List<Info> choiceInfos = new ArrayList<Info>();
	private GroupListAdapter groupListAdapter;
	private MyMTOperation myMTOperation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collect_mt);
		userId = getIntent().getStringExtra("userId");
		// The Info list must be in the Intent, because the loop below iterates it at once and
		// would throw on null.
		infos = getIntent().getParcelableArrayListExtra("infos");
		//默认全部选中
		for(Info info : infos){
			// Filled in the same order as infos, so the remove below drops the element at index 0.
			choiceInfos.add(info);
		}
		//此处默认不选中第一个
		if(infos.size() > 1)
			choiceInfos.remove(infos.get(0));
		initView();
	}
	private void initView() {
		View backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View addGroupBtn = findViewById(R.id.addGroupBtn);
		addGroupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CollectMTActivity.this,
						AddGroupActivity.class);
				// Request code 100 is matched in onActivityResult.
				startActivityForResult(intent, 100);
			}
		});
		// 1.分组
		groupListView = (ListView) findViewById(R.id.groupListView);
		myMTOperation = new MyMTOperation(this, userId);
		Map<String, List> mtMap = myMTOperation.findAll();
		groupListAdapter = new GroupListAdapter(this, mtMap);
		groupListView.setAdapter(groupListAdapter);
		// This listener reads collectionLayout, which is assigned further down in initView. Clicks
		// can only arrive after initView returns, so the field is set by then.
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a group with nothing selected only shows a toast.
				if(choiceInfos.size() == 0) {
					Toast.makeText(CollectMTActivity.this, "请选择素材", Toast.LENGTH_SHORT).show();
					return;
				}
				// Returns "" for the "全部" group.
				String groupName = groupListAdapter.getItem(position);
				//保存至本地素材
				List<MyMT> myMTs = new ArrayList<MyMT>();
				for (Info info : choiceInfos) {
					TJBitmap tjBitmap = new TJBitmap(getApplicationContext(),info);
					// The title read next builds the stored file name, so the rename must come
					// first.
					tjBitmap.renameById(userId,userId);	//设置Title
					String title = tjBitmap.getInfo().getTitle();
					// 1.数据库
					MyMT myMT = new MyMT();
					myMT.updateTime();
					myMT.setGroupName(groupName);
					//根据类型保存数据
					switch (info.getType()) {
						// Type 0 is stored as JPEG with type "0", while types 1 and 2 are both
						// stored as PNG with type "1". Only type 2 writes its bitmap to temp
						// storage here. Example: a type 2 item titled "abc" gets file name
						// "rgbaabc.png". Any other type leaves file name and type unset but is
						// still added.
						case 0:
							// 1.1文件名
							myMT.setFileName("rgba" + title + ".jpg");
							// 1.2文件类型
							myMT.setType("0");
							break;
						case 1:
							// 1.1文件名
							myMT.setFileName("rgba" + title + ".png");
							// 1.2文件类型
							myMT.setType("1");
							break;
						case 2:
							// 1.1文件名
							myMT.setFileName("rgba" + title + ".png");
							// 1.2文件类型
							myMT.setType("1");
							Bitmap saveBitmap = tjBitmap.getShowBitmap();
							// 2.文件,文件名="rgba"+title
							TempUtil.saveBitmap2TempPNG(getApplicationContext(), saveBitmap, "rgba"+title);
							break;
					}
					myMTs.add(myMT);
				}
				// All records are handed over in one call, then the group list is reloaded so the
				// counts and cover images include them.
				myMTOperation.addMT(myMTs);
				updateGroupList();	//更新分组
				Toast.makeText(CollectMTActivity.this, "已下载至本地素材", Toast.LENGTH_SHORT).show();
				//删除已成功保存收藏夹的所有背景
				for (Info info : choiceInfos) {
					// remove(Object) drops one equal element for each saved item.
					infos.remove(info);
				}
				//如果收藏夹已空
				if(infos.size() == 0) {
					finish();
				} else{
					// After a save every remaining item is selected, unlike on first display,
					// where the first item is left out.
					choiceInfos.clear();
					for (Info info : infos){
						choiceInfos.add(info);
					}
					//收藏夹的收集图标列表更新
					collectionLayout.removeAllViews();
					//界面更新
					for (int i = 0; i < infos.size(); i++) {
						// Rebuilds the icon strip as the initial loop in initView does, but
						// without hiding the first item's mark.
						TJBitmap tjBitmap = new TJBitmap(getApplicationContext(),infos.get(i));
						View collectionItem = getLayoutInflater().inflate(R.layout.item_collection_icon, null);
						ImageView collectionImageView = (ImageView) collectionItem.findViewById(R.id.collectionIageView);
						collectionImageView.setImageBitmap(tjBitmap.getShowBitmap());
						collectionLayout.addView(collectionItem);
						final View choice = collectionItem.findViewById(R.id.choice);
						final Info curInfo = infos.get(i);
						collectionItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(choiceInfos.contains(curInfo)){
									choiceInfos.remove(curInfo);
									choice.setVisibility(View.INVISIBLE);
								} else {
									choiceInfos.add(curInfo);
									choice.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}
		});
		// 2.收藏夹列表
		collectionLayout = (LinearLayout) findViewById(R.id.collectionLayout);
		for (int i = 0; i < infos.size(); i++) {
			TJBitmap tjBitmap = new TJBitmap(getApplicationContext(),infos.get(i));
			View collectionItem = getLayoutInflater().inflate(R.layout.item_collection_icon, null);
			ImageView collectionImageView = (ImageView) collectionItem.findViewById(R.id.collectionIageView);
			collectionImageView.setImageBitmap(tjBitmap.getShowBitmap());
			collectionLayout.addView(collectionItem);
			final View choice = collectionItem.findViewById(R.id.choice);
			final Info curInfo = infos.get(i);
			collectionItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap flips membership in choiceInfos and the mark together, keeping the
					// two in step.
					if(choiceInfos.contains(curInfo)){
						choiceInfos.remove(curInfo);
						choice.setVisibility(View.INVISIBLE);
					} else {
						choiceInfos.add(curInfo);
						choice.setVisibility(View.VISIBLE);
					}
				}
			});
			//此处默认不选中第一个
			boolean first = i == 0;
			boolean bMany = infos.size() > 1;
			// Matches onCreate, which drops the first item from choiceInfos only when there are
			// several.
			if(first & bMany){
				choice.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Re-reads all groups from storage and redraws the list; called after a save and after a new
	 * group is created.
	 */
	private void updateGroupList() {
		Map<String, List> mtMap = myMTOperation.findAll();
		groupListAdapter.setMTMap(mtMap);
		groupListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with data is handled; request 100 comes from the add-group
		// button.
		if(resultCode == Activity.RESULT_OK & data != null){
			switch (requestCode){
				case 100:
					String groupName = data.getStringExtra("groupName");
					// A new group whose name equals the default group's name is not created.
					if(!MTConstance.ALL.equals(groupName)){
						myMTOperation.createNewGroup(groupName);
						updateGroupList();
					}
					break;
			}
		}
	}
}

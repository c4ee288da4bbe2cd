/*
 * Shows the user's material groups as a list, loaded through MyMTOperation as a map from group
 * name to that group's list of MyMT items. Tapping a group row passes its items to MyMTActivity. A
 * long press offers to remove the group, and the popup from the top-right button opens
 * AddGroupActivity to create one. Results from both screens come back through onActivityResult,
 * which calls updateGroupList to reload the map into both the field mtMap and the adapter, so row
 * positions and map lookups stay in step.
 */
package com.welrodor.xmaterial.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.utils.ActivityClassUtil;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.R;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCollectionActivity extends UMActivity {

    /**
     * Read from the starting intent; it scopes MyMTOperation and is passed on to MyMTActivity.
     */
    private String userId;
    private ListView collectionListView;
    /**
     * Keyed by group name. The adapter orders its rows by iterating this same map, so looking up
     * getItem(position) here only matches while both hold the same map.
     */
    private Map<String, List> mtMap;
    private MyMTOperation myMTOperation;
    private TextView moreOperationBtn;
    private CollectionListViewAdapter collectionListViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        userId = getIntent().getStringExtra("userId");
        // initView must run first, because afterViews sets the adapter on the list view that
        // initView looks up.
        initView();
        afterViews();

    }

    private void initView() {
        collectionListView = (ListView) findViewById(R.id.collectionListView);
        View back = findViewById(R.id.titleBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moreOperationBtn = (TextView) findViewById(R.id.moreOperationBtn);
        moreOperationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is 130dp square, converted to pixels for this screen.
                int popW = CommonUtil.dip2px(MyCollectionActivity.this, 130);
                int popH = CommonUtil.dip2px(MyCollectionActivity.this, 130);
                View popview = getLayoutInflater().inflate(R.layout.popview_mt_operation, null);
                View add = popview.findViewById(R.id.addGroup);
                View upload = popview.findViewById(R.id.upload);
                View download= popview.findViewById(R.id.download);
                // The true flag makes the popup focusable; together with setOutsideTouchable and
                // the empty ColorDrawable background set below, a touch outside it closes it.
                final PopupWindow popupWindow = new PopupWindow(popview, popW, popH, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                // Drops below the button, shifted 75dp left and 3dp down.
                popupWindow.showAsDropDown(moreOperationBtn, -CommonUtil.dip2px(MyCollectionActivity.this, 75), CommonUtil.dip2px(MyCollectionActivity.this, 3));
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(MyCollectionActivity.this, AddGroupActivity.class);
                        // Request code 100 is handled in onActivityResult, where the returned
                        // groupName becomes a new group.
                        startActivityForResult(intent, 100);
                    }
                });
                upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

            }
        });
    }

    private void afterViews() {
        myMTOperation = new MyMTOperation(this, userId);
        mtMap = myMTOperation.findAll();
        collectionListViewAdapter = new CollectionListViewAdapter(MyCollectionActivity.this, mtMap);
        collectionListView.setAdapter(collectionListViewAdapter);
        collectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == 0) {
                    startActivity(new Intent(MyCollectionActivity.this, ActivityClassUtil.getCollectCardActivity()));
                } else {
                    // getItem returns an empty name for a position past the end of the name list;
                    // the null check skips any row whose name has no group in mtMap.
                    List curGroup = mtMap.get(collectionListViewAdapter.getItem(position));
                    if (curGroup != null) {
                        Intent intent = new Intent(MyCollectionActivity.this, MyMTActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("groupName", collectionListViewAdapter.getItem(position));
                        // The cast needs the stored list to be an ArrayList of Parcelable MyMT
                        // objects, or it throws ClassCastException.
                        intent.putParcelableArrayListExtra("myMTs", (ArrayList<? extends android.os.Parcelable>) curGroup);
                        // Request code 200 reloads the groups on any return, whatever the result
                        // code.
                        startActivityForResult(intent, 200);
                    }
                }
            }
        });
        collectionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The first row (view type 0) cannot be removed; returning false leaves the event
                // unconsumed and shows no dialog.
                if (collectionListViewAdapter.getItemViewType(position) == 0) {

                    return false;
                }
                new AlertDialog.Builder(MyCollectionActivity.this)
                        .setMessage("移除分组，素材将不会被删除，是否继续？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is final so the dialog callback uses the row that was
                                // pressed; the list is reloaded right after the delete.
                                myMTOperation.deleteGroup(collectionListViewAdapter.getItem(position));
                                updateGroupList();
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    /**
     * Re-reads every group, rebuilds the adapter's name list from the new map, then redraws the
     * rows.
     */
    private void updateGroupList() {
        mtMap = myMTOperation.findAll();
        collectionListViewAdapter.setMTMap(mtMap);
        collectionListViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the result code, so returning from a group screen always refreshes the
        // counts and covers.
        if (requestCode == 200) {
            updateGroupList();
        } else if ((resultCode == RESULT_OK) & (data != null)) {
            switch (requestCode) {
                case 100:
                    String groupName = data.getStringExtra("groupName");
                    // No group named 全部 is created; MyMTActivity treats that name specially and
                    // offers only deletion there.
                    if (!"全部".equals(groupName)) {
                        myMTOperation.createNewGroup(groupName);
                        updateGroupList();
                    }
                    break;
            }
        }
    }

    /**
     * Row i shows the i-th entry of the map in its iteration order, with the group name, item
     * count and a cover image.
     */
    class CollectionListViewAdapter extends BaseAdapter {

        Map<String, List> mTMap;
        /**
         * Filled in the same iteration order that getView walks, so getItem(i) names the group
         * drawn on row i.
         */
        List<String> groupNameList = new ArrayList<String>();
        Context context;
        Bitmap goBitmap;

        public CollectionListViewAdapter(Context context, Map mTMap) {
            this.context = context;
            setMTMap(mTMap);
            goBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_go);
        }

        public void setMTMap(Map<String, List> mTMap) {
            this.mTMap = mTMap;
            // Cleared before refilling, so names from a previous map do not linger.
            groupNameList.clear();
            for (Map.Entry<String, List> entry : mTMap.entrySet()) {
                groupNameList.add(entry.getKey());
            }
        }

        @Override
        public int getCount() {
            // Equals groupNameList's size once setMTMap has run.
            return mTMap.size();
        }

        @Override
        public String getItem(int position) {
            // A position past the end returns an empty name instead of throwing.
            return position >= groupNameList.size() ? "" :groupNameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The first row is type 0 and every other row is type 1; the long-press handler uses
            // this to refuse removing the first row.
            return position==0 ? 0:1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call; convertView is not used.
            View view = LayoutInflater.from(context).inflate(R.layout.item_my_collection_list,null);
            TextView groupNameTextView = (TextView) view.findViewById(R.id.groupName);
            TextView totalTextView = (TextView) view.findViewById(R.id.totalTextView);
            int i = 0;
            // Walks the entries up to the requested position. For example, position 2 skips the
            // first two entries, fills the row from the third, then breaks.
            for (Map.Entry<String, List> entry : mTMap.entrySet()) {
                if (i != position) {
                    i++;
                    continue;
                }
                groupNameTextView.setText(entry.getKey());
                totalTextView.setText(entry.getValue().size() + "");
                // Only a non-empty group gets a cover, loaded by TempUtil from the file name of
                // the group's first MyMT.
                if (entry.getValue().size() > 0) {
                    ImageView groupListImageView = (ImageView) view.findViewById(R.id.groupListImageView);
                    groupListImageView.setImageBitmap(TempUtil.getBitmapInTempByNameWithSuffix(context, ((MyMT) entry.getValue().get(0)).getFileName()));
                }
                break;
            }
            return view;
        }
    }
}

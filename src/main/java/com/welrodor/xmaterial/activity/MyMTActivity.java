/*
 * Shows one group's materials in a grid and lets the user select several to delete, remove from
 * the group, or add to another group. The items arrive as the parcelable "myMTs" extra. isChoice
 * switches selection mode on and off, and choiceMyMTs holds the picks. updateBottomBar sets the
 * bottom buttons and the move field from that selection. Every change made here, or a successful
 * return from MoveMTActivity or MoveMTInActivity, ends in updateGrid, which leaves selection mode
 * and re-reads the group by its name through MyMTOperation.
 */
package com.welrodor.xmaterial.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xmaterial.R;
import com.welrodor.xmaterial.adapter.MyMTGridViewAdapter;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;
import java.util.List;

public class MyMTActivity extends UMActivity {

    private GridView gridView;
    private View backBtn;
    private TextView choiceTextView;
    private TextView choiceAllBtn;
    private TextView deleteBtn;
    private TextView moveBtn;
    private View bottom;
    private MyMTGridViewAdapter myMTGridViewAdapter;
    /**
     * While false, taps on grid cells do nothing.
     */
    private boolean isChoice;
    /**
     * The name 全部 changes the delete options and disables the move button when nothing is
     * selected.
     */
    private String groupName;

    // 判断是移动还是添加，0是移动，1是添加
    int move = 0;

    List<MyMT> myMTs;
    /**
     * Holds the same MyMT objects as myMTs; contains and remove match entries with equals.
     */
    List<MyMT> choiceMyMTs = new ArrayList<MyMT>();

    private MyMTOperation myMTOperation;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mt_grid);
        userId = getIntent().getStringExtra("userId");
        // Null when the extra is missing, in which case initView is skipped and no listeners are
        // set.
        myMTs = getIntent().getParcelableArrayListExtra("myMTs");
        groupName = getIntent().getStringExtra("groupName");
        myMTOperation = new MyMTOperation(this, userId);
        if (myMTs != null) {
            initView();
        }
    }

    private void initView() {
        TextView groupNameTextView = (TextView) findViewById(R.id.tv_groupName);
        groupNameTextView.setText(groupName);
        myMTGridViewAdapter = new MyMTGridViewAdapter(this, myMTs);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(myMTGridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isChoice) { // 选择状态下，被选中的素材，图片上会多一个选框
                    ImageView choice = (ImageView) view.findViewById(R.id.choice);
                    // Toggles the tapped item: if it is already picked, it is removed and its
                    // checkmark hidden; otherwise it is added and the checkmark shown on that
                    // cell's view.
                    if (choiceMyMTs.contains(myMTs.get(position))) {
                        choiceMyMTs.remove(myMTs.get(position));
                        choice.setVisibility(View.INVISIBLE);
                    } else {
                        choiceMyMTs.add(myMTs.get(position));
                        choice.setVisibility(View.VISIBLE);
                    }
                    updateBottomBar();
                }
            }
        });
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        choiceTextView = (TextView) findViewById(R.id.choiceTextView);
        choiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button is hidden during selection, so this title button serves as the
                // way out of the mode.
                if (isChoice) {
                    backBtn.setVisibility(View.VISIBLE);
                    cancel();
                } else {
                    backBtn.setVisibility(View.GONE);
                    choice();
                }
                // Runs after choice() has cleared the selection, so the bottom buttons start in
                // their empty state.
                updateBottomBar();
            }
        });
        bottom = findViewById(R.id.bottomBar);
        choiceAllBtn = (TextView) findViewById(R.id.choiceAllBtn);
        deleteBtn = (TextView) findViewById(R.id.deleteBtn);
        moveBtn = (TextView) findViewById(R.id.moveBtn);
        choiceAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                // Selects everything unless everything is already selected. For example, with 5
                // items and 3 picked, all 5 become picked (adapter type 2); with 5 of 5 picked,
                // the list is emptied (type 3).
                if (myMTs != null && choiceMyMTs.size() < myMTs.size()) {
                    myMTGridViewAdapter.setType(2);
                    choiceMyMTs.clear();
                    for (MyMT myMT : myMTs) {
                        choiceMyMTs.add(myMT);
                    }
                } else {
                    myMTGridViewAdapter.setType(3);
                    choiceMyMTs.clear();
                }
                updateBottomBar();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceMyMTs.size() == 0) {
                    CommonUtil.showToast(MyMTActivity.this, "请选择需要删除的素材");
                } else if ("全部".equals(groupName)) {
                    new AlertDialog.Builder(MyMTActivity.this)
                            .setItems(new String[]{"删除素材"},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    myMTOperation.deleteMT(choiceMyMTs);
                                                    updateGrid();
                                                    break;
                                            }
                                        }
                                    })
                            .show();
                }else  {
                    new AlertDialog.Builder(MyMTActivity.this)
                            .setItems(new String[]{"从分组中移除", "删除素材"},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the index of the tapped entry in the items
                                            // array above.
                                            switch (which) {
                                                case 0:
                                                    myMTOperation.removeMTInGroup(choiceMyMTs);
                                                    updateGrid();
                                                    break;
                                                case 1:
                                                    myMTOperation.deleteMT(choiceMyMTs);
                                                    updateGrid();
                                                    break;
                                            }
                                        }
                                    })
                            .show();
                }
            }
        });
        moveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With move 0 the selection is sent to MoveMTActivity. With move 1 (nothing
                // selected, in a named group) MoveMTInActivity opens for this group with no items
                // passed. Both use request code 100, so an OK result refreshes the grid.
                switch (move) {
                    case 0:
                        Intent intent = new Intent(MyMTActivity.this, MoveMTActivity.class);
                        intent.putExtra("userId", userId);
                        // The cast holds because choiceMyMTs is created as an ArrayList.
                        intent.putParcelableArrayListExtra("moveMyMTs", (ArrayList<? extends Parcelable>) choiceMyMTs);
                        startActivityForResult(intent, 100);
                        break;
                    case 1:
                        Intent moveInIntent = new Intent(MyMTActivity.this, MoveMTInActivity.class);
                        moveInIntent.putExtra("userId", userId);
                        moveInIntent.putExtra("groupName", groupName);
                        startActivityForResult(moveInIntent, 100);
                        break;
                }
            }
        });
    }

    /**
     * With nothing selected, delete is greyed and inactive. The move button is greyed and inactive
     * in 全部, and elsewhere becomes 添加 with move set to 1. With a selection, both buttons are
     * active and move is 0. The select-all label flips to 取消全选 once every item is picked.
     */
    private void updateBottomBar() {
        if (choiceMyMTs.size()==0) {
            if ("全部".equals(groupName)) {
                move = 0;
                moveBtn.setText("添加到");
                moveBtn.setTextColor(Color.parseColor("#999999"));
                moveBtn.setClickable(false);
            } else {
                move = 1;
                moveBtn.setText("添加");
                moveBtn.setClickable(true);
            }
            deleteBtn.setTextColor(Color.parseColor("#999999"));
            deleteBtn.setClickable(false);
            choiceAllBtn.setText("全选");

        } else {
            move = 0;
            moveBtn.setText("添加到");
            moveBtn.setTextColor(Color.parseColor("#2fc9e1"));
            deleteBtn.setTextColor(Color.parseColor("#2fc9e1"));
            moveBtn.setClickable(true);
            deleteBtn.setClickable(true);
            // Comparing sizes relies on choiceMyMTs holding only items from myMTs, each at most
            // once, which the toggle and select-all paths keep true.
            if (choiceMyMTs.size() < myMTs.size()) {
                choiceAllBtn.setText("全选");
            } else {
                choiceAllBtn.setText("取消全选");
            }
        }
    }

    /**
     * cancel runs first so selection mode and the adapter type are reset before the list is
     * swapped.
     */
    private void updateGrid() {
        cancel();
        // Re-reads every group and takes this one by name; null means the group no longer exists,
        // so the grid is hidden.
        myMTs = myMTOperation.findAll().get(groupName);
        if (myMTs == null) {
            gridView.setVisibility(View.INVISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            myMTGridViewAdapter.setMyMTs(myMTs);
        }
    }

    /**
     * Leaves choiceMyMTs as it is; choice() clears it when the mode is entered again.
     */
    private void cancel() {
        backBtn.setVisibility(View.VISIBLE);
        isChoice = false;
        choiceTextView.setText("选择");
        bottom.setVisibility(View.GONE);
        myMTGridViewAdapter.setType(0);
    }

    private void choice() {
        isChoice = true;
        choiceMyMTs.clear();
        choiceTextView.setText("取消");
        bottom.setVisibility(View.VISIBLE);
        myMTGridViewAdapter.setType(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results trigger a refresh; a cancelled move leaves the grid and the selection
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    updateGrid();
                    break;
            }
        }
    }
}

/*
 * Shows the current user's stored MyMT records in a grid and lets the user switch a selection mode
 * on and off. initView loads the records once through MyMTDAO for Constants.userID, binds them to
 * the grid adapter, and wires a back button and a toggle label. The isChoice flag decides whether
 * a tap on the label calls choice() or cancel(). Each of these flips the flag, swaps the label
 * text and shows or hides the bottom bar.
 */
package com.garvenor.tjminepage.Ui;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garvenor.tjminepage.Adapter.MyMTGridViewAdapter;
import com.garvenor.tjminepage.R;
import com.garvenor.tjutils.Constants;
import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xmaterial.myMT.dao.MyMTDAO;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.List;

public class MyMTActivity extends UMActivity {
    private TextView choiceTextView;
    /**
     * Starts false, so the first tap on the label enters selection mode.
     */
    private boolean isChoice;
    private View bottom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mt);
        initView();
    }

    private void initView() {
        MyMTDAO mtdao = new MyMTDAO(this);
        List<MyMT> myMTs = mtdao.findAllByUserId(Constants.userID);
        MyMTGridViewAdapter adapter = new MyMTGridViewAdapter(this, myMTs);
        GridView gv = (GridView) findViewById(R.id.gridview);
        gv.setAdapter(adapter);

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMTActivity.this.onBackPressed();
            }
        });

        choiceTextView = (TextView) findViewById(R.id.choiceTextView);
        choiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChoice){
                    // 取消
                    cancel();
                }
                else {
                    // 选择
                    choice();
                }
            }
        });
        bottom  = findViewById(R.id.bottomBar);
    }

    private void cancel() {
        isChoice = false;
        choiceTextView.setText("选择");
        // GONE rather than INVISIBLE, so the bar takes no layout space while selection mode is
        // off.
        bottom.setVisibility(View.GONE);
    }

    private void choice() {
        isChoice = true;
        choiceTextView.setText("取消");
        bottom.setVisibility(View.VISIBLE);
    }
}

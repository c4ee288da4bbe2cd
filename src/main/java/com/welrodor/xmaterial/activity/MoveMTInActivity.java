/*
 * Lets the user pick materials from the all-materials list and puts them into the group named by
 * the "groupName" extra. onCreate loads the user's materials once into allMTs and shows them in a
 * grid. The picked ones are kept in choiceMyMTs, and a tap toggles both the item's membership
 * there and its check mark. Confirm stamps the group name on each picked material, hands the list
 * to MyMTOperation.addMT and returns RESULT_OK. Cancel closes without setting a result.
 */
package com.welrodor.xmaterial.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xmaterial.MTConstance;
import com.welrodor.xmaterial.R;
import com.welrodor.xmaterial.adapter.MyMTGridViewAdapter;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows all of the user's materials ("全部"); the chosen ones are added into the group named by the
 * extra "groupName", then the screen returns RESULT_OK. Needs the extras "userId" and "groupName".
 */
public class MoveMTInActivity extends UMActivity {
    /**
     * The same list the adapter shows, so a grid position indexes straight into it; the screen
     * depends on it not being reordered while it is open.
     */
    private List<MyMT> allMTs;
    /**
     * Picked materials in tap order. MyMT does not override equals, so contains and remove match
     * by object identity, which works because every entry comes from allMTs.
     */
    private List<MyMT> choiceMyMTs = new ArrayList<MyMT>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_mt_in);
        final String groupName = getIntent().getStringExtra("groupName");
        final MyMTOperation myMTOperation = new MyMTOperation(this, getIntent().getStringExtra("userId"));
        // findAll groups materials by key; only the MTConstance.ALL list feeds this screen.
        allMTs = myMTOperation.findAll().get(MTConstance.ALL);
        GridView gridView = (GridView) findViewById(R.id.moveInGrid);
        MyMTGridViewAdapter adapter = new MyMTGridViewAdapter(this, allMTs);
        adapter.setType(1);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's check mark is shown or hidden to match whether its material is
                // now in choiceMyMTs.
                View choice = view.findViewById(R.id.choice);
                if (choiceMyMTs.contains(allMTs.get(position))) {
                    choiceMyMTs.remove(allMTs.get(position));
                    choice.setVisibility(View.INVISIBLE);
                } else {
                    choiceMyMTs.add(allMTs.get(position));
                    choice.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.moveInCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.moveInOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast and leaves the screen open.
                if (choiceMyMTs.size() == 0) {
                    CommonUtil.showToast(MoveMTInActivity.this, "请选择素材");
                    return;
                }
                // Each picked material takes the target group name before addMT receives the list;
                // these objects are also the ones in allMTs.
                for (MyMT myMT : choiceMyMTs) {
                    myMT.setGroupName(groupName);
                }
                myMTOperation.addMT(choiceMyMTs);
                CommonUtil.showToast(MoveMTInActivity.this, "添加成功");
                // RESULT_OK tells the caller that the group gained materials, while cancel
                // finishes without any result.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}

/*
 * Asks the user for the name of a new group and returns it to the calling activity.
 */
package com.welrodor.xmaterial.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xmaterial.R;

/**
 * The user types the name of a new material group. Returns RESULT_OK with the extra "groupName";
 * the caller creates the group.
 */
public class AddGroupActivity extends UMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        final EditText groupNameEdit = (EditText) findViewById(R.id.groupNameEdit);
        findViewById(R.id.addGroupCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no
                // data.
                finish();
            }
        });
        findViewById(R.id.addGroupOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, which shows a toast and
                // keeps the screen open.
                String groupName = groupNameEdit.getText().toString().trim();
                if (groupName.length() == 0) {
                    CommonUtil.showToast(AddGroupActivity.this, "请输入分组名称");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("groupName", groupName);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}

/*
 * Lets the user switch an item between two states, "share" (position 1) and "interested" (position
 * 0, the default), and hands the choice back to the caller. The incoming "position" extra decides
 * which check icon starts visible. Tapping either row moves the check and updates positoin, and
 * the OK button returns that value. Cancel only finishes, so the caller gets no position extra.
 * Umeng analytics timing wraps onResume and onPause.
 */
package com.welrodor.xalbum.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrodor.xalbum.R;
import com.umeng.analytics.MobclickAgent;

public class ShareChangeActivity extends Activity {

    private ImageView imgShare,imgInteres;
    private RelativeLayout rlayoutShare,rlayoutInteres;
    private TextView tvOk,tvCancle;

    /**
     * Only 1 means share; any other value read from the intent is treated like 0 when the icons
     * are first shown.
     */
    private int positoin;  //默认是0  表示感兴趣的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharechange);

        positoin=getIntent().getIntExtra("position",0);

        findView();
        setListener();
    }


    private void findView() {
        imgShare = (ImageView) findViewById(R.id.img_sharechange_share);
        imgInteres = (ImageView) findViewById(R.id.img_sharechange_interes);


        // Only the selected icon is made visible here; the other keeps whatever visibility the
        // layout gives it until a row is tapped.
        if(positoin== 1){
            imgShare.setVisibility(View.VISIBLE);
        }else{
            imgInteres.setVisibility(View.VISIBLE);
        }

        rlayoutShare= (RelativeLayout) findViewById(R.id.rlayout_sharechange_share);
        rlayoutInteres= (RelativeLayout) findViewById(R.id.rlayout_sharechange_interes);

        tvOk = (TextView) findViewById(R.id.tv_sharechange_ok);
        tvCancle = (TextView) findViewById(R.id.tv_sharechange_cancle);
    }


    private void setListener() {
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reusing the launching intent means the result carries every original extra back,
                // with "position" overwritten by the current choice.
                Intent intent=getIntent();
                intent.putExtra("position",positoin);
                // Result code 1 tells the caller the choice was confirmed; the cancel button never
                // calls setResult, so that path ends with the default cancelled result.
                setResult(1,intent);
                finish();
            }
        });

        rlayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgShare.setVisibility(View.VISIBLE);
                imgInteres.setVisibility(View.INVISIBLE);
                positoin=1;
            }
        });

        rlayoutInteres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgInteres.setVisibility(View.VISIBLE);
                imgShare.setVisibility(View.INVISIBLE);
                positoin=0;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计时长
        MobclickAgent.onPause(this);

        //友盟统计更改公开状态
        MobclickAgent.onEvent(getApplicationContext(), "sharechage");
    }
}

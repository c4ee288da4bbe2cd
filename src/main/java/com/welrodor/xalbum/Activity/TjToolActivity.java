/*
 * Shows a grid of image tools and opens the matching editor screen when a tile is tapped. Four
 * tiles start AddSingleActivity with a "to" code that selects its mode: 3 cut, 0 cutout, 2
 * special, 4 layer. Compose and expression open other screens. The cut and layer tiles also
 * forward the "share" value from the launching intent. The cutout, compose and special tiles
 * report the tap through getAlbumToolRecord, which queues a Volley POST on mQueue; onDestroy
 * cancels those tagged requests and stops the queue.
 */
package com.welrodor.xalbum.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DensityUtil;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.utils.ActivityClassUtil;

import java.util.HashMap;
import java.util.Map;

public class TjToolActivity extends UMActivity {

    /**
     * Created in findView and used only for tool log requests; it exists before any tile can be
     * tapped because findView runs before setListener.
     */
    RequestQueue mQueue;

    private ImageView imgback;
    private LinearLayout llayoutCut,llayoutCutout,llayoutSpecial,llayoutLayer,llayoutCompose,llayoutExpression;

    /**
     * Read from the "share" extra, 0 when absent, and passed on unchanged by the cut and layer
     * tiles.
     */
    private int share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tjtool);

        findView();
        setListener();
    }

    private void findView() {
        mQueue = Volley.newRequestQueue(this);
        share=getIntent().getIntExtra("share",0);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // Full screen width in pixels, used to fit two tiles per row.
        int width = wm.getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams paramsTuantu = new RelativeLayout.LayoutParams(
                (width - DensityUtil.dip2px(this,30))/2, (width - DensityUtil.dip2px(this,30))/2);

        imgback= (ImageView) findViewById(R.id.img_tjtool_back);
        llayoutCut= (LinearLayout) findViewById(R.id.llayout_tjtool_cut);
        llayoutCutout= (LinearLayout) findViewById(R.id.llayout_tjtool_cutout);
        llayoutSpecial= (LinearLayout) findViewById(R.id.llayout_tjtool_special);
        llayoutLayer= (LinearLayout) findViewById(R.id.llayout_tjtool_layer);
        llayoutCompose= (LinearLayout) findViewById(R.id.llayout_tjtool_compose);
        llayoutExpression= (LinearLayout) findViewById(R.id.llayout_tjtool_expression);
        // Each tile gets half the width left after a 30 dp margin, with height at a 356:226 ratio.
        // For example, width 1080 with dip2px returning 90 gives (1080-90)/2 = 495 wide and
        // 495*226/356 = 314 high after integer division. Multiplying before dividing keeps that
        // precision.
        llayoutCut.setMinimumWidth((width - DensityUtil.dip2px(this,30))/2);
        llayoutCut.setMinimumHeight(((width - DensityUtil.dip2px(this,30))/2)*226/356);
        llayoutCutout.setMinimumWidth((width - DensityUtil.dip2px(this,30))/2);
        llayoutCutout.setMinimumHeight(((width - DensityUtil.dip2px(this,30))/2)*226/356);
        llayoutSpecial.setMinimumWidth((width - DensityUtil.dip2px(this,30))/2);
        llayoutSpecial.setMinimumHeight(((width - DensityUtil.dip2px(this,30))/2)*226/356);
        llayoutLayer.setMinimumWidth((width - DensityUtil.dip2px(this,30))/2);
        llayoutLayer.setMinimumHeight(((width - DensityUtil.dip2px(this,30))/2)*226/356);
        llayoutCompose.setMinimumWidth((width - DensityUtil.dip2px(this,30))/2);
        llayoutCompose.setMinimumHeight(((width - DensityUtil.dip2px(this,30))/2)*226/356);
        llayoutExpression.setMinimumWidth((width - DensityUtil.dip2px(this,30))/2);
        llayoutExpression.setMinimumHeight(((width - DensityUtil.dip2px(this,30))/2)*226/356);
    }

    private void setListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        llayoutCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TjToolActivity.this,AddSingleActivity.class);
                intent.putExtra("to",3);
                intent.putExtra("share",share);
                startActivity(intent);
            }
        });

        llayoutCutout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged as type "2" before the screen opens; the request runs in the background
                // and does not delay startActivity.
                getAlbumToolRecord("2");  //工具日志

                Intent intent=new Intent(TjToolActivity.this,AddSingleActivity.class);
                intent.putExtra("to", 0);
                startActivity(intent);
            }
        });

        llayoutCompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAlbumToolRecord("3");  //工具日志
                Intent intent=new Intent(TjToolActivity.this, ActivityClassUtil.getBoxBlendActivity());
                startActivity(intent);
            }
        });

        llayoutSpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TjToolActivity.this,AddSingleActivity.class);
                intent.putExtra("to",2);
                startActivity(intent);

                // Here type "4" is queued after startActivity, unlike the other two logging tiles,
                // but the request is asynchronous either way.
                getAlbumToolRecord("4");  //工具日志
            }
        });

        llayoutLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TjToolActivity.this,AddSingleActivity.class);
                intent.putExtra("to",4);
                intent.putExtra("share",share);
                startActivity(intent);
            }
        });

        llayoutExpression.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TjToolActivity.this,ExpressionModelActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Requests tagged "getalbumtoolrecord" are cancelled so their listeners don't run after
        // the activity is gone, then the queue's dispatcher threads are stopped.
        if (mQueue != null) {
            mQueue.cancelAll("getalbumtoolrecord");
            mQueue.stop();
        }
        super.onDestroy();
    }

    //获取 DIY对帖工具工具 日志
    private void getAlbumToolRecord(final String type){
        // Posts one tool-usage record of the given type. The response is only printed and errors
        // are ignored, so a failed log never affects the screen.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                Constants.UrlAlbumToolRecord,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.println("工具日志 = "+s);
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<String, String>();
                // userID is sent only when set, while UUID is always sent; type is the tile code
                // captured through the final parameter.
                if(Constants.userID!=null){
                    hashMap.put("userID", Constants.userID); // 用户ID
                }
                hashMap.put("UUID",Constants.uuid);
                hashMap.put("type",type);

                return hashMap;
            }
        };
        // This tag is what lets onDestroy cancel pending log requests.
        request.setTag("getalbumtoolrecord");
        mQueue.add(request);
    }
}

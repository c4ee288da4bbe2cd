package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvenor.tj.AppContext;
import com.garvenor.tjminepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyComment;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.MyComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hub for the three comment categories. Each row opens MyCommentActivity with a "type" extra, and
 * each row's badge shows how many status-0 rows of that type exist.
 */
public class ChooseCommentActivity extends Activity{

	private TextView tvCopy,tvLike,tvReply;
	private RelativeLayout rlayoutCopy,rlayoutLike,rlayoutReply;
	private ImageView imgBack;
	
	private DBMyComment dbMyComment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecomment);
		findView();
		setListener();
		getMyComment();
	}

	/**
	 * The new messages about the user's themes and posts (each is sent once): stored unread
	 * (status 0) in tbl_mycomment, then the badges are counted again.
	 */
	private void getMyComment() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlMyComment,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						DetailInfo detailInfo = JsonParser.parserDetailInfo(s);
						if (detailInfo != null && "1".equals(detailInfo.getStatus())) {
							List<MyComment> list = new ArrayList<MyComment>();
							for (DetailInfo.ResultInfo r : detailInfo.getResult()) {
								list.add(new MyComment(Integer.valueOf(r.getType()), Integer.valueOf(Constants.userID),
										Integer.valueOf(r.getUsid()), r.getUsnm(), r.getAvatPath(), Integer.valueOf(r.getTpid()),
										r.getTpnm(), Integer.valueOf(r.getThid()), Integer.valueOf(r.getPtid()),
										Integer.valueOf(r.getPrid()), r.getFile(), r.getText(), r.getTgfl(), r.getTgtx(),
										Long.valueOf(r.getTmrs()), 0, detailInfo.getURLHeader(), detailInfo.getAvatURLHeader()));
							}
							dbMyComment = new DBMyComment(ChooseCommentActivity.this);
							dbMyComment.add(list);
							dbMyComment.closeDB();
							showCount();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				System.out.println("结果" + volleyError.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authorityKey", "YOUR_AUTHORITY_KEY");
				map.put("userID", Constants.userID);
				map.put("token", Constants.token);
				return map;
			}
		};
		stringRequest.setTag("getmycomment");
		AppContext.requestQueue(this).add(stringRequest);
	}

	private void findView() {
		rlayoutCopy = (RelativeLayout)findViewById(R.id.rlayout_choosecomment_copynext);
		rlayoutLike = (RelativeLayout)findViewById(R.id.rlayout_choosecomment_likenext);
		rlayoutReply = (RelativeLayout)findViewById(R.id.rlayout_choosecomment_replynext);
		tvCopy = (TextView)findViewById(R.id.tv_choosecomment_copynext);
		tvLike = (TextView)findViewById(R.id.tv_choosecomment_likenext);
		tvReply = (TextView)findViewById(R.id.tv_choosecomment_replynext);
		imgBack = (ImageView)findViewById(R.id.img_choosecomment_back);
	}
	
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Reply opens type 2, but its badge counts types 2 and 4 together.
		rlayoutReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseCommentActivity.this, MyCommentActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		rlayoutLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseCommentActivity.this, MyCommentActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		rlayoutCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseCommentActivity.this, MyCommentActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});
	}

	/**
	 * Counts the current user's rows with status 0 for one type, opening and closing the database
	 * on every call. Constants.userID must parse as an int, or parseInt throws
	 * NumberFormatException.
	 */
	private int select(int type){
		dbMyComment = new DBMyComment(ChooseCommentActivity.this);
		String sql = "Select * from tbl_mycomment where muserID = " + Integer.parseInt(Constants.userID) + " and status = 0 and type =" + type ;
		List<MyComment> list = dbMyComment.query(sql);
		dbMyComment.closeDB();
		return list.size();
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		showCount();
	}

	private void showCount() {
		if (select(1)!=0){
			tvLike.setVisibility(View.VISIBLE);
			tvLike.setText(select(1)+"");
		}else {
			tvLike.setVisibility(View.GONE);
		}	
		if (select(3)!=0){
			tvCopy.setVisibility(View.VISIBLE);
			tvCopy.setText(select(3)+"");
		}else {
			tvCopy.setVisibility(View.GONE);
		}		
		// For example, 3 rows of type 2 and 1 of type 4 show "4".
		if ((select(2)+select(4))!=0){
			tvReply.setVisibility(View.VISIBLE);
			tvReply.setText((select(2)+select(4))+"");
		}else {
			tvReply.setVisibility(View.GONE);
		}		
	}
}

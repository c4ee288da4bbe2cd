/*
 * Lets the user edit their nickname and send it to the server. The field starts with
 * Constants.userName passed through basedecode. Tapping Complete checks that the text is
 * non-empty, at least four characters long and not all digits, and only then does modifyName post
 * it. The reply's status decides whether the new name, in base form, goes into Constants.userName
 * and the tj.userinfo preference under "nickname". The screen then closes with result 1.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garvenor.tjminepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.GsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ModifyNameActivity extends Activity {

	/**
	 * Opened in findView; the success handler writes the new nickname through it.
	 */
	SharedPreferences mySharedPreferences;
	private TextView tvComplete;
	private ImageView imgBack, imgDelete;
	private EditText etName;
	private RelativeLayout rlayoutName;
	// volley
	RequestQueue mQueue;
	/**
	 * Converts between the field text and the base form kept in Constants and sent to the server.
	 */
	ImageDealUtil imageDealUtil = new ImageDealUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyname);
		findView();
		setListenr();
	}

	private void findView() {
		mySharedPreferences = getSharedPreferences("tj.userinfo",
				Activity.MODE_PRIVATE);
		// One queue per screen, stopped in onDestroy.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		tvComplete = (TextView) findViewById(R.id.tv_modifyname_complete);
		imgBack = (ImageView) findViewById(R.id.img_modifyname_back);
		imgDelete = (ImageView) findViewById(R.id.img_modifyname_delete);
		etName = (EditText) findViewById(R.id.et_modifyname);
		// Constants.userName holds the name in base form, so it is decoded before being shown.
		etName.setText(imageDealUtil.basedecode(Constants.userName));
		rlayoutName = (RelativeLayout) findViewById(R.id.rlayout_modifyname_name);
	}

	private void setListenr() {
		rlayoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failing one shows a message; "1234"
				// passes the length check and is stopped by isNumeric, while "ab12" passes all
				// three. A Toast duration of 0 equals Toast.LENGTH_SHORT.
				if (etName.getText().toString().equals("")) {
					Toast.makeText(ModifyNameActivity.this, "名字不能为空！", 0)
							.show();
				} else if (etName.getText().length() < 4) {
					Toast.makeText(ModifyNameActivity.this, "名字不能小于4个字！", 0)
							.show();
				} else if (isNumeric(etName.getText().toString())) {
					Toast.makeText(ModifyNameActivity.this, "名字不能全部为数字！", 0)
							.show();
				} else {
					modifyName();
				}
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the field; nothing is sent until Complete is tapped.
				etName.setText("");
			}
		});
	}

	private void modifyName() {
		// getParams runs when the queue builds the request body, so it reads the field text at
		// send time.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				Constants.UrlModifyName, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("修改姓名" + response);
						Gson gson = new Gson();
						GsonParse res = gson
								.fromJson(response, GsonParse.class);
						// Status "1" stores the name locally, "3" and "4" only show a message, and
						// any other status shows nothing before the screen closes.
						if (res.status.equals("1")) {
							Constants.userName = imageDealUtil.base(etName
									.getText().toString());
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							editor.putString("nickname", Constants.userName);
							editor.commit();
						} else if (res.status.equals("3")) {
							Toast.makeText(ModifyNameActivity.this, "昵称已被占用！", 0)
									.show();
						} else if (res.status.equals("4")) {
							Toast.makeText(ModifyNameActivity.this,
									"昵称中包含敏感词！", 0).show();
						}
						// Reached for every parsed status, so the caller gets result 1 whether or
						// not the name was accepted.
						setResult(1);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error a message is shown and the screen stays open.
						System.out.println("结果" + error.toString());
						Toast.makeText(ModifyNameActivity.this, "网络错误，修改失败！", 0).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authorityKey", "YOUR_AUTHORITY_KEY");
				params.put("token", Constants.token);
				params.put("userID", Constants.userID);
				// Sent in the same base form that is stored on success.
				params.put("userName",
						imageDealUtil.base(etName.getText().toString()));
				return params;
			}
		};
		stringRequest.setTag("modifyName");
		mQueue.add(stringRequest);
	}

	/**
	 * True when every character passes Character.isDigit, which also accepts non-ASCII digits. For
	 * example, "12a4" returns false at index 2. An empty string also yields true, but the
	 * empty-text check runs first.
	 */
	public static boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			System.out.println(str.charAt(i));
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so Umeng can time the visit.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Counts one "modifyname" event each time the screen is paused.
		MobclickAgent.onEvent(getApplicationContext(), "modifyname");
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatcher threads once the screen is torn down.
		mQueue.stop();
		super.onDestroy();
	}
}

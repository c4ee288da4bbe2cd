/*
 * Lets the user edit a signature of up to 50 characters and post it to the server. The field
 * starts with Constants.signature passed through basedecode, with the cursor at the end. A
 * TextWatcher keeps a live character counter, trims input beyond 50 characters and turns the
 * counter red or grey. Tapping Complete sends the text in base form without further checks, and
 * the reply handler decides whether it is stored.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ModifySignatureActivity extends Activity {

	/**
	 * mHasNum shows the current count, and tvNum is recoloured together with it.
	 */
	private TextView tvComplete, mHasNum, tvNum;
	private ImageView imgBack;
	private EditText etSignature;
	// volley
	RequestQueue mQueue;
	ImageDealUtil imageDealUtil = new ImageDealUtil();
	/**
	 * Offset added to the text length for the counter; it stays 0, so the counter shows the plain
	 * length.
	 */
	int mNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifysignature);
		findView();
		setListener();
	}

	private void findView() {
		mQueue = Volley.newRequestQueue(getApplicationContext());
		tvComplete = (TextView) findViewById(R.id.tv_modifysignature_complete);
		mHasNum = (TextView) findViewById(R.id.tv_modifysignature_num);
		tvNum = (TextView) findViewById(R.id.textView);
		imgBack = (ImageView) findViewById(R.id.img_modifysignature_back);
		etSignature = (EditText) findViewById(R.id.et_modifysignature_signature);
		// With no stored signature the field starts empty.
		if (Constants.signature != null) {
			etSignature.setText(imageDealUtil.basedecode(Constants.signature));
			Editable etext = etSignature.getText();
			// Puts the cursor after the loaded text so typing appends to it.
			Selection.setSelection(etext, etext.length());
		}
	}

	private void setListener() {
		tvComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifySignature();
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Initial counter text; afterTextChanged overwrites it on the first edit.
		mHasNum.setText(String.valueOf(mNum));
		etSignature.addTextChangedListener(new TextWatcher() {
			// mTemp is set to the Editable being changed, so its length is the current text
			// length.
			private CharSequence mTemp;
			private int mSelectionStart;
			private int mSelectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				mTemp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With mNum at 0, a 12-character signature shows "12".
				int number = mNum + s.length();
				mHasNum.setText(String.valueOf(number));
				mSelectionStart = etSignature.getSelectionStart();
				mSelectionEnd = etSignature.getSelectionEnd();
				if (mTemp.length() > 50) {
					// Removes the character before the cursor. Typing a 51st character at the end
					// gives a selection of 51..51, so delete(50, 51) leaves 50 characters.
					// Changing s here makes Android call afterTextChanged again, so a longer paste
					// is trimmed one character per nested call until 50 remain.
					s.delete(mSelectionStart - 1, mSelectionEnd);
					int tempSelection = mSelectionEnd;
					Editable etext = etSignature.getText();
					Selection.setSelection(etext, etext.length());
					// Runs after the nested call has set grey for 50 characters, so the counter
					// ends red at 50.
					mHasNum.setTextColor(Color.parseColor("#fa2d4c"));
					tvNum.setTextColor(Color.parseColor("#fa2d4c"));
				} else {
					// At or under the limit, both counter views return to grey.
					mHasNum.setTextColor(Color.parseColor("#999999"));
					tvNum.setTextColor(Color.parseColor("#999999"));
				}
			}
		});
	}

	private void modifySignature() {
		// No empty or length check is made here; whatever the field holds is posted.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				Constants.UrlModifySignature, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("结果" + response);
						Gson gson = new Gson();
						GsonParse res = gson
								.fromJson(response, GsonParse.class);
						// Only status "1" updates Constants.signature and the preference, in base form, then
						// returns result 2 and closes the screen. Other statuses show a message and stay open.
						if (res.status.equals("1")) {
							Constants.signature = imageDealUtil
									.base(etSignature.getText().toString());
							// Kept in the preference MainActivity reads at start, as ModifyNameActivity keeps the name.
							getSharedPreferences("tj.userinfo", Activity.MODE_PRIVATE).edit()
									.putString("signature", Constants.signature).commit();
							setResult(2);
							finish();
						} else {
							Toast.makeText(ModifySignatureActivity.this, "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("结果" + error.toString());
						Toast.makeText(ModifySignatureActivity.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authorityKey", "YOUR_AUTHORITY_KEY");
				params.put("token", Constants.token);
				params.put("userID", Constants.userID);
				// Sent in base form, matching the value stored on success.
				params.put("signatureText",
						imageDealUtil.base(etSignature.getText().toString()));
				return params;
			}
		};
		stringRequest.setTag("modifySignature");
		mQueue.add(stringRequest);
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
		MobclickAgent.onEvent(getApplicationContext(), "modifysignature");
	}

	@Override
	protected void onDestroy() {
		// Cancelling by tag keeps the pending request's handlers from running after the screen is
		// destroyed.
		mQueue.cancelAll("modifySignature");
		mQueue.stop();
		super.onDestroy();
	}
}

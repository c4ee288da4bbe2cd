/*
 * Lets a signed-in user edit their nickname, signature and avatar, sending each change to the
 * server as a Volley POST. On creation it fills the fields from Constants through
 * imageDealUtil.basedecode and loads the current avatar with ImageLoader; once that load
 * completes, the avatar is posted straight back through modifyAvatar. Tapping the register view
 * checks the name and calls modifyName. Only its status-1 handler calls modifySignature, so the
 * signature request always follows a saved name. Picking a picture in the album activity replaces
 * bitmap and posts it again. The methods share bitmap, the "tj.userinfo" preferences and one
 * request queue.
 */
package com.garvenor.tjutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.garvenor.tjutils.Model.GsonParse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity{
    private EditText etName;
    private TextView tvID;
    private TextView tvRegister;
    private TextView mHasNum;
    private TextView tvNum;
    private TextView tvCancle;
    private ImageView imgPicture;
    private ImageView imgChange;
    private EditText etSignature;
    /**
     * Avatar to upload, set by the image-load callback or by onActivityResult; modifyAvatar reads
     * it when the queue builds the request body, so it must be assigned before modifyAvatar is
     * called.
     */
    private Bitmap bitmap = null;
    RequestQueue mQueue;
    /**
     * Offset added to the signature length shown in mHasNum; it stays 0, so the counter shows the
     * plain length.
     */
    int mNum = 0;
    SharedPreferences mySharedPreferences;
    private final String IMAGE_TYPE = "image/*";
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findView();
        setListener();
    }
    private void findView(){
        // The same preferences file the name and signature handlers write to and VipUtil reads.
        mySharedPreferences = getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE);
        // One queue for this screen; onDestroy stops it.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        
        etName = (EditText)findViewById(R.id.et_register_name);
        etName.setText(imageDealUtil.basedecode(Constants.userName));
        tvID = (TextView)findViewById(R.id.tv_register_id);
        tvID.setText(Constants.userID);
        tvRegister = (TextView)findViewById(R.id.tv_register_register);
        mHasNum = (TextView)findViewById(R.id.tv_register_num);
        tvNum = (TextView)findViewById(R.id.textView);
        tvCancle = (TextView)findViewById(R.id.tv_register_cancle);
        imgPicture = (ImageView)findViewById(R.id.img_register_picture);
        // The load is asynchronous and only the complete callback acts, so each opening of the
        // screen sends one avatar upload if the load succeeds and none if it fails.
        imageLoader.loadImage(Constants.avatar,Constants.optionsImageLoader, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                imgPicture.setImageBitmap(loadedImage);
                bitmap = loadedImage;
                modifyAvatar();
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                
            }
        });
        imgChange = (ImageView)findViewById(R.id.img_register_change);
        etSignature = (EditText)findViewById(R.id.et_register_signature);
        // Set before the watcher is attached, so the prefilled signature does not go through the
        // watcher; setListener sets the counter from its length.
        etSignature.setText(imageDealUtil.basedecode(Constants.signature));
    }
    
    private void setListener(){
        tvRegister.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Checks run in order: empty, shorter than 4 characters, then all digits. The
                // first one that fails shows its toast and sends nothing. For example, "abc" fails
                // the length check, and "1234" passes it but fails isNumeric.
                if(etName.getText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this, "名字不能为空！", Toast.LENGTH_SHORT).show();
                }else{
                    if(etName.getText().length()<4){
                        Toast.makeText(RegisterActivity.this, "名字不能小于4个字！", Toast.LENGTH_SHORT).show();
                    }else{
                        if(isNumeric(etName.getText().toString())){
                            Toast.makeText(RegisterActivity.this, "名字不能全部为数字！", Toast.LENGTH_SHORT).show();
                        }else{
                            // The signature request is sent only after the name is accepted, and
                            // its response handler sets the result and finishes.
                            modifyName();
                        }
                    }
                }
                
            }
            
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Leaving without saving sets Constants.userName to base of the user ID, the same
                // as the back key does in onKeyUp.
                Constants.userName = imageDealUtil.base(Constants.userID);
                finish();
            }
        });
        
        imgChange.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = null;
                try {
                    // The album picker is looked up by class name at run time, and its result
                    // returns to onActivityResult with request code 0.
                    intent = new Intent(RegisterActivity.this, Class.forName("com.welrodor.xalbum.Activity.AddSingleActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                startActivityForResult(intent, 0);    
            }
        });
        mHasNum.setText(String.valueOf(mNum + etSignature.getText().length()));
        etSignature.addTextChangedListener(new TextWatcher() {
            // Last text passed to onTextChanged; afterTextChanged checks its length against the
            // 50-character limit.
            private CharSequence mTemp;
            private int mSelectionStart;
            private int mSelectionEnd;
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                mTemp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trace of typing a 51st character: the count shows 51, then the character before
                // the cursor and any selected text are deleted. setText re-enters this watcher,
                // which shows 50 in grey. The outer call then restores the cursor and turns both
                // labels red, so a full field ends at 50 in red.
                int number = mNum + s.length();
                mHasNum.setText(String.valueOf(number));
                mSelectionStart = etSignature.getSelectionStart();
                mSelectionEnd = etSignature.getSelectionEnd();
                if(mTemp.length() > 50){
                    s.delete(mSelectionStart - 1, mSelectionEnd);
                    // setText resets the cursor, so the end position is kept here and restored
                    // right after.
                    int tempSelection = mSelectionEnd;
                    etSignature.setText(s);
                    etSignature.setSelection(tempSelection);
                    mHasNum.setTextColor(Color.parseColor("#fa2d4c"));
                    tvNum.setTextColor(Color.parseColor("#fa2d4c"));
                }else{
                    mHasNum.setTextColor(Color.parseColor("#999999"));
                    tvNum.setTextColor(Color.parseColor("#999999"));
                }
            }
        });
    }
    
    private void modifyAvatar() {
        // On status 1 the handler clears both ImageLoader caches so stored copies of the old
        // avatar are dropped, shows bitmap, and stores the returned avatURL in Constants.avatar.
        // Other statuses and network errors are only logged.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.UrlModifyAvatar, 
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("结果" + response);
                Gson gson = new Gson();
                GsonParse model = gson.fromJson(response, GsonParse.class);
                if(model.status.equals("1")) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    imgPicture.setImageBitmap(bitmap);
                    Constants.avatar = model.avatURL;
                }

            }
        }, new Response.ErrorListener() {      
            @Override
            public void onErrorResponse(VolleyError error) {               
                System.out.println("结果" + error.toString());
            }    
        }) {  
            @Override
            protected Map<String, String> getParams() throws AuthFailureError { 
                Map<String, String>  map = new HashMap<String, String> ();   
                map.put("authorityKey","YOUR_AUTHORITY_KEY");
                map.put("token",Constants.token);
                map.put("userID",Constants.userID);
                // The bitmap is passed through compSize with 100 and then base64-encoded by
                // imageDealUtil.
                map.put("avatarData",imageDealUtil.Bitmap2StrByBase64(ImageDealUtil.compSize(bitmap, 100)));
                return map;   
            }       
        };  
        postRequest.setTag("modifyAvatar");
        mQueue.add(postRequest);
    }
    
    /**
     * Any status other than 1, 3 or 4 does nothing visible, and a network error shows a toast; in
     * both cases the screen stays open so the user can retry.
     */
    private void modifyName() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.UrlModifyName, 
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("修改姓名" + response);
                Gson gson = new Gson();
                GsonParse model = gson.fromJson(response, GsonParse.class);
                // Status 1 updates the shared name, saves it and sends the signature. Statuses 3
                // and 4 only show a message and keep the screen open.
                if(model.status.equals("1")) {
                    // Recomputed from the field, the same value getParams sent, and committed
                    // synchronously under "nickname" so later reads of the preferences see it.
                    Constants.userName = imageDealUtil.base(etName.getText().toString());
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("nickname", Constants.userName);
                    editor.commit();
                    // Result 1 records that the name was saved. The signature handler replaces it
                    // with 2, but a network error there leaves 1 set for when the screen is
                    // closed.
                    setResult(1);
                    modifySignature();
                }else if(model.status.equals("3")){
                    Toast.makeText(RegisterActivity.this, "昵称已被占用！", Toast.LENGTH_SHORT).show();
                }else if(model.status.equals("4")){
                    Toast.makeText(RegisterActivity.this, "昵称中包含敏感词！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {      
            @Override
            public void onErrorResponse(VolleyError error) {               
                System.out.println("结果" + error.toString());
                Toast.makeText(RegisterActivity.this, "网络错误，修改失败！", Toast.LENGTH_SHORT).show();
            }    
        }) {  
            @Override
            protected Map<String, String> getParams() throws AuthFailureError { 
                Map<String, String>  map = new HashMap<String, String> ();   
                map.put("authorityKey","YOUR_AUTHORITY_KEY");
                map.put("token",Constants.token);
                map.put("userID",Constants.userID);
                map.put("userName",imageDealUtil.base(etName.getText().toString()));
                return map;   
            }       
        };  
        postRequest.setTag("modifyName");
        mQueue.add(postRequest);
    }
    
    private void modifySignature() {
        // Sends base of the current signature text, read at send time, and on network error only
        // shows a toast without finishing.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.UrlModifySignature, 
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("修改签名结果" + response);
                Gson gson = new Gson();
                GsonParse model = gson.fromJson(response, GsonParse.class);
                // Only status 1 updates the shared signature and saves it, but the screen finishes
                // with result 2 whatever the status.
                if(model.status.equals("1")) {
                    Constants.signature = imageDealUtil.base(etSignature.getText().toString());
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("signature", Constants.signature);
                    editor.commit();
                }
                setResult(2);
                finish();
            }
        }, new Response.ErrorListener() {      
            @Override
            public void onErrorResponse(VolleyError error) {               
                System.out.println("结果" + error.toString());
                Toast.makeText(RegisterActivity.this, "网络错误，修改失败！", Toast.LENGTH_SHORT).show();
            }    
        }) {  
            @Override
            protected Map<String, String> getParams() throws AuthFailureError { 
                Map<String, String>  map = new HashMap<String, String> ();   
                map.put("authorityKey","YOUR_AUTHORITY_KEY");
                map.put("token",Constants.token);
                map.put("userID",Constants.userID);
                map.put("signatureText",imageDealUtil.base(etSignature.getText().toString()));
                return map;   
            }       
        };  
        postRequest.setTag("modifySignature");
        mQueue.add(postRequest);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            Constants.userName = imageDealUtil.base(Constants.userID);
            finish();
            break;
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for the analytics SDK is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further requests are processed once the screen is
        // gone.
        mQueue.stop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Logs a "register" event on every pause, so both leaving the screen and sending it to the
        // background count.
        MobclickAgent.onEvent(getApplicationContext(), "register");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
          // Only results for request code 0, the album picker, are handled, and only when they
          // carry data.
          if (null != data && requestCode == 0) {
              Info info = data.getParcelableExtra("info");
              if (null != info) {
                  // The bitmap to show is taken before tjBitmap.delete() runs, and modifyAvatar
                  // then uploads it.
                  TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), info);
                  bitmap = tjBitmap.getShowBitmap();
                  tjBitmap.delete();
                  modifyAvatar();
              }
        }
    }
    
    /**
     * Returns true only when every character passes Character.isDigit, which also accepts digits
     * from other scripts. The first non-digit returns false, so "a123" stops at index 0. An empty
     * string returns true, but the click handler rejects empty names before calling this.
     */
    public static boolean isNumeric(String str){ 
        for (int i = 0; i < str.length(); i++){ 
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))){ 
                return false; 
            } 
         } 
      return true; 
    }
}

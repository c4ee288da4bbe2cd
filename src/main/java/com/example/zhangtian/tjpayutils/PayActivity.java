/*
 * Screen with a back button and a pay button. Pay disables the button and posts an order request
 * through Volley. A status of "1" hands the order to WxPayService; a paid result closes the
 * screen, and any other outcome shows a message and re-enables the button through showResult. The
 * pending request is cancelled by its tag in onStop.
 */
package com.example.zhangtian.tjpayutils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tj.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.WxOrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The VIP offer. Paying asks the server for an order and hands it to the payment service; the VIP
 * state itself is never written here.
 */
public class PayActivity extends Activity {
    /**
     * Queue owned by this activity; the request added to it is tagged so onStop can cancel it.
     */
    private RequestQueue mQueue;
    private TextView payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        mQueue = Volley.newRequestQueue(this);
        payResult = (TextView) findViewById(R.id.pay_result);
        findViewById(R.id.pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second order while one is pending; showResult makes the button
                // clickable again.
                v.setClickable(false);
                payResult.setText(R.string.pay_ordering);
                getOrder();
            }
        });
    }

    private void getOrder() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.UrlWxOrder,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        WxOrderInfo order = JsonParser.parserWxOrderInfo(response);
                        // Only status "1" goes on to payment; every other value is reported as an
                        // order failure.
                        if (order.status.equals("1")) {
                            WxPayService.pay(PayActivity.this, order, new WxPayService.PayCallback() {
                                @Override
                                public void onPayResult(boolean paid) {
                                    if (paid) {
                                        // A completed payment closes the screen and leaves the
                                        // button disabled.
                                        finish();
                                    } else {
                                        showResult(getString(R.string.pay_not_done));
                                    }
                                }
                            });
                        } else {
                            showResult(getString(R.string.pay_order_fail));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showResult(getString(R.string.pay_order_fail));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("userID", Constants.userID);
                return map;
            }
        };
        // Same tag that onStop cancels, so the listeners do not run after the screen is stopped.
        stringRequest.setTag("wxorder");
        mQueue.add(stringRequest);
    }

    private void showResult(String text) {
        payResult.setText(text);
        // Re-enabled on every failure path, undoing the disable in the click handler.
        findViewById(R.id.pay_btn).setClickable(true);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mQueue.cancelAll("wxorder");
    }
}

/*
 * Shows one user's card in a dialog. The constructor inflates the layout, finds the three views,
 * wires the close button and at once posts the user id to the card route. The reply arrives later
 * on the main thread and fills the views, so the views must be found before getCard runs. A
 * listener set right after construction is still in time for the reply, because Volley posts its
 * delivery to the main thread's queue, which runs only after the current call finishes.
 */
package com.garvenor.tjutils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvenor.tj.AppContext;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's name card: avatar, name and signature of the user id it is given, fetched from the
 * server (UrlUserCard). Once the card is loaded, refreshPriorityUI gets the user's current name
 * (Base64, as the lists carry it), so the caller can update an author name it shows; the close
 * button calls onClick and closes the card.
 */
public class CardDialog extends Dialog {

    /**
     * Both callbacks are optional; with no listener the card still loads and still closes.
     */
    public interface OnDialogClickClose {
        void refreshPriorityUI(String userName);

        void onClick(View v);
    }

    /** The reply of UrlUserCard. */
    static class Card {
        /**
         * Only the value "1" counts as success; name and signature arrive Base64-encoded.
         */
        String status;
        String userName;
        String signature;
        String avatURL;
    }

    private final String userID;
    private OnDialogClickClose onDialogClickClose;
    private TextView tvName, tvSignature;
    private ImageView imgIcon;
    private RequestQueue mQueue;
    ImageDealUtil imageDealUtil = new ImageDealUtil();

    public CardDialog(Context context, String id) {
        super(context);
        this.userID = id;
        setContentView(R.layout.dialog_card);
        tvName = (TextView) findViewById(R.id.card_name);
        tvSignature = (TextView) findViewById(R.id.card_signature);
        imgIcon = (ImageView) findViewById(R.id.card_icon);
        // The caller's onClick runs before dismiss, so it still finds the dialog showing.
        findViewById(R.id.card_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickClose != null) {
                    onDialogClickClose.onClick(v);
                }
                dismiss();
            }
        });
        mQueue = AppContext.requestQueue(context);
        getCard();
    }

    public void setOnDialogClickClose(OnDialogClickClose onDialogClickClose) {
        this.onDialogClickClose = onDialogClickClose;
    }

    private void getCard() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlUserCard, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Card card = new Gson().fromJson(response, Card.class);
                // Any other status leaves the layout's default texts and icon in place, and so
                // does a reply without one.
                if ("1".equals(card.status)) {
                    tvName.setText(imageDealUtil.basedecode(card.userName));
                    tvSignature.setText(imageDealUtil.basedecode(card.signature));
                    ImageLoader.getInstance().displayImage(card.avatURL, imgIcon, Constants.optionsImageLoader);
                    if (onDialogClickClose != null) {
                        // The name is passed still encoded, matching the Base64 names the lists
                        // keep.
                        onDialogClickClose.refreshPriorityUI(card.userName);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only printed; the card stays blank and refreshPriorityUI is
                // not called.
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("userID", userID);
                return params;
            }
        };
        // The tag lets a caller drop this request with cancelAll("getcard") on the same queue, for
        // example when the dialog closes before the reply.
        request.setTag("getcard");
        mQueue.add(request);
    }
}

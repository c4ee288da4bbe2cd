/*
 * Shows the user's avatar, name and signature, read from Constants, and wires each row to one of
 * the user's screens. Name and signature are passed through basedecode. The avatar is loaded only
 * when its address is non-empty. Tapping the name or signature opens its editing screen for a
 * result. A returning result code of 1 or 2 re-reads Constants and redraws all three. The other
 * rows open their screens directly, and only the collection screen receives the user's id.
 */
package com.garvenor.tj.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zhangtian.tjpayutils.PayActivity;
import com.garvenor.tj.R;
import com.garvenor.tjminepage.Ui.BindActivity;
import com.garvenor.tjminepage.Ui.ChooseCommentActivity;
import com.garvenor.tjminepage.Ui.ModifyNameActivity;
import com.garvenor.tjminepage.Ui.ModifySignatureActivity;
import com.garvenor.tjminepage.Ui.MyAnnounceActivity;
import com.garvenor.tjminepage.Ui.MyCollectActivity;
import com.garvenor.tjminepage.Ui.MyCommuneActivity;
import com.garvenor.tjminepage.Ui.MyRecommendActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xmaterial.activity.MyCollectionActivity;

/**
 * 我的: the signed-in user's avatar, name and signature, and the ways into the user's own screens.
 * MainActivity shows it only when Constants.userID is set. The name (result 1) and the signature
 * (result 2) are shown again when their screens return.
 */
public class TabMy extends Fragment {

    private ImageView imgAvatar;
    private TextView tvName, tvSignature;
    ImageDealUtil imageDealUtil = new ImageDealUtil();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_my, container, false);
        imgAvatar = (ImageView) view.findViewById(R.id.img_my_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_my_name);
        tvSignature = (TextView) view.findViewById(R.id.tv_my_signature);
        // Listeners are attached before showUser fills the views; both need the views found just
        // above.
        setListener(view);
        showUser();
        return view;
    }

    private void setListener(View view) {
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1; the code returned by the screen is what onActivityResult checks.
                startActivityForResult(new Intent(getActivity(), ModifyNameActivity.class), 1);
            }
        });
        tvSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2, handled the same way as the name.
                startActivityForResult(new Intent(getActivity(), ModifySignatureActivity.class), 2);
            }
        });
        open(view, R.id.rlayout_my_commune, MyCommuneActivity.class);
        open(view, R.id.rlayout_my_message, ChooseCommentActivity.class);
        open(view, R.id.rlayout_my_collect, MyCollectActivity.class);
        open(view, R.id.rlayout_my_material, MyCollectionActivity.class);
        open(view, R.id.rlayout_my_announce, MyAnnounceActivity.class);
        open(view, R.id.rlayout_my_vip, PayActivity.class);
        open(view, R.id.rlayout_my_bind, BindActivity.class);
        open(view, R.id.rlayout_my_recommend, MyRecommendActivity.class);
    }

    /** A row that opens one of the user's screens (the materials with the user's id). */
    private void open(View view, int id, final Class<?> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), screen);
                if (screen == MyCollectionActivity.class) {
                    intent.putExtra("userId", Constants.userID);
                }
                startActivity(intent);
            }
        });
    }

    private void showUser() {
        // Name and signature are decoded from the values held in Constants at the moment of the
        // call.
        tvName.setText(imageDealUtil.basedecode(Constants.userName));
        tvSignature.setText(imageDealUtil.basedecode(Constants.signature));
        // The avatar is skipped when its address is null or empty, and the view keeps whatever it
        // showed before.
        if (Constants.avatar != null && !Constants.avatar.equals("")) {
            ImageLoader.getInstance().displayImage(Constants.avatar, imgAvatar, Constants.optionsImageLoaderround);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on the result code, not the request code, so either screen returning 1 or 2
        // refreshes all three fields.
        if (resultCode == 1 || resultCode == 2) {
            showUser();
        }
    }
}

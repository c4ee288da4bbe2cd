/*
 * List adapter showing one row per material group, with the group name, its item count and the
 * first item's image as a thumbnail. The constructor removes the "全部" key from the map it is
 * given, which is the caller's own map. It then copies the remaining keys into groupNameList for
 * getItem. getView finds its group by walking mTMap's entries up to the row position, so rows
 * match getItem only while the map and its order stay as they were at construction.
 */
package com.welrodor.xalbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrodor.xalbum.R;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MTGroupListAdapter extends BaseAdapter {

    private Context context;
    private List<String> groupNameList = new ArrayList<>();
    private Map<String, List> mTMap;

    public MTGroupListAdapter(Context context, Map<String, List> mTMap) {
        this.context = context;
        this.mTMap = mTMap;
        mTMap.remove("全部");
        groupNameList.addAll(mTMap.keySet());
    }

    @Override
    public int getCount() {
        return mTMap.size();
    }

    @Override
    public String getItem(int position) {
        return groupNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = LayoutInflater.from(context).inflate(
                R.layout.album_item_path_list, null);
        ImageView pathImage = (ImageView) v.findViewById(R.id.pathImage);
        TextView pathName = (TextView) v.findViewById(R.id.pathName);
        TextView pathNum = (TextView) v.findViewById(R.id.pathNum);

        // For example, at position 2 the loop skips the first two entries and fills the row from
        // the third.
        int i = 0;
        for (Map.Entry<String, List> entry : mTMap.entrySet()) {
            if (i != position) {
                i++;
                continue;
            }

            pathName.setText(entry.getKey());
            pathNum.setText(entry.getValue().size() + "");

            // An empty group shows a count of 0 and gets no bitmap set.
            if (entry.getValue().size() > 0) {
                // The map's lists are raw, so the first element is cast to MyMT to read its file
                // name.
                pathImage.setImageBitmap(TempUtil.getBitmapInTempByNameWithSuffix(context, ((MyMT) (entry.getValue().get(0))).getFileName()));
            }

            break;
        }

        return v;
    }
}

/*
 * Feeds a ListView with one row per SearchHistory entry, showing the entry's name. Rows are
 * inflated only when no recycled view is offered, and the text view is looked up again on every
 * call.
 */
package com.garvenor.tj.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tjutils.Model.SearchHistory;

import java.util.List;

/**
 * The search history (SearchTopicActivity): one row per search with the words searched.
 */
public class ListViewSearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<SearchHistory> list;

    public ListViewSearchHistoryAdapter(Context context, List<SearchHistory> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept as it is, and only its text is replaced below.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.lv_search_history, null);
        }
        ((TextView) convertView.findViewById(R.id.search_history_name)).setText(list.get(position).name);
        return convertView;
    }
}

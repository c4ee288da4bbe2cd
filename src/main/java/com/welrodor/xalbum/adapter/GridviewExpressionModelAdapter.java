/*
 * Backs a grid with one cell per face module and reuses recycled cells. Each getView call finds
 * the preview and download-mark views in the item layout, shows or hides the mark from the
 * module's download flag, and hands the preview URL to the image loader with the disc-caching
 * options.
 */
package com.welrodor.xalbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.face.model.TJFaceModule;
import com.welrodor.xcommon.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Grid of expression templates: each cell shows the template's preview, with a download mark on
 * templates that are not downloaded yet.
 */
public class GridviewExpressionModelAdapter extends BaseAdapter {

    Context context;
    List<TJFaceModule> list;

    public GridviewExpressionModelAdapter(Context context, List<TJFaceModule> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TJFaceModule getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // Inflates against the parent without attaching, so the grid's layout params apply and
            // the grid alone adds the view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expression_model, viewGroup, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_expressionmodel_item);
        ImageView downloadView = (ImageView) convertView.findViewById(R.id.img_expressionmodel_download);
        TJFaceModule module = list.get(position);
        // This is set both ways on every call because a recycled cell may still show the previous
        // module's mark. A downloaded module hides the mark.
        downloadView.setVisibility(module.isDownloadStatus() ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(module.getPicUrl(), imageView, ImageLoaderUtil.getDiscOptions());
        return convertView;
    }
}

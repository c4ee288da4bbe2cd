/*
 * Fills lv_collect rows from a list of MyCollect entries. Each row shows the decoded topic and
 * user names, the stored text, a picture built from url plus file, and an avatar built from icon,
 * the user id and a fixed suffix. Both images load through the shared ImageLoader, and any
 * exception during binding is printed rather than thrown.
 */
package com.garvenor.tjminepage.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.tjminepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.MyCollect;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewMyCollectAdapter extends BaseAdapter {

	private Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageDealUtil imageDealUtil = new ImageDealUtil();
	private List<MyCollect> list;

	public ListViewMyCollectAdapter(Context communeActivity,List<MyCollect> list) {
		this.mContext = communeActivity;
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
		// The id is the position, not a stored key.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and then reused from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.lv_collect, null);
			holder.imgPicture = (ImageView) convertView
					.findViewById(R.id.img_item_collect_picture);
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_item_collect_icon);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_item_collect_name);
			holder.tvTopic = (TextView) convertView
					.findViewById(R.id.tv_item_collect_topicname);
			holder.tvText = (TextView) convertView
					.findViewById(R.id.tv_item_collect_topicmessage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// socialName and userName go through basedecode before display, while text is shown as
			// stored.
			holder.tvTopic.setText(imageDealUtil.basedecode(list.get(position).socialName));
			holder.tvText.setText(list.get(position).text);
			holder.tvName.setText(imageDealUtil.basedecode(list.get(position).userName));
			// The picture address is the entry's url with its file name appended.
			imageLoader.displayImage(
					list.get(position).url + list.get(position).file,
					holder.imgPicture,Constants.optionsImageLoader);
			// The avatar address is icon + "av" + userID + ".jpg", so a userID of 42 gives icon
			// followed by "av42.jpg".
			imageLoader.displayImage(
					list.get(position).icon + "av"
							+ list.get(position).userID + ".jpg",
					holder.imgIcon,Constants.optionsImageLoader);

		} catch (Exception e) {
			// After an exception the fields not yet set keep the values of the entry the view
			// showed before.
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView imgPicture;
		public ImageView imgIcon;
		public TextView tvName;
		public TextView tvTopic;
		public TextView tvText;
	}
}

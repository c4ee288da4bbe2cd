/*
 * Binds the current user's posts, one DetailInfo.ResultInfo per row, to lv_announce rows for
 * MyAnnounceActivity. A row shows a date header only when its day differs from the row above, or
 * from today for the first row. It also shows the decoded text, an optional topic label that opens
 * TopicActivity, a lock icon and an image fetched from Url plus the entry's file. The copy label
 * passes the entry's ids and file to DownLoadUtil and starts a download. Any exception while
 * binding is printed and the row is returned as far as it got.
 */
package com.garvenor.tjminepage.Adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zhangtian.tjxmlutil.DownLoadUtil;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjminepage.R;
import com.garvenor.tjminepage.Ui.MyAnnounceActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.DetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xcommon.tjbitmap.Info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListViewMyAnnounceAdapter extends BaseAdapter {
	private MyAnnounceActivity mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageDealUtil imageDealUtil = new ImageDealUtil();
	private List<DetailInfo.ResultInfo> list;
    /**
     * Address prefix shared by the image display and the download. Each entry's getFile value is
     * appended to it.
     */
    private String Url;
	Info info;

	public ListViewMyAnnounceAdapter(MyAnnounceActivity communeActivity,List<DetailInfo.ResultInfo> list,String Url) {
		this.mContext = communeActivity;
		this.list = list;
        this.Url = Url;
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
		// Ids are just list positions, so they do not identify an entry once the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups run only when a row is first inflated. A recycled row brings its ViewHolder back
		// through the tag, and every field it holds must be reset for the new entry below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.lv_announce, null);
			holder.imgPicture = (ImageView) convertView
					.findViewById(R.id.img_item_announce_add);
			holder.imgLock = (ImageView) convertView
					.findViewById(R.id.img_item_announce_lock);
			holder.tvTopic = (TextView) convertView
					.findViewById(R.id.tv_item_announce_topicname);
			holder.tvText = (TextView) convertView
					.findViewById(R.id.tv_item_announce_add);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_announce_time);
			holder.tvDay = (TextView) convertView
					.findViewById(R.id.tv_item_announce_day);
			holder.tvCopy = (TextView) convertView
					.findViewById(R.id.tv_item_announce_copy);
			holder.llayoutData = (LinearLayout) convertView.findViewById(R.id.llayout_item_announce_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// Each later row compares its day with the entry above it, so headers mark day changes
			// correctly only when the list is ordered by time.
			if(position!=0){
				//判断日期并显示
				String beginDate = "" + list.get(position).getTmrs();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM_dd");
				// getTmrs is taken as seconds, hence the factor of 1000 to reach the milliseconds
				// Date expects. The pattern puts year and month before the underscore and the day
				// after it.
				String sd = sdf.format(new Date(Long.parseLong(beginDate) * 1000));

				String beginDateLast = "" + list.get(position-1).getTmrs();
				SimpleDateFormat sdfLast = new SimpleDateFormat("yyyy.MM_dd");
				String sdLast = sdfLast.format(new Date(Long.parseLong(beginDateLast) * 1000));

				if(sd.equals(sdLast)){
					// INVISIBLE, unlike GONE, keeps the header's space, so rows under one day keep
					// the same layout as the row that shows the date.
					holder.llayoutData.setVisibility(View.INVISIBLE);
				}else{
					holder.llayoutData.setVisibility(View.VISIBLE);
					// Splits the formatted day at the underscore. The year.month part goes to
					// tvTime and the day number goes to tvDay.
					String time = sd.substring(0, sd.indexOf("_"));
					String day = sd.substring(sd.indexOf("_")+1,sd.length());
					holder.tvDay.setText(day);
					holder.tvTime.setText(time);
				}
			}else{
				String beginDate = "" + list.get(position).getTmrs();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM_dd");
				String sd = sdf.format(new Date(Long.parseLong(beginDate) * 1000));

				// The first row is measured against now. currentTimeMillis is already in
				// milliseconds, so it is not multiplied.
				String beginDateLast = "" + System.currentTimeMillis();
				SimpleDateFormat sdfLast = new SimpleDateFormat("yyyy.MM_dd");
				String sdLast = sdfLast.format(new Date(Long.parseLong(beginDateLast)));

				// The first row shows a header only when its day is not today.
				if(sd.equals(sdLast)){
					holder.llayoutData.setVisibility(View.INVISIBLE);
				}else{
					holder.llayoutData.setVisibility(View.VISIBLE);
					String time = sd.substring(0, sd.indexOf("_"));
					String day = sd.substring(sd.indexOf("_")+1,sd.length());
					holder.tvDay.setText(day);
					holder.tvTime.setText(time);
				}
			}

			// An entry whose getTpid is "0" gets no topic label. Visibility is set in both
			// branches because a recycled row may still show the previous entry's state.
			if (list.get(position).getTpid().equals("0")) {
				holder.tvTopic.setVisibility(View.GONE);
			}else{
				holder.tvTopic.setVisibility(View.VISIBLE);
				holder.tvTopic.setText(imageDealUtil.basedecode(list.get(position).getTpnm()));
			}
			// Any getIspv other than "0" shows the lock icon.
			if (list.get(position).getIspv().equals("0")) {
				holder.imgLock.setVisibility(View.GONE);
			}else{
				holder.imgLock.setVisibility(View.VISIBLE);
			}

			// The listener is replaced on every bind. The final position it captures ties the
			// click to this entry, not to whatever the reused view showed before.
			holder.tvTopic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent1 = new Intent(mContext, TopicActivity.class);
					intent1.putExtra("tpid", list.get(position).getTpid());
					mContext.startActivity(intent1);

				}
			});

            holder.tvCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Hands the entry's tpid, thid, usid, stsh and file, together with Url and a
                    // fixed activity class name, to DownLoadUtil, then starts the download
                    // straight from the click.
                    DownLoadUtil downLoadUtil = new DownLoadUtil(mContext,list.get(position).getTpid(),list.get(position).getThid(),
                            list.get(position).getUsid(),list.get(position).getStsh(),list.get(position).getFile(),Url,
                            "com.welrodor.xlayer.activity.LayerActivity");
                    downLoadUtil.download();


                }
            });
			holder.tvText.setText(imageDealUtil.basedecode(list.get(position).getText()));
			holder.imgPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // CENTER_CROP fills the view and trims the image's overflow. The load runs through
            // ImageLoader with the shared display options.
            imageLoader.displayImage(Url+list.get(position).getFile(),
                    holder.imgPicture,Constants.optionsImageLoader );

		} catch (Exception e) {
			// Swallows any binding error, such as a non-numeric getTmrs. Views not yet reached
			// keep whatever a recycled row last showed.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById on reuse.
	 */
	class ViewHolder {
		public ImageView imgPicture;
		public ImageView imgLock;
		public TextView tvTopic;
		public TextView tvText;
		public TextView tvTime;
		public TextView tvDay;
		public TextView tvCopy;
		private LinearLayout llayoutData;

	}

}

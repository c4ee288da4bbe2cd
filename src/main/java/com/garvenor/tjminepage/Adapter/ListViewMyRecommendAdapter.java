/*
 * Lists the apps inside one AppRecommend as lv_myrecommend rows, each with a decoded name, a
 * decoded introduction and a logo. The logo address is the shared prefix from getAppLogoHearder
 * followed by the entry's getLogo value. Both the row count and each row's data are read from
 * appRecommend.getResult() on every call, so the adapter keeps no copy of the list.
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
import com.garvenor.tjutils.Model.AppRecommend;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ListViewMyRecommendAdapter extends BaseAdapter {

	private Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageDealUtil imageDealUtil = new ImageDealUtil();
	private AppRecommend appRecommend;

	public ListViewMyRecommendAdapter(Context communeActivity,AppRecommend appRecommend) {
		this.mContext = communeActivity;
		this.appRecommend = appRecommend;
	}

	@Override
	public int getCount() {
		// Calls getResult on every count, so the count follows whatever list appRecommend
		// currently holds.
		return appRecommend.getResult().size();
	}

	@Override
	public Object getItem(int position) {
		return appRecommend.getResult().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a stored key.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and then reused through the tag.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.lv_myrecommend, null);
			holder.imgPicture=(ImageView)convertView.findViewById(R.id.img_myrecommend_picture);
			holder.tvApp = (TextView) convertView.findViewById(R.id.tv_recommend_appname);
			holder.tvCompany = (TextView)convertView.findViewById(R.id.tv_recommend_companyname);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}

		try{
			holder.tvApp.setText(imageDealUtil.basedecode(appRecommend.getResult().get(position).getName()));
			holder.tvCompany.setText(imageDealUtil.basedecode(appRecommend.getResult().get(position).getIntr()));
			// Logos use optionsImageLoaderInteres, not the optionsImageLoader used by the other
			// adapters.
			imageLoader.displayImage(appRecommend.getAppLogoHearder()
									+ appRecommend.getResult().get(position).getLogo(),
										  holder.imgPicture,Constants.optionsImageLoaderInteres);


		}catch(Exception e){
			// Binding errors are printed, and the partly filled row is still returned.
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder{
		public ImageView imgPicture;
		public TextView tvApp;
		public TextView tvCompany;
	}

}

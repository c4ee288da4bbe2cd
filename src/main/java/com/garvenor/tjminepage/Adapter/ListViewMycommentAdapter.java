/*
 * Binds MyComment records to the rows of a ListView for MyCommentActivity, reusing each inflated
 * row through a ViewHolder kept in the view's tag. For each row, getView decodes the user name,
 * topic name and comment text with ImageDealUtil.basedecode and formats the time. It then picks
 * the action text and hint icon from the record's type. The topic area shows either an image
 * loaded from url plus tgfl or the decoded tgtx text, and the avatar is requested from icon, "av",
 * userID and ".jpg", so icon "p/" with userID "7" gives "p/av7.jpg". Only type 3 rows with a
 * non-empty file make the whole row clickable, calling back into the activity's showPicture.
 */
package com.garvenor.tjminepage.Adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.tjminepage.R;
import com.garvenor.tjminepage.Ui.MyCommentActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.CustomLayout;
import com.garvenor.tjutils.GetTimeUtil;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.MyComment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewMycommentAdapter  extends BaseAdapter{

	/**
	 * Typed as MyCommentActivity rather than Context because the row click handler calls
	 * showPicture on it; it is also the context used to inflate rows.
	 */
	private MyCommentActivity mContext;
	/**
	 * The constructor stores the caller's list reference, so size and items are read live on each
	 * call and list changes appear after the adapter is notified.
	 */
	private List<MyComment> list = null;
	GetTimeUtil getTimeUtil = new GetTimeUtil();//时间工具
	ImageDealUtil imageDealUtil = new ImageDealUtil();

	public ListViewMycommentAdapter(MyCommentActivity context, List<MyComment> list) {
	    mContext = context;
	    this.list = list;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}
	/**
	 * One shared ImageLoader singleton serves every row; it must be initialised with a
	 * configuration before the first displayImage call.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Caches the nine looked-up views so findViewById runs once per inflated row instead of on
	 * every bind.
	 */
	class ViewHolder {
		public ImageView imgIcon;//用户头像
		public ImageView imgPicture;//话题图片
		public TextView tvName;//用户名字
		public TextView tvTopic;//话题名字
		public TextView tvTime;//时间
		public TextView tvText;//评论文本
		public TextView tvRelease;//话题提问文本
		public TextView tvPicture;//有图片的提示文本
		public CustomLayout customLayout;//整个布局
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // Only a freshly inflated row runs the lookups; a recycled row gets its holder back from
	    // the tag stored below.
	    if (convertView == null) {
	      holder = new ViewHolder();
	      convertView = View.inflate(this.mContext, R.layout.lv_mycomment, null);
	      
	      holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_item_mycomment_icon);
	      holder.imgPicture = (ImageView) convertView.findViewById(R.id.img_item_mycomment_picture);
	      holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_mycomment_name);
	      holder.tvTopic = (TextView) convertView.findViewById(R.id.tv_item_mycomment_topic);
	      holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_mycomment_time);
	      holder.tvText = (TextView) convertView.findViewById(R.id.tv_item_mycomment_text);
	      holder.tvRelease = (TextView) convertView.findViewById(R.id.tv_item_mycomment_release);
	      holder.tvPicture = (TextView) convertView.findViewById(R.id.tv_item_mycomment_picture);
	      holder.customLayout = (CustomLayout) convertView.findViewById(R.id.custom_item_mycomment);
	      convertView.setTag(holder);
	    } else {holder = (ViewHolder)convertView.getTag();}
	    // Calling setOnClickListener with null still marks the view clickable, so
	    // setClickable(false) must come after it. The reset clears a type 3 listener left on a
	    // recycled row, which would otherwise open another item's picture.
	    holder.customLayout.setOnClickListener(null);
	    holder.customLayout.setClickable(false);
	    try {
	    	
    		holder.tvName.setText(imageDealUtil.basedecode(list.get(position).userName));//用户名字
    		holder.tvTopic.setText(imageDealUtil.basedecode(list.get(position).socialName));//话题名字
	    	// The time is turned into a string and parsed, so "1500000000" gives 1500000000.
	    	// Non-digits or a value beyond int range throw, and the catch below then skips every
	    	// later step, leaving those views with a recycled row's content.
	    	int time = Integer.parseInt(list.get(position).time + "");
	    	holder.tvTime.setText(GetTimeUtil.getTime(time));//显示时间
	    	// Set for every type first; types 1 and 3 replace it with fixed text, and a type
	    	// outside 1 to 4 keeps it while tvPicture keeps whatever visibility the reused row
	    	// had.
	    	holder.tvText.setText(imageDealUtil.basedecode(list.get(position).text));//显示评论
	    	//点赞或评论
	    	if (list.get(position).type == 1) {
	    		// Type 1 shows a fixed phrase instead of the comment, and the hint shows the like
	    		// icon with its text cleared.
	    		holder.tvText.setText("赞了你");
	    		holder.tvPicture.setVisibility(View.VISIBLE);
	    		Drawable nav_up = convertView.getResources().getDrawable(R.drawable.mycomment_like);
		  	  	// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
		  	  	// are set to the drawable's minimum size first.
		  	  	nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
		  	  	holder.tvPicture.setText("");
		  	  	holder.tvPicture.setCompoundDrawables(nav_up, null, null, null);
			}else if (list.get(position).type == 2) {
				holder.tvText.setText(imageDealUtil.basedecode(list.get(position).text));
				// For type 2 the picture hint appears only when file is non-empty; a null file
				// throws here and ends binding through the catch.
				if (list.get(position).file.equals("")) {
					holder.tvPicture.setVisibility(View.GONE);
				}else{
					holder.tvPicture.setVisibility(View.VISIBLE);
		    		Drawable nav_up = convertView.getResources().getDrawable(R.drawable.mycomment_picture);
			  	  	nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
			  	  	holder.tvPicture.setCompoundDrawables(nav_up, null, null, null);
				}
			}else if (list.get(position).type == 4) {
				holder.tvText.setText(imageDealUtil.basedecode(list.get(position).text));
				// Type 4 shows only the comment text and always hides the picture hint.
				holder.tvPicture.setVisibility(View.GONE);
			}else if (list.get(position).type == 3) {
				// Type 3 shows a fixed phrase, and only when file is non-empty adds the topic icon
				// and makes the whole row open that file.
				holder.tvText.setText("临摹了你");
				if (list.get(position).file.equals("")) {
					holder.tvPicture.setVisibility(View.GONE);
				}else{
					holder.tvPicture.setVisibility(View.VISIBLE);
		    		Drawable nav_up = convertView.getResources().getDrawable(R.drawable.mycomment_topic);
			  	  	nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
			  	  	holder.tvPicture.setCompoundDrawables(nav_up, null, null, null);
			  	  	//点击整个布局查看图片
			  	  	holder.customLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("点击了 = ");
							// position is captured at bind time but the list is read at click
							// time, so the click uses whatever item sits at that index then.
							mContext.showPicture(list.get(position).file);
						}
					});
				}
			}
	    	// An empty tgfl means no topic image: the decoded tgtx text is shown in its place.
	    	if (list.get(position).tgfl.equals("")) {
	    		holder.imgPicture.setVisibility(View.GONE);
	    		holder.tvRelease.setVisibility(View.VISIBLE);
	    		holder.tvRelease.setText(imageDealUtil.basedecode(list.get(position).tgtx));
			}else{
				//话题图标
				holder.imgPicture.setVisibility(View.VISIBLE);
				holder.tvRelease.setVisibility(View.GONE);
				// The image address is url followed by tgfl, so url "img/" and tgfl "a.jpg" load
				// "img/a.jpg"; the avatar load after this uses the same display options.
				imageLoader.displayImage(list.get(position).url + list.get(position).tgfl, holder.imgPicture, Constants.optionsImageLoaderInteres);
			}
	    	//头像
	    	imageLoader.displayImage(list.get(position).icon + "av" + list.get(position).userID + ".jpg", holder.imgIcon, Constants.optionsImageLoaderInteres);
	    	
		} catch (Exception e) {
			// Any failure while binding is only printed; the row is still returned with whatever
			// was set before the failure.
			e.printStackTrace();
		}
	    return convertView;
	}
	
}

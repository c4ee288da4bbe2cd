/*
 * Binds a list of DetailInfo.ResultInfo replies to item_themereply rows and keeps each user's like
 * state per reply in the local tbl_support table through DBSupport. getView fills each row, picks
 * the like image from tbl_support, and wires four click handlers: avatar (CardDialog, then
 * UpdatePostAuthor on a name change), like area (local toggle plus a rebuild of praisePostData),
 * copy image (DownLoadUtil) and comment text (CommenActivity). A like row moves between status 1
 * with uploadStatus 0 (new, not sent), status 1 with uploadStatus 2 (confirmed) and status 0 with
 * uploadStatus 1 (unlike not sent). getPraishPostGroup posts praisePostData and, on a "1" status,
 * confirms pending likes and deletes pending unlikes. The fields status, uploaderStatus, userID,
 * postID and userName are written by click handlers just before add() or UpdatePostAuthor reads
 * them.
 */
package com.garvenor.tjbasepage.Main.Adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.zhangtian.tjxmlutil.DownLoadUtil;
import com.google.gson.Gson;
import com.garvenor.tjbasepage.Main.Ui.CommenActivity;
import com.garvenor.tjbasepage.Main.Ui.ThemereplyActivity;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.CardDialog;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyTopic;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.GsonParse;
import com.garvenor.tjutils.Model.MyTopic;
import com.garvenor.tjutils.Model.Support;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xcommon.tjbitmap.Info;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewDetailAdapter extends BaseAdapter {
	RequestQueue mQueue;

	private List<DetailInfo.ResultInfo> list;
	ImageDealUtil imageutil = new ImageDealUtil();
	ImageLoader imageLoader = ImageLoader.getInstance();//ImageLoader管理图片加载的管理者sigleton
	private ThemereplyActivity mContext;
	/**
	 * userID, postID and userName are filled by the avatar dialog callback only so that
	 * UpdatePostAuthor's getParams can read them; success holds the outcome of the last sync
	 * response.
	 */
	private String userID,postID,userName,success,flagPraise;
	private String topicId;
	private String themeId;
	private String topicname;
	private String themeAuthorID;
	private String icon;
	private String Url;
	/**
	 * Starts empty, so a sync posted before any like click sends an empty praisePostData value;
	 * each like click replaces it with a fresh JSON array.
	 */
	private String praisePostData = "";
	/**
	 * status and uploaderStatus carry the state chosen by the like handler into add(), which
	 * builds the inserted Support from them.
	 */
	private int status;
	private int uploaderStatus;
	Info info;
	private DBSupport sumgr;
	private DBMyTopic manager;
	
	public ListViewDetailAdapter(ThemereplyActivity context,RequestQueue mqueue,List<DetailInfo.ResultInfo> list,String url,String Icon,String topicID,String themeID,
			String topicName,String themeauthorID) {
		this.mContext = context;
		this.mQueue = mqueue;
		this.list = list;
		this.Url = url;
		this.icon = Icon;
		this.topicId = topicID;
		this.themeId = themeID;
		this.topicname=topicName;
		this.themeAuthorID=themeauthorID;
		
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
		// Uses the position as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both helpers are recreated for every row; manager is later used by add(), and sumgr is
		// closed at the end of binding, which is why the like handler opens its own DBSupport.
		sumgr = new DBSupport(mContext);
		manager = new DBMyTopic(mContext);
		final ViewHolder holder;

		// Views are inflated and looked up once per recycled row; the holder in the view's tag
		// lets later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_themereply,
					null);

			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_item_themereply_icon);
			holder.imgPicture = (ImageView) convertView
					.findViewById(R.id.img_item_themereply_picture);
			holder.imgPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.imgLike = (ImageView) convertView
					.findViewById(R.id.img_item_themereply_like);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_item_themereply_name);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_item_themereply_comment);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_themereply_time);
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.tv_item_themereply_message);
			holder.imgCopy = (ImageView) convertView
					.findViewById(R.id.img_item_themereply_copy);
			holder.tvLike = (TextView) convertView
					.findViewById(R.id.tv_item_themereply_like);
			holder.llayoutLike = (LinearLayout) convertView.findViewById(R.id.llayout_item_themereply_like);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding, such as NumberFormatException from a non-numeric id or
		// time, is printed and the partly bound row is still returned.
		try {
			holder.tvName.setText(imageutil
					.basedecode(list.get(position).getUsnm()));
			holder.tvComment.setText(list.get(position).getNmry());

			// 回复时间（秒）转为日期字符串
			String beginDate = list.get(position).getTmrs();
			// Tmrs is in seconds, so it is scaled to milliseconds; for example "86400" becomes
			// 86400000 ms, which formats as 1970-01-02 in UTC, while the device's default time
			// zone decides the shown date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String sd = sdf.format(new Date(Long.parseLong(beginDate) * 1000));
			holder.tvTime.setText(sd);
			// Nmpr is the like count shown as text; the like handler parses it and writes it back
			// after adding or subtracting one.
			holder.tvLike.setText(list.get(position).getNmpr());
			holder.tvMessage.setText(imageutil.basedecode(list.get(position)
					.getText()));

			// An empty file name hides the copy button; otherwise stsh "0" picks the uncopy
			// background with no image, and any other value clears the background and sets the
			// copy image.
			if (list.get(position).getFile() .equals("")) {
				holder.imgCopy.setVisibility(View.GONE);
				
			} else {
				holder.imgCopy.setVisibility(View.VISIBLE);
				if (list.get(position).stsh.equals("0")) {
					holder.imgCopy.setImageDrawable(null);
					holder.imgCopy.setBackgroundResource(R.drawable.themereply_uncopy);		
				} else {
					holder.imgCopy.setBackgroundResource(0);
					holder.imgCopy.setImageResource(R.drawable.themereply_copy);
				}
			}
			/**
			 * 查询本地数据库support
			 */
			String sql = "Select * from tbl_support where socialID =" + Integer.valueOf(topicId)
                    +" and userID = "+Constants.userID+ " and themeID = " + Integer.valueOf(themeId) + " and commentID = " + Integer.valueOf(list.get(position).getPtid());
            List<Support> supports = sumgr.query(sql);
			// When there is no row, the unliked image is shown.
			if(supports.size() != 0){
				// Only a row with status 1 shows the liked image; a status 0 row is an unlike not
				// yet sent and shows as unliked.
				if(supports.get(0).status == 0){		
				holder.imgLike.setBackgroundResource(R.drawable.themereply_unlike);			
				}else {			
				holder.imgLike.setBackgroundResource(R.drawable.themereply_like);
				}
			} else {
				holder.imgLike.setBackgroundResource(R.drawable.themereply_unlike);
			}
			// The reply picture URL is the base Url followed by the stored file path.
			if (!list.get(position).getFile() .equals("")) {
				holder.imgPicture.setVisibility(View.VISIBLE);
				imageLoader.displayImage(Url+list.get(position).getFile(),
						holder.imgPicture, Constants.optionsImageLoader);
			} else {
				holder.imgPicture.setVisibility(View.GONE);
			}

			// The avatar URL is built from the icon prefix, for example icon "I/" and Usid "7"
			// give "I/av7.jpg".
			imageLoader
					.displayImage(icon+"av"+list.get(position).getUsid()+".jpg",
							holder.imgIcon, Constants.optionsImageLoaderInteres);

			holder.imgIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					CardDialog dialog = new CardDialog(mContext, list.get(position).getUsid());
					// The callback only acts when the returned name differs from the stored one:
					// it updates the list item and label, then copies the ids into fields that
					// UpdatePostAuthor's getParams reads when Volley builds the body.
					dialog.setOnDialogClickClose(new CardDialog.OnDialogClickClose() {			
						@Override
						public void refreshPriorityUI(String response) {
							if (!(list.get(position).getUsnm()).equals(response)) {
								userID = list.get(position).getUsid();
								postID = list.get(position).getPtid();
								userName = response;
								list.get(position).setUsnm(response);
								holder.tvName.setText(imageutil.basedecode(userName));
	                            UpdatePostAuthor();
							}
						}					
						@Override
						public void onClick(View v) {
						}
					});
					dialog.show();
				}
			});

			holder.llayoutLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null Constants.userID means nobody is logged in, so the click opens
					// LoginActivity instead of changing like state.
					if(Constants.userID != null) {
						// A new DBSupport is opened here because the one from getView was closed
						// when binding finished.
						sumgr = new DBSupport(mContext);
						String sql = "Select * from tbl_support where socialID =" + Integer.valueOf(topicId)
                                +" and userID = "+Constants.userID + " and themeID = " + Integer.valueOf(themeId) + " and commentID =" + Integer.valueOf(list.get(position).getPtid());
                        List<Support> supports = sumgr.query(sql);
						Support support=new Support();
						// No row yet: a fresh like is stored as status 1 with uploadStatus 0 so
						// the next sync sends it, and the count goes up by one, for example "5"
						// becomes "6".
						if (supports.size() == 0) {
							status  = 1;
							uploaderStatus  = 0;	
							flagPraise = "1";
							list.get(position).setNmpr((Integer.valueOf(list.get(position).getNmpr()) + 1)+ "");
							holder.tvLike.setText(list.get(position).getNmpr());
							holder.imgLike.setBackgroundResource(R.drawable.themereply_like);
							System.out.println("变颜色1 ");
							// add() reads status and uploaderStatus, so they must be set before
							// this call; it inserts the row, and the update below then writes the
							// same state.
							add(position);
							
					        support.socialID = Integer.valueOf(topicId);
					        support.themeID=Integer.valueOf(themeId);
					        support.commentID=Integer.valueOf(list.get(position).getPtid());
					        support.userID = Integer.valueOf(Constants.userID);
					        support.status = status;
					        support.uploadStatus = uploaderStatus;					
							sumgr.updateuploaderstatus(support);
						} else if(supports.size() != 0 && supports.get(0).status == 0){						
							status  = 1;
							flagPraise = "1";
							uploaderStatus  = 2;
							list.get(position).setNmpr((Integer.valueOf(list.get(position).getNmpr()) + 1)+ "");
							holder.tvLike.setText(list.get(position).getNmpr());
							holder.imgLike.setBackgroundResource(R.drawable.themereply_like);
                            System.out.println("变颜色2");
							support.socialID = Integer.valueOf(topicId);
					        support.themeID=Integer.valueOf(themeId);
					        support.commentID=Integer.valueOf(list.get(position).getPtid());
					        support.userID = Integer.valueOf(Constants.userID);
					        support.status = status;
					        support.uploadStatus = uploaderStatus;					
							sumgr.updateuploaderstatus(support);
						}else if(supports.size() != 0 && supports.get(0).status == 1){
							// A confirmed like turns into a pending unlike (status 0, uploadStatus
							// 1) so the next sync sends flag "2" for it.
							if(supports.get(0).uploadStatus == 2){
								status  = 0;
								uploaderStatus  = 1;
								flagPraise = "2";
								list.get(position).setNmpr((Integer.valueOf(list.get(position).getNmpr()) - 1)+ "");
								holder.tvLike.setText(list.get(position).getNmpr());
								holder.imgLike.setBackgroundResource(R.drawable.themereply_unlike);
								System.out.println("变颜色3");
								support.socialID = Integer.valueOf(topicId);
						        support.themeID=Integer.valueOf(themeId);
						        support.commentID=Integer.valueOf(list.get(position).getPtid());
						        support.userID = Integer.valueOf(Constants.userID);
						        support.status = status;
						        support.uploadStatus = uploaderStatus;					
								sumgr.updateuploaderstatus(support);
							}else if(supports.get(0).uploadStatus == 0){
								support.socialID = Integer.valueOf(topicId);
						        support.themeID=Integer.valueOf(themeId);
						        System.out.println("变颜色4");
						        support.commentID=Integer.valueOf(list.get(position).getPtid());
						        support.userID = Integer.valueOf(Constants.userID);						
								sumgr.deleteOldSupport(support);				
								list.get(position).setNmpr((Integer.valueOf(list.get(position).getNmpr()) - 1)+ "");
								holder.tvLike.setText(list.get(position).getNmpr());
								holder.imgLike.setBackgroundResource(R.drawable.themereply_unlike);
							}						
						}
					
					    // The queue is rebuilt from every reply of this theme for this user, not
					    // just the clicked one, so praisePostData always lists all unsent rows.
					    String sql1 = "Select * from tbl_support where socialID ="+ Integer.valueOf(topicId)
                                +" and userID = "+Constants.userID +" and themeID = "+ Integer.valueOf(themeId)+" and commentID > 0";
                        List<Support> supports1 = sumgr.query(sql1);
						
						// Only rows not yet confirmed (uploadStatus other than 2) are queued.
						// Every entry carries the flag of its own row, "1" for like and "2"
						// for unlike.
						List<Map> Map1 = new ArrayList<Map>();
						Map map;
						for (int i = 0; i < supports1.size(); i++) {
							if(supports1.get(i).uploadStatus != 2){
								map = new HashMap();				
								map.put("postID", supports1.get(i).commentID);
								map.put("postAuthorID", supports1.get(i).authorID);
								map.put("postFile", supports1.get(i).imageName);
								map.put("postText", supports1.get(i).replyText);
								map.put("flagPraise", supports1.get(i).status == 1 ? "1" : "2");
								Map1.add(map);
								System.out.println("Map = "+Map1);
							}							
						}
						// The JSON is only stored here; getPraishPostGroup posts it and
						// getPraisePostData returns it.
						Gson gson = new Gson();
						praisePostData = gson.toJson(Map1);
						System.out.println("praisePostData = "+praisePostData);
						sumgr.closeDB();
					} else {
						// FLAG_ACTIVITY_NEW_TASK lets the login screen start whatever context the
						// adapter holds.
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
					
				}
			});
			
			holder.imgCopy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The downloader gets the topic and theme ids, the reply author, stsh, the
					// file path, the base Url and an activity class name as a string.
					DownLoadUtil downLoadUtil = new DownLoadUtil(mContext, topicId, themeId, list.get(position).getUsid(), 
							list.get(position).getStsh(), list.get(position).getFile(), Url, "com.welrodor.xlayer.activity.LayerActivity");
					downLoadUtil.download();
				}
			});
			
			holder.tvComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the reply id and author plus the topic and theme data so the comment
					// screen can address this reply.
					Intent intent = new Intent(mContext, CommenActivity.class);
					intent.putExtra("ptid",list.get(position).getPtid());
					intent.putExtra("topicID", topicId);
					intent.putExtra("topicName", topicname);
					intent.putExtra("themeID", themeId);
					intent.putExtra("themeAuthorID",themeAuthorID );
					intent.putExtra("postAuthorID",list.get(position).getUsid());
					mContext.startActivity(intent);
					
				}
			});
			// Closes the handle opened at the top of getView; click handlers later open their own.
			sumgr.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row so a recycled row can be rebound without
	 * searching again.
	 */
	class ViewHolder {
		public ImageView imgIcon;
		public ImageView imgPicture;
		public ImageView imgLike;
		public ImageView imgCopy;
		public TextView tvName;
		public TextView tvComment;
		public TextView tvTime;
		public TextView tvMessage;
		public TextView tvLike;
		public LinearLayout llayoutLike;
	}

	/**
	 * Inserts the like row for reply i into tbl_support and records that the user touched this
	 * topic in tbl_owntopic; it relies on sumgr being open and on status and uploaderStatus having
	 * been set by the caller.
	 */
	public void add(int i) {
		String sql1 = "Select * from tbl_support where userID =" + Integer.valueOf(Constants.userID) + " and socialID ="
                + Integer.valueOf(topicId) + " and themeID = " + Integer.valueOf(themeId) + " and commentID = " + Integer.valueOf(list.get(i).getPtid());
	
		// Keeps only the part after the last slash, for example "a/b/c.png" gives "c.png"; with no
		// slash lastIndexOf returns -1 and the whole string is kept.
		int tag=list.get(i).getFile().lastIndexOf("/");
		String file = (list.get(i).getFile()).substring(tag + 1, (list.get(i).getFile()).length());

        // The rows already stored for this reply are queried and the new Support is appended, so
        // sumgr.add receives the existing rows together with the new one.
        List<Support> supports1 = sumgr.query(sql1);
		// The constructor gets the user, topic, theme and reply ids, the reply author, the bare
		// file name, the reply text and its time, then uploaderStatus and status.
		Support support = new Support(Integer.valueOf(Constants.userID),Integer.valueOf(topicId),Integer.valueOf(themeId),Integer
				.valueOf(list.get(i).getPtid()),Integer.valueOf(list.get(i).getUsid()),file,list.get(i).getText(),Long.valueOf(list.get(i).getTmrs())
				,Integer.valueOf(uploaderStatus),Integer.valueOf(status));
		supports1.add(support);
		sumgr.add(supports1);
		ArrayList<MyTopic> myTopics = new ArrayList<MyTopic>();		
			String sql = "Select * from tbl_owntopic where userID = "+Constants.userID+" and   socialID =" + Integer.valueOf(topicId);
            // From here on list is this local list of MyTopic rows, not the adapter's reply list.
            List<MyTopic> list = manager.query(sql);
			MyTopic myTopic;
			if(list.size() != 0){
				// A visible topic row only has its modify time refreshed and uploadStatus set to
				// 1, keeping its upStatus; a hidden one is also unhidden by setting hide to 0.
				if(list.get(0).hide == 0){
					
					myTopic = new MyTopic();
					myTopic.modifyTime=System.currentTimeMillis()/1000;
					myTopic.uploadStatus=1;
					myTopic.upStatus=list.get(0).upStatus;
					myTopic.socialID=list.get(0).socialID;
					manager.updateupStatus(myTopic);
				}
				else{
				
				myTopic = new MyTopic();
				myTopic.modifyTime=System.currentTimeMillis()/1000;
				myTopic.uploadStatus=1;
				myTopic.hide=0;
				myTopic.socialID=list.get(0).socialID;
				manager.updateuphide(myTopic);
				}
				
			}else{
				// With no topic row yet, a new one is inserted whose logo URL comes from the base
				// Url, for example Url "U" and topic "12" give "Utp_12/tp12_logo.jpg".
				myTopic = new MyTopic(
				Integer.parseInt(Constants.userID),
				Integer.parseInt(topicId),
				topicname,
				0,
				Url+"tp_"+ Integer.valueOf(topicId)+"/tp"+ Integer.valueOf(topicId)+"_logo.jpg",
				0,
				System.currentTimeMillis()/1000,
				0,
				0,		
				0
				);
				myTopics.add(myTopic);
				manager.add(myTopics);
			}
	}
	
	/**
	 * Posts the queued praisePostData for this topic and theme, then updates local rows to match
	 * the server's answer.
	 */
	public void getPraishPostGroup() {	
		StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlPraisePostGroup,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						 System.out.println(response);
						 Gson gson = new Gson();
		                 GsonParse gsonParse = gson.fromJson(response, GsonParse.class);
			             // Any status other than "1" is treated as failure and leaves every local
			             // row unchanged.
			             if (gsonParse.status.equals("1")) {
			        	   success="1";
			        	  System.out.println(" 回复同步成功= ");
			              }else{
			            	success = "2";	            	
			               } 
			             if(success.equals("1")){
			            	 sumgr = new DBSupport(mContext);
                             String sql = "Select * from tbl_support where userID =" + Integer.valueOf(Constants.userID)
                                         + " and socialID =" + Integer.valueOf(topicId) + " and themeID = " + Integer.valueOf(themeId) + " and commentID > 0";
                             List<Support> supports = sumgr.query(sql);
                             // On success, pending likes (status 1, uploadStatus 0) become
                             // confirmed (uploadStatus 2) and pending unlikes (status 0,
                             // uploadStatus 1) are deleted, matching the rows the like handler
                             // queued; praisePostData is cleared only if at least one row was
                             // changed.
                             for (int i = 0; i < supports.size(); i++) {
                            	 if(supports.get(i).status == 1 && supports.get(i).uploadStatus == 0){
                            		 Support support = new Support();
                					support.socialID = Integer.valueOf(topicId);
                					support.themeID = Integer.valueOf(themeId);
                					support.commentID = supports.get(i).commentID;
                					support.userID = Integer.valueOf(Constants.userID);
                					support.status = 1;
                					support.uploadStatus = 2;
                					praisePostData = "";
                					sumgr.updateuploaderstatus(support);
                            	 }else if (supports.get(i).status == 0 && supports.get(i).uploadStatus == 1) {                        		
                            		 Support support = new Support();
                                     support.socialID = Integer.valueOf(topicId);
                                     support.themeID = Integer.valueOf(themeId);
                   					 support.commentID = supports.get(i).commentID;
                   					 support.userID = Integer.valueOf(Constants.userID);
                   					 praisePostData = "";
                   					 sumgr.deleteOldSupport(support);                           	 
                               }
                             }
			             }						 
			             // Runs on both outcomes and closes whichever DBSupport sumgr currently
			             // refers to.
			             sumgr.closeDB();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("结果" + error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("authorityKey", "YOUR_AUTHORITY_KEY");
				map.put("userID", Constants.userID);
				map.put("userName", Constants.userName);
	            System.out.println("userName = "+imageutil.basedecode(Constants.userName));
				map.put("topicID", topicId);			
				map.put("topicName",topicname);
				map.put("themeID",themeId);
				map.put("themeAuthorID",themeAuthorID);
				map.put("praisePostData", praisePostData);
				return map;
			}		
		};
		// The tag lets the queue cancel this request by name through cancelAll.
		request.setTag("getpraisepostgroup");
		mQueue.add(request);
	}

    /**
     * Sends the renamed author for one post using the userID, postID and userName fields set by
     * the avatar dialog callback; the response is only printed.
     */
    public void UpdatePostAuthor() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlUpdatePostAuthor,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                       System.out.println("更新名字"+response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("userID", userID);
                map.put("userName", userName);
                map.put("topicID", topicId);
                map.put("themeID", themeId);
                map.put("postID", postID);
                return map;
            }
        };
        request.setTag("UpdatePostAuthor");
        mQueue.add(request);
    }

	public String getPraisePostData() {
		return praisePostData;
	}
}

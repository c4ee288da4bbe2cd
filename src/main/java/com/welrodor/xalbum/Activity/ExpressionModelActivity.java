/*
 * Shows a grid of face-template modules and opens the camera with the one the user taps. Rows from
 * a local table fill the grid first. If the network is available the remote module list then
 * replaces them; otherwise a toast asks the user to check the connection. Tapping an item
 * downloads that module by its XML name, then starts the camera with it and closes this screen
 * once the download succeeds. Clicks index into the list field, so it has to be the same list the
 * adapter shows.
 */
package com.welrodor.xalbum.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.zhangtian.tjxmlutil.LayerXml;
import com.garvenor.tjcamera.util.CameraManager;
import com.garvenor.tjutils.DBTemplateList;
import com.garvenor.tjutils.Model.TemplateList;
import com.garvenor.tjutils.NetWorkAvailable;
import com.welrodor.xalbum.R;
import com.welrodor.xalbum.adapter.GridviewExpressionModelAdapter;
import com.welrodor.xcommon.face.IFaceModuleDownloadListener;
import com.welrodor.xcommon.face.IFaceModuleListListener;
import com.welrodor.xcommon.face.model.TJFaceModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情包的界面类
 *
 */
public class ExpressionModelActivity extends Activity {

	private ImageView imgBack;
	private GridView gvModel;
	private GridviewExpressionModelAdapter gridviewExpressionModelAdapter;
	/**
	 * Preferences file "tj", which supplies the "ExpressionUrl" prefix for cached image addresses.
	 */
	SharedPreferences mySharedPreferences;
	/**
	 * Starts empty, is filled from the cache and is then replaced by the remote list.
	 */
	List<TJFaceModule> list = new ArrayList<TJFaceModule>();

	NetWorkAvailable netWorkAvailable = new NetWorkAvailable();

	LayerXml layerXml = new LayerXml();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_expressionmodel);

		findView();
		setListener();
		getCache();
	}

	/**
	 * 初始化
	 */
	private void findView() {
		imgBack = (ImageView) findViewById(R.id.img_expressionmodel_back);
		gvModel = (GridView) findViewById(R.id.gv_expressionmodel);
		mySharedPreferences = getSharedPreferences("tj", Activity.MODE_PRIVATE);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExpressionModelActivity.this.finish();
			}
		});
		
		gvModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Read at click time, so the position points into whichever list, cached or
				// remote, last went into the adapter.
				final String xmlName = list.get(position).getXmlName();
				layerXml.downloadModule(ExpressionModelActivity.this,
						xmlName, new IFaceModuleDownloadListener() {
							
							@Override
							public void onSuccess() {
								System.out.println(" success ");
								// The camera opens once the module is on the device. This screen then closes.
								CameraManager.getInst().openCamera(ExpressionModelActivity.this,
										xmlName);
								ExpressionModelActivity.this.finish();
							}
							
							@Override
							public void onFail() {
								// A failed download is only logged and the screen stays open.
								System.out.println(" fail ");
							}
							
							@Override
							public void downloadProgressUpdate(int progress) {
							}
						});
			}
		});

	}
	
	private void getModel() {
		layerXml.getModuleList(this, new IFaceModuleListListener() {
			
			@Override
			public void onSuccess(List<TJFaceModule> t) {
				// Replaced, not appended to, so click positions match the new adapter.
				list = t;
				gridviewExpressionModelAdapter=new GridviewExpressionModelAdapter(
						ExpressionModelActivity.this, t);
				gvModel.setAdapter(gridviewExpressionModelAdapter);
			}
		});
		
	}
	
	/**
	 * 获取缓存
	 */
	private void getCache() {
		DBTemplateList dbTemplateList=new DBTemplateList(this);
		// Newest etid first.
		String sql="Select * from tbl_templatelist order by etid DESC ";
		List<TemplateList> templateLists=dbTemplateList.query(sql);
		// With an empty cache the grid has no adapter until the remote list arrives.
		if (templateLists.size() != 0) {
			for (int i = 0; i < templateLists.size(); i++) {
				// Each row becomes a module whose image address is the stored prefix plus the file
				// name and ".jpg", whose XML name is the file name plus ".xml", and whose flag is
				// true only for status 1.
				TJFaceModule tjFaceModule = new TJFaceModule(mySharedPreferences.getString("ExpressionUrl", "") + templateLists.get(i).file + ".jpg",
						templateLists.get(i).file + ".xml", templateLists.get(i).status == 1 ? true : false);
				// The list is empty at this point, so inserting at i appends the rows in query
				// order.
				list.add(i, tjFaceModule);
			}
			gridviewExpressionModelAdapter=new GridviewExpressionModelAdapter(this, list);
			gvModel.setAdapter(gridviewExpressionModelAdapter);
		}
		// The cached grid is already shown, so offline users still see it alongside the toast.
		if (netWorkAvailable.isNetworkAvailable(this)) {
			getModel();
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
		}
		
	}
}

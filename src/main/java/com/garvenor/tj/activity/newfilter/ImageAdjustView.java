/*
 * Shows a bitmap in a GPUImageView centred in this layout, sized to keep the bitmap's aspect ratio
 * inside a 10-pixel margin, and lets callers pick and tune one of nine adjustments. setImage must
 * come first, because the GPUImageView is created at the first onSizeChanged, which reads the
 * image to size it. setFliter, setParmeter and the save methods all need that first size change to
 * have happened. setFliter(int) records the chosen adjustment in the static currentFilter and
 * builds its filter from the value last stored in PreferenceUtil. setParmeter then maps a slider
 * value, stores it, rebuilds that filter and shows every filter built so far as one
 * GPUImageFilterGroup. Output is captured from the GPUImageView and written either through
 * BitmapSaver or, on a background AsyncTask, as a JPEG under external storage that is then added
 * to the media store.
 */
package com.garvenor.tj.activity.newfilter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.garvenor.tj.util.BitmapSaver;
import com.garvenor.tj.util.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.ae;
import jp.co.cyberagent.android.gpuimage.ar;
import jp.co.cyberagent.android.gpuimage.ba;
import jp.co.cyberagent.android.gpuimage.ca;
import jp.co.cyberagent.android.gpuimage.cd;
import jp.co.cyberagent.android.gpuimage.k;
import jp.co.cyberagent.android.gpuimage.u;

public class ImageAdjustView extends RelativeLayout {
	
	
	
	private  Bitmap image;                      //用户传入图片，并与GPUImageView关联
   
	private GPUImageView gpuImageView;          //GPUImage
	
	/**
	 * Applied on each side, so each axis loses 2 * MARGIN = 20 pixels in computeDisplaySize.
	 */
	private  final static float  MARGIN =10 ;   //GPUImage边缘空间
	
	private   float  displayWidth;              //GPUImage宽度
	
	private     float displayHeight;            //GPUImage高度
	
	/**
	 * Scratch value that setParmeter computes, stores in preferences and passes to the rebuilt
	 * filter; it is overwritten on every call.
	 */
	private   float adjustValue;                //调节器传入的值
	
	/**
	 * 下面是各个滤镜
	 */
	private k brightnessFilter;
	/**
	 * Like brightnessFilter, each filter field stays null until its adjustment is first chosen or
	 * tuned. setParmeter adds only the non-null ones to the group, so adjustments tuned earlier
	 * keep their effect after another one is picked.
	 */
	private u contrastFilter;
	private ae exposureFilter;
	private ba hueFilter;
	private ca saturationFilter;
	private cd sharpnessFilter;
 
	 private ar gammaFilter;
	 
	 private GPUImageToneCurveFilter toonFilter ;
	 
	 private GPUImageVignetteFilter vignetteFilter;
	
	ArrayList<GPUImageFilter> filterChain = new ArrayList<GPUImageFilter>();
	
	
	 public ImageAdjustView(Context context, AttributeSet attrs) 
	{ 
		super(context, attrs); 
	} 

	
	 public ImageAdjustView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle); 
	} 

	

	public ImageAdjustView(Context context) {
		 super(context);
     	
     
     }

	   /**
	    * Only stores the bitmap; it reaches the GPUImageView at the next onSizeChanged. It must
	    * therefore be set before the view is first laid out, and a later call shows nothing until
	    * the size changes again.
	    */
	   public void setImage(Bitmap bt)
	   {
		   this.image=bt;   }
	   
	
	@Override 
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
   
    	setBackgroundColor(0x00000000);
    	Log.i("testgpuImageView宽和高:",gpuImageView.getWidth()+"--"+gpuImageView.getHeight());
    }
 
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
   
    	Log.i("testonLayout:",getWidth()+"--"+getHeight());
    	
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	//计算GPUImage的显示尺寸
    	computeDisplaySize();
    	Log.i("testonSizeChanged:",getWidth()+"--"+getHeight());
         
    	// The GPUImageView gets exactly the computed size and is centred, so the leftover space is
    	// split evenly around it.
    	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)displayWidth, (int)displayHeight);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	// Created only on the first size change; later changes resize the same instance instead of
    	// adding another child.
    	if(gpuImageView==null){
    	gpuImageView=new GPUImageView(getContext());  		//初始化 GPUImage
    	addView(gpuImageView, params);    //把GPUImage加入到本试图中
    	} else {
    		gpuImageView.setLayoutParams(params);
    	}
        // The stored image is handed over again on every size change.
        gpuImageView.setImage(image);     //把图片加入到GPUImage中
    }
    

    /**
     * 保存GPUImage
     */
    public String saveImage() 
    { 	String b=null;
		try {
			// Captures the currently filtered frame and passes it to BitmapSaver as a PNG named by
			// the current time in milliseconds. If the capture is interrupted, the stack trace is
			// printed and null is returned.
			b = BitmapSaver.saveBitmap(getContext(), gpuImageView.capture(), Bitmap.CompressFormat.PNG, System.currentTimeMillis()+"");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
    	return b; 
    }

    /**
     * 设置滤镜
     * @param fliter  传入一个滤镜
     */
    public  void setFliter(GPUImageFilter fliter)
    {
    	
    	// Replaces whatever single filter or group the GPUImageView had; gpuImageView is null
    	// until the first onSizeChanged.
    	gpuImageView.setFilter(fliter);;
    }

    
    // 滤镜类型
    private static final int  FILTER_BRIGHTNESS  =0;
    /**
     * Indexes accepted by setFliter(int); any value outside 0..8 reaches the default case and
     * changes nothing.
     */
    private static final int  FILTER_CONTRAST    =1;
    private static final int  FILTER_SATURATION  =2;
    private static final int  FILTER_HUE         =3;
    private static final int  FILTER_TOON         =4;
    private static final int  FILTER_EXPOSURE         =5;
    private static final int  FILTER_SHARPNESS         =6;
    private static final int  FILTER_GAMMA=7;
    private static final int  FILTER_VIGNETTE=8;
    
    
    /**
     * Static, so it is shared by every ImageAdjustView. -1 means nothing has been chosen yet;
     * setParmeter then only rebuilds the group from filters already created.
     */
    private static int currentFilter=-1;      //当前的过滤器

    /**
     * 传入一个索引设置滤镜
     * @param fliterType
     */
    public void setFliter(int fliterType)    	
    {	
    	
    	    
    	// Each case rebuilds its filter from the value saved by setParmeter and shows that filter
    	// alone, replacing any group. The fallbacks are 0 for brightness, hue, exposure and
    	// sharpness, 1 for contrast and saturation, and 1.5 for gamma. The Float casts match the
    	// floats setParmeter stores.
    	switch (fliterType) 
    	{
		case FILTER_BRIGHTNESS:
			currentFilter=FILTER_BRIGHTNESS;
			brightnessFilter=new k(
				(Float)PreferenceUtil.get(getContext(), "BRIGHTNESSAPP", 0.0f));
			setFliter(brightnessFilter);
			
			break;
		case FILTER_CONTRAST:
			currentFilter=FILTER_CONTRAST;
			contrastFilter=new u();
			contrastFilter.a((Float)PreferenceUtil.get(getContext(), "CONTRAST", 1.0f));
			setFliter(contrastFilter);
			break;
		case FILTER_SATURATION:
			currentFilter=FILTER_SATURATION;
			saturationFilter=new ca();
			saturationFilter.a((Float)PreferenceUtil.get(getContext(), "SATURATION", 1.0f));
			setFliter(saturationFilter);
			break;
		case FILTER_HUE:
			currentFilter=FILTER_HUE;
			hueFilter=new ba();
			hueFilter.a((Float)PreferenceUtil.get(getContext(), "HUE", 0.0f));
			setFliter(hueFilter);
			break;
		case FILTER_TOON:
			currentFilter=FILTER_TOON;
			// No saved value is read here, so the tone curve starts from a freshly constructed
			// filter.
			toonFilter=new GPUImageToneCurveFilter();
		
			setFliter(toonFilter);
			break;
		case FILTER_EXPOSURE:
			currentFilter=FILTER_EXPOSURE;
			exposureFilter=new ae();
			exposureFilter.a((Float)PreferenceUtil.get(getContext(), "EXPOSURE", 0.0f));
			setFliter(exposureFilter);
			break;   
		case FILTER_SHARPNESS:
			currentFilter=FILTER_SHARPNESS;
			
			sharpnessFilter=new cd();
			sharpnessFilter.a((Float)PreferenceUtil.get(getContext(), "SHARPNESS", 0.0f));
			setFliter(sharpnessFilter);
			break;
		case FILTER_GAMMA:
			Log.i("gamma", "gamma");
			currentFilter=FILTER_GAMMA;
			gammaFilter=new ar();
			gammaFilter.a((Float)PreferenceUtil.get(getContext(), "GAMMA", 1.5f));
			setFliter(gammaFilter);
			break;  
		case FILTER_VIGNETTE:
			 Log.i("Vignettesatrt", "vignettestart");
			currentFilter=FILTER_VIGNETTE;
	    	// Uses fixed settings whatever was saved: 0.2 for each colour channel, 0.49 passed to
	    	// both a and b, and centre (0.5, 0.5).
	    	GPUImageVignetteFilter vignetteFilter=new GPUImageVignetteFilter();
	    	vignetteFilter.setVignetteColor(new float[]{0.2f, 0.2f,0.2f});
	    	vignetteFilter.a(0.49f);
	    	vignetteFilter.b(.49f);
	    	vignetteFilter.setVignetteCenter(new PointF(0.5f,0.5f));
	    	
	    	setFliter(vignetteFilter);
			break;   
		default:
			break;
		}
      
    	
    	

    }
    

   /**
    * 计算GPUImage的宽和高
    */
  private void computeDisplaySize() 
  {  	float bitmapWidth = image.getWidth();
        // Fits the bitmap inside the view minus MARGIN on each side; image must be non-null. A
        // wider bitmap starts from full width, otherwise from full height, and the two checks
        // below shrink the result if the other axis overflows. Example: a 1080x1600 view and a
        // 1000x1000 bitmap take the else branch and get 1580x1580; that is wider than 1060, so it
        // becomes 1060x1060.
        float bitmapHeight = image.getHeight();
         displayWidth = 0;
         displayHeight = 0;
        if(bitmapWidth>bitmapHeight){
            displayWidth = getWidth ()- MARGIN * 2;
            displayHeight = (bitmapHeight / bitmapWidth) * displayWidth;
        } else {
            displayHeight = getHeight() - MARGIN * 2;
            displayWidth = (bitmapWidth / bitmapHeight) * displayHeight;
        }
        // Catches a wide bitmap in a wide view. Example: 2000x1000 in 1600x800 first gives
        // 1580x790; 790 exceeds 780, so it becomes 1560x780.
        if(displayHeight > getHeight() - MARGIN * 2){
            displayHeight = getHeight() - MARGIN * 2;
            displayWidth = (bitmapWidth / bitmapHeight) * displayHeight;
        }
        if(displayWidth > getWidth() - MARGIN * 2){
            displayWidth = getWidth() - MARGIN * 2;
            displayHeight = (bitmapHeight / bitmapWidth) * displayWidth;
        }
    }

	
	   /**
	    * 传入参数，应用滤镜
	    * @param a
	    */
	  
	 public void  setParmeter(float a)
	 {
		   // a is the raw slider value. Each case maps it into its filter's range, saves it under
		   // the key setFliter(int) reads, and replaces that filter field. With a = 100:
		   // brightness 100/500 = 0.2, contrast 100/200 + 1 = 1.5, saturation 100/100 + 1 = 2.0,
		   // exposure 1.0, sharpness 4.0.
		   switch (currentFilter)
		   {
		   		case FILTER_BRIGHTNESS:
		   			adjustValue=(0.0f+a)/500;
		   			Log.i("x", adjustValue+"");
		   			PreferenceUtil.put(getContext(), "BRIGHTNESSAPP", adjustValue);
		            brightnessFilter=new  k (adjustValue);
		   			break;
				case FILTER_CONTRAST:
					adjustValue=(0.0f+a)/200+1.0f;
		   			Log.i("x", adjustValue+"");
		   			PreferenceUtil.put(getContext(), "CONTRAST", adjustValue);
		   			contrastFilter =new u();
		   			contrastFilter.a(adjustValue);
		   			
					break;
				case FILTER_SATURATION:
		   			adjustValue=(0.0f+a)/100+1.0f;
		   			PreferenceUtil.put(getContext(), "SATURATION", adjustValue);
		   			Log.i("x", adjustValue+"");
		   			saturationFilter =new ca();
		   			saturationFilter.a(adjustValue);
					break;	
				case FILTER_HUE:
					// Hue uses the absolute value of 4a, so a = -30 and a = 30 both give 120. This
					// filter is shown alone for a moment before the group at the end replaces it.
					Log.i("sss", Math.abs((float)4.0f*a)+"");
					PreferenceUtil.put(getContext(), "HUE", Math.abs((float)4.0f*a));
					hueFilter=new ba();
					hueFilter.a(Math.abs((float)4.0f*a));
					this.setFliter(hueFilter);
		   			break;
				case FILTER_TOON:
					// adjustValue = a/200, so a = 100 gives 0.5. Each of the three arrays below
					// holds three points whose middle point is (adjustValue, adjustValue).
					adjustValue=(0.0f+a)/200;
					Log.i("x", adjustValue+"");
		   			PreferenceUtil.put(getContext(), "TOON", adjustValue);
		   			toonFilter=new GPUImageToneCurveFilter();
		   			
		   			PointF[] a1 = {  
							new PointF(adjustValue-0.5f,adjustValue-0.5f), new PointF(adjustValue,adjustValue),  
							new PointF(adjustValue+0.5f,adjustValue+0.5f)  
						};
		   			PointF[] a2= {  
							new PointF(adjustValue-0.1f,adjustValue-0.5f), new PointF(adjustValue,adjustValue),  
							new PointF(adjustValue+0.1f,adjustValue+0.1f)  
						};
		   			PointF[] a3 = {  
							new PointF(adjustValue-0.3f,adjustValue-0.3f), new PointF(adjustValue,adjustValue),  
							new PointF(adjustValue+0.3f,adjustValue+0.3f)  
						};
						toonFilter.b(a1);
						toonFilter.d(a2);
						toonFilter.c(a3);
						setFliter(toonFilter);
						break;
				case FILTER_EXPOSURE:
					adjustValue=(0.0f+a)/100;
					PreferenceUtil.put(getContext(), "EXPOSURE", adjustValue);
					Log.i("x", adjustValue+"");
		   			exposureFilter =new ae();
		   			exposureFilter.a(adjustValue);
		   			break;
					
				
				case FILTER_SHARPNESS:
					adjustValue=(0.0f+a)/25;
					 PreferenceUtil.put(getContext(), "SHARPNESS", adjustValue);
					 Log.i("x", adjustValue+"");
						sharpnessFilter=new cd();
						sharpnessFilter.a(adjustValue);
						break;
				case FILTER_GAMMA:
					// Shifts a by 100 before scaling: a = -100 gives 0, a = 0 gives 1.5 (the
					// fallback setFliter uses), and a = 100 gives 3.0.
					adjustValue=(100.0f+a)*3f/200;
					PreferenceUtil.put(getContext(), "GAMMA", adjustValue);
					Log.i("x", adjustValue+"");
					gammaFilter =new ar();
					gammaFilter.a(adjustValue);
					break;
		   	   case FILTER_VIGNETTE:
		   			 // a/125 sets the grey level of the vignette colour, while b is that value
		   			 // clamped into [0.48, 0.5] and passed to a and b. For example, a = 62 gives
		   			 // 0.496 for both, but a = 100 gives a colour of 0.8 and a clamped 0.5.
		   			 adjustValue=(float)(a)/125f;		   
			   		 vignetteFilter=new GPUImageVignetteFilter();
			   		 Float b=Float.valueOf(adjustValue);
					 vignetteFilter.setVignetteColor(new float[]{adjustValue, adjustValue,adjustValue});
					 // 半径限制在[0.48, 0.5]范围内
					 if(b>=0.5)
					 {
						 b=0.5f;
					 }
					 else if(b<=0.48)
					 {
						 b=0.48f;
					 }
					 PreferenceUtil.put(getContext(), "VIGNETTESTART", adjustValue);
					 vignetteFilter.a(b);
					 vignetteFilter.b(b);
					 vignetteFilter.setVignetteCenter(new PointF(0.5f,0.5f));
					 Log.i("x", adjustValue+"");
					break;
				default:
					break;
		   }
		   
		   // The group order is fixed whatever order the adjustments were tuned in: brightness,
		   // contrast, exposure, hue, saturation, sharpness, tone curve, gamma, vignette.
		   ArrayList<GPUImageFilter>  filters=new    ArrayList<GPUImageFilter>();
		   // 把已创建的滤镜组合成滤镜组
		   if(brightnessFilter!=null) filters.add(brightnessFilter);
		   if(contrastFilter!=null) filters.add(contrastFilter);
		   if(exposureFilter!=null) filters.add(exposureFilter);
		   if (hueFilter!=null)  filters.add(hueFilter);
		   if(saturationFilter!=null) filters.add(saturationFilter);
		   if (sharpnessFilter!=null)	filters.add(sharpnessFilter);
		   if (toonFilter!=null)		filters.add(toonFilter);
		   if(gammaFilter!=null)    filters.add(gammaFilter);
		   if(vignetteFilter!=null) filters.add(vignetteFilter);
		   
		    setFliter(new GPUImageFilterGroup(filters));
	    }
		  
	 /**
	     * 把GPUImage 图片保存到SDCard
	     * @param toPath 保存的路径，一般是SDCard卡的某个文件夹
	     * @param fileName 保存到本地的名字
	     */

	    public void saveToGallery(String toPath,String fileName){
	    	Bitmap bitmap = null;
			try {
				// Captures on the calling thread and writes on a background thread. If the capture
				// is interrupted, a null bitmap reaches the task, and the resulting exception is
				// caught there without any report.
				bitmap = gpuImageView.capture();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        SaveImageTask sa=new SaveImageTask(bitmap,toPath,fileName);
	         sa.execute();

	    }


	    /**
	     * Carries the bitmap and target names so the file write runs off the UI thread; it returns
	     * nothing to the caller.
	     */
	    private class SaveImageTask extends AsyncTask<Void, Void, Void>
	    {	   
	        private  Bitmap bitmap;
	        private String folderName;
	        private String fileName;
	        public  SaveImageTask(Bitmap bt,String f,String fileName)
	        {
	        	this.bitmap=bt;
	        	this.folderName=f;
	        	this.fileName=fileName;
	        }

	        @Override
	        protected Void doInBackground(Void... params) {

	            try {
	                // Any exception from writing is caught and dropped here.
	                writeImage(folderName,fileName,bitmap);
	            } catch (Exception e) {

	            }

	            return null;
	        }

	        /**
	         * 把位图保存到SDCard的指定文件夹，并通知图库更新
	         * @param bitmap
	         */
	        private void writeImage(String folderName, String fileName, Bitmap bitmap) {
	           
	            // The target is the external storage root, then folderName, then fileName; missing
	            // parent folders are created before the stream opens.
	            File storageDir=Environment.getExternalStorageDirectory();
	            File file=new File(storageDir, folderName+"/"+fileName);//创建一个file，指向SD卡的图片文件
	            Log.i("path", file.getAbsoluteFile()+"");
	            try {
	                 File dir=file.getParentFile();
	                 if(!dir.exists()) //判断图片文件夹是否已经存在

	                {
	                    dir.mkdirs();

	                }
	                  FileOutputStream out = new FileOutputStream(file);

	                    try {
	                        // Always JPEG at quality 100, whatever extension fileName has; the
	                        // stream is closed in finally even if compress throws.
	                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	                    } finally {
	                        out.close();
	                    }

	                  // Runs only after the file is fully written: the file is inserted into
	                  // MediaStore with fileName as title, then a media-scan broadcast is sent for
	                  // its Uri.
	                  MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
	                            file.getAbsolutePath(), fileName, null);

	                  // 通知图库更新
	                     Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
	                   getContext().sendBroadcast(scannerIntent);

	                }

	            catch (Exception e) {

	            }
	         }
	    } 
	    
	    
}

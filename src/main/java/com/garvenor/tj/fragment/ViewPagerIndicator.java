/*
 * Tab strip for a ViewPager: one centered TextView per title, each a fixed fraction of the screen
 * wide, with an indicator path drawn beneath them. setTabs builds the tabs, setViewPager links the
 * pager and forwards its callbacks to an optional PageChangeListener, and clicking a tab switches
 * pages. onSizeChanged sets the indicator's size and start offset, while the host must call
 * onPageScrolled to move it and scroll the strip. visibleTabCount is shared by tab widths,
 * indicator sizing and scrolling.
 */
package com.garvenor.tj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvenor.tj.R;

import java.util.List;

public class ViewPagerIndicator extends LinearLayout {
	  private static final int TEXT_COLOR_NORMAL = Color.parseColor("#FFFFFF");
	  private static final int TEXT_COLOR_SELECTED = Color.parseColor("#06b9d0");
	  private static final float HALF_RATIO = 0.5f;
	  
	  /** View Pager to sync with this indicator. */
	  public ViewPager viewPager;
	 
	  /** Listen to page change. */
	  PageChangeListener pageChangeListener;
	  
	  /** List of tab titles. */
	  private List<String> tabTitles;
	  
	  /** Default tab count. */
	  private static final int DEFAULT_TAB_COUNT = 2; //默认一页显示几个标题
	  
	  /** Number of visible tab on the screen. */
	  private int visibleTabCount = DEFAULT_TAB_COUNT;
	  
	  /** Horizontal offset of the indicator while scrolling. */
	  private float scrollOffset;
	  
	  /** Actual indicator width in pixels. */
	  private int indicatorWidth;
	  
	  /** Actual indicator height (depth) in pixels. */
	  private int indicatorHeight;
	  
	  private boolean scrollEnabled = false;
	  
	  /** Start position of the indicator on the very left. */
	  private int indicatorStartOffset;
	  
	  /** Upper limit for the indicator width: a quarter of the screen width. */
	  private final int maxIndicatorWidth = (int) (getScreenWidth() / 2 * HALF_RATIO);
	  
	  /** we use this constructor when instantiating tabs in code */
	  public ViewPagerIndicator(Context context)
	  {
	    this(context, null);
	  }
	  
	  /** we use this constructor when inflating from xml */
	  public ViewPagerIndicator(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    /** Read XML values (if any). */
	    TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
	    // Zero or negative counts fall back to 2; the count is later used as a divisor, so it must
	    // stay above zero.
	    visibleTabCount = typedAttrs.getInt(0, DEFAULT_TAB_COUNT);
	    if (visibleTabCount <= 0)
	    {
	      visibleTabCount = DEFAULT_TAB_COUNT;
	    }
	    typedAttrs.recycle();
	    
	    // The paint fills the indicator path, with its corners rounded at radius 3.
	    paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(Color.parseColor("#00000000"));
      paint.setStyle(Paint.Style.FILL);
      paint.setPathEffect(new CornerPathEffect(3));
	  }
	  
	  @Override
	  protected void dispatchDraw(Canvas canvas)
	  {
	    /** Draw indicator line. */
	    canvas.save();
	    // Drawing before super.dispatchDraw puts the indicator under the tabs; the y translation
	    // sets its baseline one pixel below the bottom edge, and the path rises from there in
	    // negative y.
	    canvas.translate(indicatorStartOffset + scrollOffset, getHeight()+1);
	    canvas.drawPath(indicatorPath, paint);
	    canvas.restore();
	    
	    super.dispatchDraw(canvas);
	  }
	  
	  @Override
	  protected void onSizeChanged(int w, int h, int oldw, int oldh)
	  {
	    super.onSizeChanged(w, h, oldw, oldh);
	    // With w = 1080 and two visible tabs: 1080 / 2 = 540, times 0.5 = 270, then capped by
	    // maxIndicatorWidth.
	    indicatorWidth = (int)(w / visibleTabCount * HALF_RATIO);
	    indicatorWidth = Math.min(maxIndicatorWidth, indicatorWidth);

	    // The path reads indicatorWidth, so it is rebuilt only once the width is final.
	    updateIndicatorPath();
	    // Same example: 1080 / 2 / 2 = 270, minus 270 / 3 = 90, gives a start offset of 180.
	    indicatorStartOffset = getWidth() / visibleTabCount / 2 - indicatorWidth/3;
	    
	  }

	 public void setVisibleTabCount(int count){
	     // Only later tab creation, size changes and scroll math read the new count; tabs that
	     // already exist keep their widths.
	     this.visibleTabCount = count > 0 ? count : DEFAULT_TAB_COUNT;
	 } 
	  
	  public interface PageChangeListener {
	    public void onPageSelected(int position);
	    public void onPageScrolled(
	    		int position, float positionOffset, int positionOffsetPixels); 

	    public void onPageScrollStateChanged(int state);
	  }	  
	  
	  private Activity activity;
	  public void setTabs(List<String> tabTitles, Activity activity)
	  {
	    // Stored first because createTab loads the typeface through this activity's assets.
	    this.activity = activity;
	    // A null or empty list leaves the current tabs and their listeners untouched.
	    if (null != tabTitles && tabTitles.size() > 0)
	    {
	      removeAllViews();
	      this.tabTitles = tabTitles;
	      for (String tabTitle : this.tabTitles)
	      {
	        addView(createTab(tabTitle));
	      }
	      setTabClickListeners();
	    }
	  }

	  public void setOnPageChangeListener(PageChangeListener listener)
	  {
	    this.pageChangeListener = listener;
	  }
	  
	  public void setViewPager(ViewPager viewPager, int startPosition)
	  {
	    this.viewPager = viewPager;
	    // Replaces any listener already on the pager; these callbacks only forward and do not move
	    // the indicator, which needs onPageScrolled called from outside.
	    viewPager.setOnPageChangeListener(
	        new ViewPager.OnPageChangeListener(){
	      @Override
	      public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels)
	      {
	        if (null != pageChangeListener)
	        {
	          pageChangeListener.onPageScrolled(
	              position, positionOffset, positionOffsetPixels);
	        }
	        
	      }

	      @Override
	      public void onPageSelected(int position)
	      {
	        // Every tab returns to the normal color before the listener hears of the selection.
	        resetTabColors();
	        if (null != pageChangeListener)
	        {
	          pageChangeListener.onPageSelected(position);
	        }
	      }
 
	      @Override
	      public void onPageScrollStateChanged(int state)
	      {
	        if (null != pageChangeListener)
	        {
	          pageChangeListener.onPageScrollStateChanged(state);
	        }
	        
	      }
	    });
	    viewPager.setCurrentItem(startPosition);
	    highlightTab(startPosition);
	  }
	  
	  protected void highlightTab(int position)
	  {
	    // An out-of-range position yields null, which fails the instanceof test, so nothing is
	    // highlighted.
	    View childAt = getChildAt(position);
      if( childAt instanceof TextView) {
        TextView t = (TextView) childAt;
        t.setTextColor(TEXT_COLOR_SELECTED);
      }
	  }
	  
	  final void resetTabColors()
	  {
	    for (int i = 0; i < getChildCount(); ++i)
	    {
        View childAt = getChildAt(i);
        if(childAt instanceof TextView) {
          TextView t = (TextView) childAt;
          t.setTextColor(TEXT_COLOR_NORMAL);
        }
	    }
	  }
	  
	  public void setTabClickListeners()
	  {
	    final int childCount = getChildCount();
	    for (int i = 0; i < childCount; ++i)
	    {
	      // Each click listener keeps its own copy of the index.
	      final int j = i;
	      getChildAt(i).setOnClickListener(new OnClickListener(){
          @Override
          public void onClick(View v)
          {
            // setViewPager must have run before any click, since viewPager is read at click time.
            viewPager.setCurrentItem(j);
          }
	      });
	    }
	  }
	  
	  private TextView createTab(String tabTitle)
	  {
	    TextView tabView = new TextView(getContext());
	    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    // Width is screen width over the visible count, e.g. 1080 / 2 = 540 pixels.
	    layout.width = getScreenWidth() / visibleTabCount;//得到一个宽
	    tabView.setGravity(Gravity.CENTER);
	    tabView.setTextColor(TEXT_COLOR_NORMAL);
      tabView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "heitijian.TTF"));
      tabView.setText(tabTitle);
      // Unit 2 is scaled pixels, so the text is 11sp.
      tabView.setTextSize(2,11);
      tabView.setLayoutParams(layout);
      return tabView;
	  }



	  /**
	   * Builds the indicator path from its width and height.
	   */
	  
   private Paint paint;
   private Path indicatorPath;
   private void updateIndicatorPath()
   {     
     // Closes a rectangle from the origin, indicatorWidth wide and rising by indicatorHeight,
     // which is reset to zero here on every rebuild.
     indicatorPath = new Path();
     indicatorHeight = 0;
     indicatorPath.moveTo(0,0);
     indicatorPath.lineTo(indicatorWidth, 0);
     indicatorPath.lineTo(indicatorWidth, -indicatorHeight);
     indicatorPath.lineTo(0, -indicatorHeight);
     indicatorPath.close();
   }
   
	  /**
	   * Moves the indicator for the given page position and offset, scrolling
	   * the tab strip when needed.
	   */
	  public void onPageScrolled(int position, float positionOffset)
	  {
	    // The integer division happens first: width 1080, two tabs, position 1 and offset 0.5 give
	    // 540 × 1.5 = 810.
	    scrollOffset = (float)(getWidth() / visibleTabCount) * (position + positionOffset);
          
	    int screenWidth = getScreenWidth();
	    int tabWidth = screenWidth / visibleTabCount;
	    // The strip scrolls only mid-swipe, once the position reaches visibleTabCount - 2, and
	    // only when there are more tabs than fit.
	    if( positionOffset>0 && (position >= visibleTabCount -2 &&getChildCount()>visibleTabCount)) {
	        if(visibleTabCount != 1) {
	            // Two visible tabs, position 1, offset 0.5, 1080-pixel screen: (1 - 0) × 540 + 270
	            // = 810.
	            scrollTo((position - (visibleTabCount-2)) * tabWidth + (int)(tabWidth * positionOffset), 0);
	        }else {
	            // With one visible tab, visibleTabCount - 2 is -1, so the general formula would
	            // run one tab ahead; this branch uses the position directly.
	            scrollTo(position * tabWidth + (int)(tabWidth * positionOffset), 0);
	        }
	    }
	    invalidate();
	  }
	  
	  
	  @Override
	  protected void onFinishInflate()
	  {   
	    Log.e("TAG","onFinishInflate");
	    super.onFinishInflate();
	    
	    /** Configures tabs when this view is inflated from XML. */
	    final int childCount = getChildCount();
	    if (0 == childCount)
	    {
	      return;
	    }
	    
	    /** Adjusts the width of tabs. */
	    for (int i = 0; i < childCount; i++)
	    {
	      View tab = getChildAt(i);
	      LinearLayout.LayoutParams params = (LayoutParams) tab.getLayoutParams();
	      // Clearing the weight lets the fixed width below take effect rather than a share of the
	      // leftover space.
	      params.weight = 0;
	      params.width = getScreenWidth() / visibleTabCount;
	      tab.setLayoutParams(params);
	    }
	    setTabClickListeners();
	  }
	  
	  /**
	   * Width of the whole display in pixels, not this view's own width.
	   */
	  public int getScreenWidth(){
	      WindowManager wm = (WindowManager) getContext()
	              .getSystemService(Context.WINDOW_SERVICE);
	      DisplayMetrics outMetrics = new DisplayMetrics();
	      wm.getDefaultDisplay().getMetrics(outMetrics);
	      return outMetrics.widthPixels;
	  }
}

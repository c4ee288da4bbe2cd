package com.garvenor.tj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.bean.TJImage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Layered image editor. The views and images lists run in parallel: index i in both is the same
 * layer. Index 0 is the bottom layer and the last index is the top, matching the child order used
 * for drawing.
 */
public class ImageWorkingAreaView extends RelativeLayout{

	/**
	 * Side length of the square bitmap that the flatten methods produce. getBaseScale maps the
	 * on-screen width onto it; for example, a 1080 px wide area gives a base scale of 1.5.
	 */
	private static final int CANVAS_SIZE = 720;
	private static final int MARGIN = 50;
	private static final float MIN_SCALE = 0.05f;
	private static final float MAX_SCALE = 6f;
	private static final int MAX_LAYER_COUNT = 9;

	public TJImage turnedImage;

	private TouchMode touchMode = TouchMode.NONE;
	private int currentIndex = -1;
	private ArrayList<ImageView> views;
	private ArrayList<TJImage> images;
	private TJImage neighborhoodImage;
	private ImageView currentView;

	private float lastX = 0;
	private float lastY = 0;
	private float lastDistance = 0;
	private float lastAngle = 0;
	private boolean clearBackground = true;

	private enum TouchMode {NONE, DRAG, ZOOM}

	public ImageWorkingAreaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setBackgroundColor(Color.parseColor("#383838"));

		views = new ArrayList<ImageView>();
		images = new ArrayList<TJImage>();

	}

	public ImageWorkingAreaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageWorkingAreaView(Context context) {
		this(context, null, 0);
	}

	public void addImage(TJImage image) {

		// At nine layers, further adds are dropped silently.
		if (views.size() == MAX_LAYER_COUNT) {
			// Maximum layer count reached.
			return;
		}

		float width = image.getImage().getWidth();
		float height = image.getImage().getHeight();

		int vWidth;
		int vHeight;

		// Fits the longer image side to the area. For example, a 2000x1000 bitmap in a 720x720
		// area gets a 720x360 view, centred by the rule below.
		if (width >= height) {

			vWidth = getWidth();
			vHeight = (int) ((height / width) * vWidth);

		} else {

			vHeight = getHeight();
			vWidth = (int) ((width / height) * vHeight);
		}

		// Set current ImageView.
		currentView = new ImageView(getContext());

		// Add ImageView to view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vWidth, vHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(currentView, params);

		// Set ImageView drawable.
		currentView.setImageBitmap(image.getImage());

		// Add data for ImageView list.
		views.add(currentView);

		// Add data for image list.
		images.add(image);

		// Select top layer.
		selectTopLayer();

	}

	public void insertImage(int index, TJImage image) {

		if (views.size() == MAX_LAYER_COUNT) {
			// Maximum layer count reached.
			return;
		}

		float width = image.getImage().getWidth();
		float height = image.getImage().getHeight();

		int vWidth;
		int vHeight;

		if (width >= height) {

			vWidth = getWidth();
			vHeight = (int) ((height / width) * vWidth);

		} else {

			vHeight = getHeight();
			vWidth = (int) ((width / height) * vHeight);
		}

		// Set current ImageView.
		currentView = new ImageView(getContext());

		// Add ImageView to view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vWidth, vHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The layer is inserted only when index is at most the child count; otherwise nothing
		// changes. Unlike addImage, currentIndex is not touched, so callers such as mergeDownLayer
		// adjust it themselves.
		if(index <= getChildCount()){
			addView(currentView, index, params);


			// Set ImageView drawable.
			currentView.setImageBitmap(image.getImage());

			// Add data for ImageView list.
			views.add(index,currentView);

			// Add data for image list.
			images.add(index,image);
		}


	}

	public void flipHorizontal() {
		transform(-1, 1);
	}

	public void flipVertical() {
		transform(1, -1);
	}

	/**
	 * Mirrors the current layer: a factor of -1 flips that axis. The mirrored bitmap replaces the
	 * layer's image with the same image type and is also kept in turnedImage. Requires a valid
	 * currentIndex.
	 */
	private void transform(float x, float y) {

		Bitmap image = images.get(currentIndex).getImage();
		Bitmap outBit = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		int bitWidth = outBit.getWidth();
		int bitHeight = outBit.getHeight();
		Canvas canvas = new Canvas(outBit);
		Matrix mMirror = new Matrix();
		mMirror.postScale(x, y);
		Bitmap newBitmap = Bitmap.createBitmap(image, 0, 0, bitWidth, bitHeight, mMirror, true);
		Rect bitMapRect1 = new Rect(0, 0, image.getWidth(), image.getHeight());
		Rect bitMapRect2 = new Rect(0, 0, bitWidth, bitHeight);
		canvas.drawBitmap(newBitmap, bitMapRect1, bitMapRect2, null);
		currentView.setImageBitmap(newBitmap);
		turnedImage = TJImage.createTJImageWithBitmap(newBitmap, images.get(currentIndex).getImageType());
		images.set(currentIndex, turnedImage);

	}

	public TJImage getTurnANDReversalImage() {

		return turnedImage;

	}

	public void removeCurrentLayer() {

		if (currentIndex == -1) {
			return;
		}

		if (views.size() == 0) {
			return;
		}

		// Remove current layer data.
		removeCurrentLayerData();

		// Remove from view.
		removeView(currentView);

		// Update current index.
		updateIndexAfterRemove();

		// Update current focus view.
		updateCurrentView();
	}

	public void updateIndexAfterRemove() {

		// After a removal the selection drops to the layer below. Removing the bottom layer keeps
		// index 0 (for example, -1 becomes 0), and an empty stack gives -1.
		currentIndex--;

		if (views.size() == 0) {
			currentIndex = -1;
		} else {
			currentIndex = currentIndex < 0 ? 0 : currentIndex;
		}
	}

	public void selectLayer(int index) {

		if (index < 0 || index >= views.size()) {
			// Invalid selection, do nothing.
			return;
		} else {
			currentIndex = index;
		}

		// Update current focus view.
		updateCurrentView();
	}

	public boolean moveLayerUp() {

		// If there is only one layer, nothing to move.
		if (views.size() == 1) {
			return false;
		}

		// If current layer is at top, no more moving up.
		if (isTopLayer()) {
			return false;
		}

		// Reorder layers.
		int newIndex = currentIndex + 1;
		reorderLayers(newIndex);

		// Update current layer index.
		currentIndex = newIndex;

		// Report that the layer moved.
		return true;
	}

	public boolean moveLayerDown() {

		// If there is only one layer, nothing to move.
		if (views.size() == 1) {
			return false;
		}

		// If current layer is at bottom, no more moving down.
		if (isBottomLayer()) {
			return false;
		}

		// Reorder layers.
		int newIndex = currentIndex - 1;
		reorderLayers(newIndex);

		// Update current layer index.
		currentIndex = newIndex;

		return true;
	}

	public TJImage getFlattenImage() {

		TJImage image = new TJImage();

		if (clearBackground) {

		// Set image.
		image.setImage(getFlattenImageWithClearBackground());

		// Set image type.
		image.setImageType(TJImage.ImageType.CLEAR);

		} else {
			// Set image.
			image.setImage(getFlattenImageWithOpaqueBackground());

			// Set image type.
			image.setImageType(TJImage.ImageType.OPAQUE);
		}

		return image;
	}

	public TJImage mergeAllLayers() {

		if (views.size() == 0) {
			return null;
		}

		// Flatten the image.
		TJImage image = getFlattenImage();

		// Clear images.
		selectTopLayer();
		updateCurrentView();
		while (!views.isEmpty()) {
			removeCurrentLayer();
		}

		// Add the flattened image back.
		addImage(image);

		return image;
	}

	// Returns the current layer flattened together with the layer below it.
	public TJImage getdownMergeLayers(){

		if (views.size() == 0) {
			return null;
		}
		// Flatten the image.
		neighborhoodImage = getNeborhoodImage();

		return neighborhoodImage;
	}

	/**
	 * Uses neighborhoodImage, so getdownMergeLayers must run first. Inserting at currentIndex - 1
	 * pushes the lower layer to currentIndex and the current one to currentIndex + 1. The paired
	 * removals at currentIndex then drop both. For example, with current 2: insert at 1, then
	 * remove at 2 twice. The bottom layer (currentIndex 0) has nothing below it and stays as it is.
	 */
	public void mergeDownLayer(){
		if (views.size() == 0 || currentIndex == 0) {
			return;
		}
		// Add the flattened image back.
		insertImage(currentIndex - 1,neighborhoodImage);
		removeViewAt(currentIndex);
		removeViewAt(currentIndex);
		images.remove(currentIndex);
		images.remove(currentIndex);
		views.remove(currentIndex);
		views.remove(currentIndex);
		if(currentIndex > 0){
			currentIndex = currentIndex - 1;
		} else {
			currentIndex = 0;
		}
	}
	public TJImage getNeborhoodImage(){

		TJImage image = new TJImage();

		// In opaque mode the whole stack is flattened, not only the two neighbouring layers.
		if (clearBackground) {

			// Set image.
			image.setImage(getNeborhoodFlattenImage());

			// Set image type.
			image.setImageType(TJImage.ImageType.CLEAR);

		} else {
			// Set image.
			image.setImage(getFlattenImageWithOpaqueBackground());

			// Set image type.
			image.setImageType(TJImage.ImageType.OPAQUE);
		}


		return image;

	}

	public void clearAllLayers() {

		selectTopLayer();
		updateCurrentView();
		while (!views.isEmpty()) {
			removeCurrentLayer();
		}

	}

	public TJImage getCurrentLayerImage() {
		return images.get(currentIndex);
	}

	public void setCurrentLayerImage(TJImage image) {

		TJImage oldImage = images.get(currentIndex);

		images.set(currentIndex, image);
		views.get(currentIndex).setImageBitmap(image.getImage());

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (currentView == null) {
			return true;
		}

		// Masking strips the pointer index bits so that the POINTER_DOWN and POINTER_UP cases
		// match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchMode = TouchMode.DRAG;
				lastX = event.getX();
				lastY = event.getY();
				System.out.println("x: " + currentView.getX() + " y: " + currentView.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Baseline spread and angle between the first two pointers. Later moves are
				// measured relative to these.
				touchMode = TouchMode.ZOOM;
				lastDistance = getFingerDistance(event);
				lastAngle = getFingerAngle(event);
				break;
			case MotionEvent.ACTION_UP:
				touchMode = TouchMode.NONE;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture. The remaining finger does not drag again
				// until a new ACTION_DOWN.
				touchMode = TouchMode.NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == TouchMode.DRAG) {
					if (canDragCurrent()) {
						currentView.setX(currentView.getX() + (event.getX() - lastX));
						currentView.setY(currentView.getY() + (event.getY() - lastY));
						lastX = event.getX();
						lastY = event.getY();
						clampPosition();
					}
				} else if (touchMode == TouchMode.ZOOM) {
					float distance = getFingerDistance(event);
					// The ratio is relative to the previous move event; for example, a spread
					// going from 200 to 220 px gives 1.1.
					float scale = distance / lastDistance;
					scale = clampScale(currentView.getScaleX(), scale);
					currentView.setScaleX(scale * currentView.getScaleX());
					currentView.setScaleY(scale * currentView.getScaleY());
					lastDistance = distance;

					float angle = getFingerAngle(event);
					// Rotation is applied as the change in finger angle since the previous move,
					// in degrees.
					float degree = angle - lastAngle;
					currentView.setRotation(degree + currentView.getRotation());
					lastAngle = angle;
					clampPosition();
				}
				break;
		}
		return true;
	}

	private void selectTopLayer() {

		if (views.size() == 0) {
			currentIndex = -1;
		} else {
			currentIndex = views.size() - 1;
		}

	}

	private void setCurrentLayerIndex(int index) {

		if (views.size() == 0) {
			currentIndex = -1;
		} else {
			currentIndex = index;
		}

	}

	private void removeCurrentLayerData() {

		// Remove from list.
		if (currentIndex != -1) {
			TJImage currentImage = images.get(currentIndex);
			views.remove(currentIndex);
			images.remove(currentIndex);
		}
	}

	private void updateCurrentView() {

		if (views.size() == 0) {
			currentView = null;
		} else if (currentIndex >= 0 && currentIndex < views.size()) {
			currentView = views.get(currentIndex);
		}
	}

	@SuppressLint("FloatMath")
	private float getFingerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float getFingerAngle(MotionEvent event) {
		double deltaX = event.getX(0) - event.getX(1);
		double deltaY = event.getY(0) - event.getY(1);
		double radians = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radians);
	}

	private float clampScale(float baseScale, float scale) {

		// Keeps the total scale within MIN_SCALE..MAX_SCALE. For example, a base of 5 with a step
		// of 1.5 is cut to 6 / 5 = 1.2. A step away from a limit passes unchanged.
		if ((baseScale <= MAX_SCALE && scale > 1) || (baseScale >= MIN_SCALE && scale < 1)) {

			// Limit range for total scale.
			if (baseScale * scale < MIN_SCALE) {
				scale = MIN_SCALE / baseScale;
			}

			if (baseScale * scale > MAX_SCALE) {
				scale = MAX_SCALE / baseScale;
			}
		}

		return scale;
	}

	/**
	 * Lets the layer leave the area by MARGIN plus half its scaled diagonal on each side, so a
	 * rotated or enlarged layer can still be reached. For example, a 720x360 view at scale 1 has a
	 * diagonal of about 805, allowing about 402 px.
	 */
	@SuppressLint("FloatMath")
	private void clampPosition() {

		// Half of the scaled diagonal length.
		float scale = currentView.getScaleX() > 1 ? currentView.getScaleX() : 1;
		float sideLength = (float)Math.sqrt(
				currentView.getWidth() * currentView.getWidth() +
						currentView.getHeight() * currentView.getHeight());
		float maxAllowed = sideLength * scale / 2;

		// Clamp for left side.
		if (currentView.getX() + currentView.getWidth() + MARGIN + maxAllowed < 0) {
			currentView.setX(-(currentView.getWidth() + MARGIN + maxAllowed));
		}

		// Clamp for right side.
		if (currentView.getX() > getWidth() + MARGIN + maxAllowed) {
			currentView.setX(getWidth() + MARGIN + maxAllowed);
		}

		// Clamp for top side.
		if (currentView.getY() + currentView.getHeight() + MARGIN +  maxAllowed < 0) {
			currentView.setY(-(currentView.getHeight() + MARGIN + maxAllowed));
		}

		// Clamp for bottom side.
		if (currentView.getY() > getHeight() + MARGIN + maxAllowed) {
			currentView.setY(getHeight() + MARGIN + maxAllowed);
		}
	}

	private boolean canDragCurrent() {

		return isLayerDraggable(currentIndex);
	}

	/**
	 * Upper layers always move. The bottom layer moves only when it is CLEAR; an opaque base stays
	 * fixed.
	 */
	private boolean isLayerDraggable(int index) {

		TJImage image;

		// Layers above the bottom one are always draggable.
		if (index != 0) {
			return true;
		}

		// Get base image.
		image = images.get(index);

		// If base image is of CLEAR type, it is draggable.
		if (image.getImageType() == TJImage.ImageType.CLEAR) {
			return true;
		}

		return false;
	}

	private boolean isTopLayer() {

		return views.size() == 0 || currentIndex == views.size() - 1;
	}

	private boolean isBottomLayer() {

		return views.size() == 0 || currentIndex == 0;
	}

	private void swapLayers(int i, int j) {

		// Swap associated data for the two layers.
		Collections.swap(views, i, j);
		Collections.swap(images, i, j);
	}

	private ImageView getLayerView(int index) {

		if (views.size() == 0 || index < 0 || index >= views.size()) {
			return null;
		}

		return views.get(index);
	}

	/**
	 * Children are removed and re-added in list order so that the drawing order follows the
	 * swapped lists.
	 */
	private void reorderLayers(int newIndex) {

		// Swap layer data.
		swapLayers(currentIndex, newIndex);

		// Clear from view.
		removeAllViews();

		// Add back to view.
		for (ImageView view : views) {
			addView(view);
		}
	}

	private void resetLayerPositions() {

		float x = 0;
		float y = 0;
		float vWidth;
		float vHeight;
		float iWidth;
		float iHeight;

		// Bottom layer is clear, so turn on clear mode.
		if (isBottomClear() && !clearBackground) {

			// Turn on clear mode.
			clearBackground = true;
		}

		if (!isBottomClear()) {
			ImageView currentView = getLayerView(0);

			// Reset scaling and rotation.
			currentView.setScaleX(1);
			currentView.setScaleY(1);
			currentView.setRotation(0);

			// Calculate size based on aspect ratio.
			iWidth = images.get(0).getImage().getWidth();
			iHeight = images.get(0).getImage().getHeight();

			if (iWidth >= iHeight) {

				vHeight = iHeight / iWidth * getWidth();

				// Calculate top margin.
				y = (getHeight() - vHeight) / 2;

			} else {
				vWidth = iWidth / iHeight * getHeight();

				// Calculate left margin.
				x = (getWidth() - vWidth) / 2;
			}

			// Set position.
			currentView.setX(x);
			currentView.setY(y);

			// Clear mode now turned off.
			clearBackground = false;
		}
	}

	private boolean isBottomClear() {

		return isLayerDraggable(0);
	}

	/**
	 * Converts the view's on-screen pose into CANVAS_SIZE coordinates by dividing by the base
	 * scale. For example, in a 1080 px area (base 1.5), a 1080 px view of a 2160 px bitmap at
	 * scaleX 1 has a layer scale of 0.5 and a canvas scale of about 0.33.
	 */
	private void drawLayer(int index, Canvas canvas) {

		ImageView view = getLayerView(index);
		float scale = getLayerScale(index) / getBaseScale();
		float degree = view.getRotation();

		float halfWidth = (view.getWidth()) / 2;
		float halfHeight =  (view.getHeight()) / 2;
		float centerX = view.getX() + halfWidth;
		float centerY = view.getY() + halfHeight;
		float topLeftX = (centerX - halfWidth * view.getScaleX() ) / getBaseScale();
		float topLeftY = (centerY - halfHeight * view.getScaleY() ) / getBaseScale();

		Matrix matrix = new Matrix();

		matrix.setScale(scale, scale);
		// Scale first, then move to the scaled top-left, then rotate about the centre. This
		// mirrors View scaling and rotation around its centre pivot.
		matrix.postTranslate(topLeftX, topLeftY);
		matrix.postRotate(degree, centerX / getBaseScale(), centerY / getBaseScale());

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		canvas.drawBitmap(images.get(index).getImage(), matrix, paint);
	}

	private Bitmap getFlattenImageWithClearBackground() {
		Bitmap bitmap = Bitmap.createBitmap(CANVAS_SIZE, CANVAS_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		for (int index = 0; index < views.size(); index++) {
			drawLayer(index, canvas);
		}

		return bitmap;
	}

	// Flattens the current layer together with the layer below it.
	private Bitmap getNeborhoodFlattenImage(){
		Bitmap bitmap = Bitmap.createBitmap(CANVAS_SIZE,CANVAS_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

			if(currentIndex >0) {
				drawLayer(currentIndex - 1, canvas);
				drawLayer(currentIndex, canvas);
			}
		return bitmap;

	}


	/**
	 * Crops the square flatten to the bottom layer's aspect ratio, centred. For example, a
	 * 2000x1000 base gives 720x360 starting at y = 180.
	 */
	private Bitmap getFlattenImageWithOpaqueBackground() {

		Bitmap bitmap;
		Bitmap result;
		float x = 0;
		float y = 0;
		int w;
		int h;
		float vWidth;
		float vHeight;
		int iWidth;
		int iHeight;

		bitmap = getFlattenImageWithClearBackground();

		// Calculate size based on aspect ratio and origin.
		iWidth = images.get(0).getImage().getWidth();
		iHeight = images.get(0).getImage().getHeight();

		if (iWidth >= iHeight) {

			vWidth = bitmap.getWidth();
			vHeight = vWidth * ((float) iHeight / iWidth);

			// Calculate top margin.
			y = (bitmap.getHeight() - vHeight) / 2;

		} else {
			vHeight = bitmap.getHeight();
			vWidth  = vHeight * ((float) iWidth / iHeight);

			// Calculate left margin.
			x = (bitmap.getWidth() - vWidth) / 2;
		}

		// Crop width and height.
		w = (int) vWidth;
		h = (int) vHeight;

		result = Bitmap.createBitmap(bitmap, (int) x, (int) y, w, h, null, false);

		return result;
	}

	private float getBaseScale() {

		return (float) getWidth() / (float) CANVAS_SIZE;
	}

	private float getLayerScale(int index) {

		ImageView view = getLayerView(index);
		// On-screen pixels per bitmap pixel for this layer, including its pinch scale.
		return ((float) view.getWidth() * view.getScaleX()) / (float) images.get(index).getImage().getWidth();
	}

}

/*
 * Static geometry and bitmap helpers for layer views. They size the box around a rotated layer,
 * centre rects on points, take the union of two rects, pick an output bitmap size, composite two
 * layers into one bitmap and change bitmap alpha. blendTowLayer chains the geometry helpers in
 * order: getBoundRectSize, getLocRectBySizeAndLoc, getOutRectOfTwoRect, getLocInOutRectAcordLT and
 * getBlendSizeByRect. It then draws both layers and leaves the union rect in the static field
 * blendRect, which every caller shares.
 */
package com.welrodor.xlayer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.welrodor.xlayer.view.LayerView;

public class LayerUtil {


    /**
     * Description:通过图层的高，宽，已经角度，计算包围矩形的宽，高
     *
     * @param orWidth  original width of Layer
     * @param orHeight original height of Layer
     * @param degree   current rotation of Layer
     * @return 包围矩形的宽高
     *         <p/>
     *         图层的中心点始终是可旋转图层的中心点。
     */
    public static Point getBoundRectSize(float orWidth, float orHeight, float degree) {
        // Corners are taken relative to the layer centre, so the rotation turns them about the
        // centre. Only the spread of the rotated corners is used, so the y-axis direction does not
        // change the result.
        PointF ltPoint = getRotatedLoc(new PointF(-orWidth / 2, orHeight / 2), degree);
        PointF rtPoint = getRotatedLoc(new PointF(orWidth / 2, orHeight / 2), degree);
        PointF rbPoint = getRotatedLoc(new PointF(orWidth / 2, -orHeight / 2), degree);
        PointF lbPoint = getRotatedLoc(new PointF(-orWidth / 2, -orHeight / 2), degree);

        //取最小最大的极值作为新构造的矩形的边界
        float left = Math.min(Math.min(ltPoint.x, rtPoint.x), Math.min(rbPoint.x, lbPoint.x));
        float right = Math.max(Math.max(ltPoint.x, rtPoint.x), Math.max(rbPoint.x, lbPoint.x));
        float top = Math.min(Math.min(ltPoint.y, rtPoint.y), Math.min(rbPoint.y, lbPoint.y));
        float bottom = Math.max(Math.max(ltPoint.y, rtPoint.y), Math.max(rbPoint.y, lbPoint.y));

        // Both sizes are truncated toward zero by the int cast. Example: 100x50 at 0 degrees gives
        // (100, 50); at 90 degrees the sides swap to about (50, 100), and float rounding may leave
        // one less after truncation.
        return new Point((int) (right - left), (int) (bottom - top));
    }

    /**
     * 根据旋转之前的点坐标来计算旋转之后的坐标
     */
    public static PointF getRotatedLoc(PointF orPoint, float degree) {
        // Standard rotation about the origin using the same degree sign as Canvas.rotate. Example:
        // (10, 0) at 90 degrees becomes about (0, 10).
        double radian = Math.toRadians(degree);//角度转换为弧度
        double sin = Math.sin(radian);
        double cos = Math.cos(radian);

        float rotatedX = (float) (orPoint.x * cos - orPoint.y * sin);
        float rotatedY = (float) (orPoint.x * sin + orPoint.y * cos);

        return new PointF(rotatedX, rotatedY);
    }


    /**
     * Description:通过矩形宽高来获得以图层中点位置的矩形坐标
     *
     * @param rectSize input rectSize
     * @param loc      input location
     */
    public static Rect getLocRectBySizeAndLoc(Point rectSize, Point loc) {
        // Halves use integer division, so an odd size loses a pixel. Example: size (101, 40) at
        // loc (0, 0) gives (-50, -20, 50, 20), which is 100 wide.
        return new Rect(loc.x - rectSize.x / 2, loc.y - rectSize.y / 2, loc.x + rectSize.x / 2, loc.y + rectSize.y / 2);
    }

    /**
     * Description:最小外接矩形
     *
     * @param rect1 input rect
     * @param rect2 input rect
     */
    public static Rect getOutRectOfTwoRect(Rect rect1, Rect rect2) {
        // Every edge of both rects counts, including the edges of a zero-size rect.
        return new Rect(Math.min(rect1.left, rect2.left), Math.min(rect1.top, rect2.top), Math.max(rect1.right, rect2.right), Math.max(rect1.bottom, rect2.bottom));
    }

    /**
     * Description:最小外接矩形
     *
     * @param layer1 input layer
     * @param layer2 input layer
     */
    public static Rect getOutRectOfTwoLayer(LayerView layer1, LayerView layer2) {
        // Each layer's box is built from its layout-param size and rotation and centred on its
        // offset point, the same way blendTowLayer starts.
        Point bounRect1 = LayerUtil.getBoundRectSize(layer1.getLayerLayoutParams().width, layer1.getLayerLayoutParams().height, layer1.getRotation());
        Point bounRect2 = LayerUtil.getBoundRectSize(layer2.getLayerLayoutParams().width, layer2.getLayerLayoutParams().height, layer2.getRotation());

        Rect locRect1 = getLocRectBySizeAndLoc(bounRect1, layer1.getOffsetPoint());
        Rect locRect2 = getLocRectBySizeAndLoc(bounRect2, layer2.getOffsetPoint());

        return getOutRectOfTwoRect(locRect1, locRect2);
    }


    /**
     * Description:获得要保存的图层的目标大小
     *
     * @param orRect input
     */
    public static Point getBlendSizeByRect(Rect orRect) {
        // The long side of the result is forced into the range 960 to 1280 by the branches below.
        int horizontalMode = 1280;
        int verticalMode = 960;

        //宽高
        int orWidth = orRect.width();
        int orHeight = orRect.height();

        //1代表竖向，0代表横向
        int ifVertical = 0;

        //长短边的边长
        int maxLength = orWidth;
        int minLength = orHeight;

        //看看是横向的还是竖向的
        if (orHeight > orWidth) {
            ifVertical = 1;
            maxLength = orHeight;
            minLength = orWidth;
        }

        //短边最大采样为720，长边按比例缩放
        int minLS = minLength;
        int maxLS = maxLength;
        // Example: a 2000x1000 rect has minLength 1000, above 720, so minLS = 720 and maxLS =
        // 720*2000/1000 = 1440.
        if (minLength > 720) {
            minLS = 720;
            maxLS = 720 * maxLength / minLength;
        }

        //长边限制在960到1280之间，短边按原始比例计算
        int minLT = minLS;
        int maxLT = maxLS;
        // 2880/3 and 11520/9 equal 960 and 1280, so the short side is recomputed from the original
        // ratio. Continuing 2000x1000: maxLS 1440 > 1280, so maxLT = 1280 and minLT =
        // 1000*11520/(2000*9) = 640, giving (1280, 640). A 400x300 rect takes the first branch and
        // gives (960, 720).
        if (maxLS < verticalMode) {
            maxLT = verticalMode;
            minLT = minLength * 2880 / (maxLength * 3);
        } else if (maxLS > horizontalMode) {
            maxLT = horizontalMode;
            minLT = minLength * 11520 / (maxLength * 9);
        }

        int sampleWidth;
        int sampleHeight;
        // The long and short results are mapped back onto width and height using the orientation
        // found earlier.
        if (ifVertical == 0) {
            sampleWidth = maxLT;
            sampleHeight = minLT;
        } else {
            sampleWidth = minLT;
            sampleHeight = maxLT;
        }

        Point sizeSample = new Point(sampleWidth, sampleHeight);
        return sizeSample;
    }


    /**
     * Description:已知包含矩形和被包含矩形位置，计算被包含矩形中点相对包含矩形左上角的位置
     *
     * @param thisRect 被包含矩形
     * @param inRect   包含矩形
     */
    public static Point getLocInOutRectAcordLT(Rect thisRect, Rect inRect) {
        //计算被包含矩形的中心点相对包含矩形左上角的坐标
        int thisRectMidX = thisRect.left - inRect.left + thisRect.width() / 2;
        int thisRectMidY = thisRect.top - inRect.top + thisRect.height() / 2;
        return new Point(thisRectMidX, thisRectMidY);
    }

    /**
     * Null until the first blendTowLayer call. Each call overwrites it with that call's union rect
     * in layout coordinates, and it is shared by all callers.
     */
    public static Rect blendRect;

    /**
     * Description:将两个图层按各自的大小和位置绘制到同一张图片中
     *
     * @param curLayer    位于下层的图层，先绘制
     * @param anotherView 位于上层的图层，后绘制
     * @return return为在blendRect里面绘制的图片
     */
    public static Bitmap blendTowLayer(LayerView curLayer, LayerView anotherView) {
        //获得当前旋转图层的最小包围矩形
        Point bounRect = getBoundRectSize(curLayer.getLayerLayoutParams().width, curLayer.getLayerLayoutParams().height, curLayer.getRotation());

        // Both layers are boxed and centred the same way, so their rects can be merged and placed
        // in one bitmap.
        Point anotherBounRect = getBoundRectSize(anotherView.getLayerLayoutParams().width, anotherView.getLayerLayoutParams().height, anotherView.getRotation());


        //获得当前图层中点坐标
        Point curMidPoint = curLayer.getOffsetPoint();
        Point anotherMidPoint = anotherView.getOffsetPoint();


        //获得以图层中点作为新图层的矩形的对应坐标和边长
        Rect curLocRect = getLocRectBySizeAndLoc(bounRect, curMidPoint);
        Rect anotherLocRect = getLocRectBySizeAndLoc(anotherBounRect, anotherMidPoint);

        //计算新图层的矩形
        blendRect = getOutRectOfTwoRect(curLocRect, anotherLocRect);

        //计算两个图层中点相对于左上点的位置
        Point curMidPointInBlendLayer = getLocInOutRectAcordLT(curLocRect, blendRect);
        Point anotherMidPointInBlendLayer = getLocInOutRectAcordLT(anotherLocRect, blendRect);


        // 获得混合图片宽高
        Point blendSize = getBlendSizeByRect(blendRect);

        // A single scale, derived from the widths only, is applied to both axes. Example: a union
        // 2000 wide drawn into 1280 pixels gives 0.64.
        float bendScale = blendSize.x * 1f / blendRect.width();

        //将当前layer绘制在blendLayerBound里面
        Paint paint = new Paint();
        //设置抗锯齿
        paint.setAntiAlias(true);
        // 防抖
        paint.setDither(true);

        // 设置alpha
        paint.setAlpha((int) (curLayer.getTransparency() * 255));
        Bitmap bitmap1 = Bitmap.createBitmap(blendSize.x, blendSize.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap1);
        // save/restore keeps the first layer's translate and rotate from carrying over to the
        // second layer.
        canvas.save();
        // The canvas is moved to the scaled layer centre and rotated there. It is then moved back
        // by half the scaled layer size, so the bitmap's top-left lands where the rotated layer's
        // top-left should be.
        canvas.translate(curMidPointInBlendLayer.x * bendScale, curMidPointInBlendLayer.y * bendScale);
        canvas.rotate(curLayer.getRotation());
        canvas.translate(-1f * curLayer.getLayerWidth() * bendScale / 2f, -1f * curLayer.getLayerHeight() * bendScale / 2f);
        Bitmap bitmap = curLayer.getBitmap();
        Matrix transformMatrix = new Matrix();
        if (curLayer.isInvert()) {
            // The mirror is taken about the bitmap's own centre before zooming, so the flipped
            // image covers the same area.
            transformMatrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        // Zoom maps the bitmap width onto the scaled layer width. Height follows the bitmap's
        // aspect ratio, not the layer height.
        float zoom = curLayer.getLayerWidth() * bendScale / bitmap.getWidth();
        transformMatrix.postScale(zoom, zoom);

        canvas.drawBitmap(bitmap, transformMatrix, paint);

        canvas.restore();

        //将另一个layer绘制在blendLayerBound里面
        Paint paint2 = new Paint();
        //设置抗锯齿
        paint2.setAntiAlias(true);
        // 防抖
        paint2.setDither(true);
        // 设置alpha
        paint2.setAlpha((int) (anotherView.getTransparency() * 255));

        // This layer's transforms are applied without save/restore because nothing is drawn after
        // it.
        canvas.translate(anotherMidPointInBlendLayer.x * bendScale, anotherMidPointInBlendLayer.y * bendScale);
        canvas.rotate(anotherView.getRotation());
        canvas.translate(-1f * anotherView.getLayerWidth() * bendScale / 2f, -1f * anotherView.getLayerHeight() * bendScale / 2f);
        Bitmap bitmap2 = anotherView.getBitmap();
        Matrix matrix2 = new Matrix();
        if (anotherView.isInvert()) {
            matrix2.postScale(-1, 1, bitmap2.getWidth() / 2, bitmap2.getHeight() / 2);
        }

        float zoom_2 = anotherView.getLayerWidth() * bendScale / bitmap2.getWidth();

        matrix2.postScale(zoom_2, zoom_2);

        canvas.drawBitmap(bitmap2, matrix2, paint2);


        return bitmap1;
    }


    /**
     * Returns a new bitmap of the same size. The paint alpha is multiplied into each source
     * pixel's alpha, so partly transparent pixels become more transparent.
     */
    public static Bitmap setBitmapAlpha(Bitmap bitmap, int alpha) {
        Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(); //新建画笔
        paint.setAlpha(alpha); //设置画笔透明度
        Canvas canvas = new Canvas(dstbmp);
        canvas.drawBitmap(bitmap, 0, 0, paint); //使用透明画笔绘制原始位图
        return dstbmp;
    }


    /**
     * 设置bitmap透明度
     *
     * @param sourceImg
     * @param number    透明度 (0-255)
     */
    public static Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
                sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值
        for (int i = 0; i < argb.length; i++) {
            // The alpha byte is replaced, not scaled, and RGB is kept. Example: number 128 turns
            // 0xFF112233 into 0x80112233. Only the low 8 bits of number survive the shift.
            argb[i] = number << 24 | (argb[i] & 0xFFFFFF);
        }
        // A new bitmap is built from the array; reassigning the parameter only changes the local
        // reference.
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
                sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        return sourceImg;
    }

    /**
     * Description: 将rect按给定的点平移
     * @param rect input original rect
     * @param blendRect 平移量
     * @return translated rect
     */
    public static Rect translateRect(Rect rect, Point blendRect) {
        // Adds the point to every edge; the parameter named blendRect is an offset, not a rect.
        return new Rect((rect.left +blendRect.x) , (rect.top + blendRect.y) , (rect.right + blendRect.x) , (rect.bottom + blendRect.y));
    }

}

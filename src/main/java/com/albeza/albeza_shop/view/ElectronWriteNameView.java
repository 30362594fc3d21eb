/*
 * A signature pad that draws every touch stroke into one Path on a white background. It counts a
 * stroke as valid only when its farthest point moves more than 8dp from where the touch started,
 * either across or down. isSignOk compares that count with the minimum of 3. Clearing resets only
 * the drawing. Nothing here resets intNum.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.albeza.shop_library.utils.ABPixelUtil;

/**
 * 电子签名板: 白底黑色笔迹, 记录有效笔画数 intNum。
 * 一笔在横向或纵向移动超过 8dp 才算有效笔画, 至少 3 笔才算签名完成。
 */
public class ElectronWriteNameView extends View {

    private static final int MIN_STROKES = 3;

    /**
     * 有效笔画数
     */
    public int intNum = 0;

    /**
     * The single path holds every stroke drawn since the last clean, and onDraw redraws all of it
     * each frame.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private final float minStroke;
    private float lastX, lastY;
    private float downX, downY;
    private float maxDx, maxDy;

    public ElectronWriteNameView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setBackgroundColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        // At a density of 2 this is 16 px, so a tap that drifts 5 px does not add to the count.
        minStroke = ABPixelUtil.dp2px(8, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                downX = x;
                downY = y;
                maxDx = 0;
                maxDy = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // 以上一个点为控制点画二次曲线, 使笔迹平滑
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                // This tracks the largest distance from the start point, not the length of the
                // path. A stroke that goes out and comes back still counts.
                maxDx = Math.max(maxDx, Math.abs(x - downX));
                maxDy = Math.max(maxDy, Math.abs(y - downY));
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // Only strokes that reach the threshold are counted. Short ones are still drawn.
                if (maxDx > minStroke || maxDy > minStroke) {
                    intNum++;
                }
                break;
        }
        // The point is stored after every event, so the next MOVE uses it as the control point of
        // its curve. After DOWN, that point is the start of the stroke.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    public boolean isSignOk() {
        return intNum >= MIN_STROKES;
    }

    /**
     * 清除笔迹; 笔画数由调用方自己清零
     */
    public void cleanSignStatus() {
        path.reset();
        invalidate();
    }
}

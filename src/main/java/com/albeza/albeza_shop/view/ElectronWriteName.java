/*
 * Captures a handwritten signature on a SurfaceView and judges whether enough was written. Touch
 * events build a Path of quadratic curves. A render thread, started when the surface is created
 * and stopped when it is destroyed, redraws the path on white about every 100 ms. Both sides lock
 * on surfaceHolder, so the path is never drawn while it is being changed. Each stroke that reaches
 * past 8dp counts toward the three that isSignature needs. reset clears both the drawing and the
 * count.
 */
package com.albeza.albeza_shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.albeza.shop_library.utils.ABPixelUtil;

public class ElectronWriteName extends SurfaceView implements SurfaceHolder.Callback, Runnable{

    Canvas canvas = null;
    Path path = null;
    Paint paint = null;
    /**
     * Number of strokes long enough to count, compared with 3 in isSignature.
     */
    int intNum=0;

    //刷新频率 ：毫秒/次
    public static final int FLUSH_TIME = 100;
    float posX = 0;
    float posY = 0;
    //保存是否运行run函数
    volatile boolean isRunning = false;
    SurfaceHolder surfaceHolder = null;

    /**
     * Largest horizontal and vertical distance from the touch-down point reached during the
     * current stroke.
     */
    float dis_x = 0;
    float dis_y = 0;

    float down_x = 0;
    float down_y = 0;

    Context mContext;

    public ElectronWriteName(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init(){
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);

        canvas = new Canvas();
        path = new Path();
        paint = new Paint();

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5);
    }

    @SuppressLint("WrongCall")
    @Override
    public void run() {
        while(isRunning){
            long startTime = System.currentTimeMillis();
            synchronized (surfaceHolder) {
                // lockCanvas can return null when the surface is not ready; the frame is then
                // skipped.
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    onDraw();
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            long endTime = System.currentTimeMillis();

            int gapTime = (int)(endTime - startTime);
            // Spins with yield until more than FLUSH_TIME ms have passed since the frame began.
            // For example, a 30 ms draw waits about 71 ms more.
            while(gapTime <= FLUSH_TIME){
                gapTime = (int)(System.currentTimeMillis() - startTime);
                Thread.yield();
            }
        }
    }

    private void onDraw(){
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isRunning = true;
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The render thread finishes its current frame, sees false and exits. A new thread starts
        // if the surface is created again.
        isRunning = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                dis_x = 0;
                dis_y = 0;
                down_x = x;
                down_y = y;
                synchronized (surfaceHolder) {
                    // Starting a new subpath keeps strokes separate instead of joining them with a
                    // line.
                    path.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                synchronized (surfaceHolder) {
                    // The previous touch point serves as the control point and the current point
                    // as the end, which smooths the line between samples.
                    path.quadTo(posX, posY, x, y);
                }
                // Example: down at x=100, then a move to 130 and back to 110. dis_x stays 30,
                // because the maximum distance is kept rather than the final one.
                if(Math.abs(x - down_x)>dis_x){
                    dis_x = Math.abs(x - down_x);
                }
                if(Math.abs(y - down_y)>dis_y){
                    dis_y = Math.abs(y - down_y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 移动距离超过8dp才算作一笔
                if(dis_x > ABPixelUtil.dp2px(8,mContext) || dis_y > ABPixelUtil.dp2px(8,mContext)){
                    // Taps and short marks leave the count unchanged.
                    intNum=intNum+1;
                }
                break;
        }
        posX = x;
        // Updated on every event, so the first move of a stroke curves from its down point.
        posY = y;
        return true;
    }
    public boolean isSignature(){
        return intNum>=3;
    }

    public void reset(){
        // Clears the drawing and the stroke count.
        path.reset();
        intNum = 0;
    }
}

/*
 * Pen stroke: the constructor styles the caller's paint for round, anti-aliased strokes, keeping
 * its color, and starts the path with a zero-length segment so a single tap shows a dot. Each move
 * redraws the whole path.
 */
package com.renbevia.tuya;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 画笔<br>
 */

class MyPath extends Action{

    public Paint paint;//画笔
    public Path path = new Path();
    float lastX;
    float lastY;

    //初始化画笔和第一次图像 x,y-第一次的点 paint-画笔
    MyPath(float x, float y, Paint paint) {
        this.paint = paint;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        path.moveTo(x, y);
        //要画一个点星号才显示了点
        path.lineTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * 画线路径时
     *
     * @param x      当前触摸点x
     * @param y      当前触摸点y
     * @param canvas
     */
    @Override
    public void move(float x, float y, Canvas canvas) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        if (dx >= 4 || dy >= 4) {
            //坐标
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
        //绘制当前Path,一笔一笔
        canvas.drawPath(path, paint);
    }
}

/*
 * Eraser stroke: the constructor styles the caller's paint for round, anti-aliased strokes with
 * DST_OUT blending, so drawing removes existing pixels instead of adding color, and it starts the
 * path at the touch point. Each move extends the path and redraws all of it onto the given canvas.
 */
package com.renbevia.tuya;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 橡皮擦<br>
 */

class MyEraser extends Action{

    public Paint paint;//画笔
    public Path path = new Path();
    float lastX;
    float lastY;

    //初始化画笔和第一次图像 x,y-第一次的点 paint-画笔
    MyEraser(float x, float y, Paint paint) {
        this.paint = paint;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.RED);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));//去除画布中那一部分与画笔中的相重合的部分
        path.moveTo(x, y);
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
        // Points closer than 4 px on both axes are skipped, so a move from (10,10) to (12,13) only
        // redraws the path.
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

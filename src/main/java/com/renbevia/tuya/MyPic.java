/*
 * Image stamp: each move draws the bitmap with its top-left corner at the touch point and records
 * the point, and up clears those records.
 */
package com.renbevia.tuya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 画图片<br>
 */

class MyPic extends Action{

    Bitmap bm;
    List<PicCoordinate> coordinates;
    Paint paint;
    Path path;

    MyPic( Bitmap bm, float x, float y, Canvas canvas) {
        this.bm = bm;
        coordinates = new ArrayList<PicCoordinate>();
    }

    @Override
    public void up(float x, float y) {
        coordinates.clear();
    }

    @Override
    public void move(float x, float y, Canvas canvas) {
        coordinates.add(new PicCoordinate(x, y));
        // A null paint draws with default settings and no scaling.
        canvas.drawBitmap(bm, x, y, null);
    }
}

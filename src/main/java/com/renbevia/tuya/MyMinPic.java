package com.renbevia.tuya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 起始图片绘制<br>
 */

class MyMinPic extends Action{

    Matrix m;
    Bitmap bm;

    MyMinPic(Matrix m,Bitmap bm) {
       this.m = m;
        this.bm = bm;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the bitmap through matrix m with a null paint, so default settings apply.
        canvas.drawBitmap(bm,m,null);
    }
}

package com.renbevia.tuya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 起始图片绘制<br>
 */

class MyMinPic extends Action{

    Matrix matrix;
    Bitmap bm;

    MyMinPic(Matrix matrix,Bitmap bm) {
       this.matrix = matrix;
        this.bm = bm;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the bitmap through its matrix with a null paint, so default settings apply.
        canvas.drawBitmap(bm,matrix,null);
    }
}

/*
 * Base type for board actions: touch callbacks down, move and up, plus a draw replay, all empty
 * here.
 */
package com.renbevia.tuya;

import android.graphics.Canvas;

/**
 * 所有绘制图像的基类<br>
 */

public class Action {

    //按下时
    public void down(float x, float y) {
    }

    //移动时
    public void move(float x, float y, Canvas canvas) {
    }

    //抬起时
    public void up(float x, float y) {
    }

    public void draw(Canvas canvas){};
}

/*
 * Holds one x, y position at which a stamp bitmap is drawn.
 */
package com.renbevia.tuya;

/**
 * 保存图章绘制坐标
 */
public class PicCoordinate {
	float x;
	float y;
	public PicCoordinate(){
		
	}
	public PicCoordinate(float x,float y){
		this.x = x;
		this.y = y;
	}
}

/*
 * Holds a pixel width and height, which the constructor sets together.
 */
package com.qualerex.cloudroomvideosdk.model;

/** 宽高（像素）*/
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

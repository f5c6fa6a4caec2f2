/*
 * Pairs a SubPage with its title, width and height.
 */
package com.qualerex.cloudroomvideosdk.model;

public class SubPageInfo
    {
        public String title;
        public SubPage page;
        public int width;
        public int height;
    }

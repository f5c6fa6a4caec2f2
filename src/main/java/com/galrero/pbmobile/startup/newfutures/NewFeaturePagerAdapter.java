/*
 * Supplies full-screen image pages to a ViewPager, one per drawable, and attaches the caller's
 * click listener to the final page only. Each ImageView is its own key, so isViewFromObject
 * compares identity and destroyItem removes that same view.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 新功能介绍页：每页一张图片，点击最后一页进入程序
 */
public class NewFeaturePagerAdapter extends PagerAdapter {

    private final Context context;
    private final Drawable[] drawables;
    private final View.OnClickListener lastPageListener;

    public NewFeaturePagerAdapter(Context context, Drawable[] drawables, View.OnClickListener lastPageListener) {
        this.context = context;
        this.drawables = drawables == null ? new Drawable[0] : drawables;
        this.lastPageListener = lastPageListener;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        // FIT_XY stretches each picture to the page, ignoring its aspect ratio.
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        page.setImageDrawable(drawables[position]);
        // With one drawable, the only page is also the last and takes the listener.
        if (position == drawables.length - 1) {
            page.setOnClickListener(lastPageListener);
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

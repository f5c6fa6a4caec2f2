/*
 * Fades, shrinks and shifts ViewPager pages as they slide, so the centred page is full size and
 * opaque while neighbours shrink to 85% and fade to half opacity.
 */
package com.galrero.pbmobile.startup;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PbIntroTrasitionTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float HALF = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int viewPagerWidth = view.getWidth();
        int viewPagerHeight = view.getHeight();
        // Pages fully off screen (position below -1 or above 1) get alpha 0; only the range -1..1
        // is animated.
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            // The scale falls linearly with distance from centre and stops at MIN_SCALE, e.g.
            // position 0.1 gives 0.9 and position 0.5 gives 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = viewPagerHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = viewPagerWidth * (1 - scaleFactor) / 2;
            // The shift pulls a shrunk page back toward the centre, so its gap to the current page
            // shrinks as the page scales.
            if (position < 0) {
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Alpha maps the scale range 0.85..1 onto 0.5..1, e.g. scale 0.9 gives 0.5 +
            // (0.05/0.15)*0.5 ≈ 0.67.
            view.setAlpha(HALF + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * HALF);
        } else {
            view.setAlpha(0);
        }
    }
}

/*
 * Builds StateListDrawables in code for buttons that switch images when selected or pressed. A
 * resource ID of -1 means no image for that state, and any failure while loading resources makes
 * the method return null, so callers must check the result.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class PbSelectorUtils {

    /**
     * StateListDrawable uses the first entry that matches, so the selected-and-enabled entry must
     * come first. For example, an enabled selected view shows selectedDrawable, while a disabled
     * view, even when selected, falls through to the empty catch-all and shows normalDrawable.
     */
    public static StateListDrawable createCheckSelector(Context context, int normalDrawableId, int selectedDrawableId) {
        StateListDrawable selector = null;
        try {
            StateListDrawable stateList = new StateListDrawable();
            Drawable normalDrawable = normalDrawableId == -1 ? null : context.getResources().getDrawable(normalDrawableId);
            Drawable selectedDrawable = selectedDrawableId == -1 ? null : context.getResources().getDrawable(selectedDrawableId);
            stateList.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, selectedDrawable);    //设置选中的图片
            stateList.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateList.addState(new int[]{}, normalDrawable);
            selector = stateList;
        } catch (Exception e) {
        }

        return selector;
    }

    /**
     * Same layout as createCheckSelector, keyed on state_pressed: only an enabled pressed view
     * shows pressedDrawable.
     */
    public static StateListDrawable createClickSelector(Context context, int normalDrawableId, int pressedDrawableId) {
        StateListDrawable selector = null;
        try {
            StateListDrawable stateList = new StateListDrawable();
            Drawable normalDrawable = normalDrawableId == -1 ? null : context.getResources().getDrawable(normalDrawableId);
            Drawable pressedDrawable = pressedDrawableId == -1 ? null : context.getResources().getDrawable(pressedDrawableId);
            stateList.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);    //设置按下去的图片
            stateList.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateList.addState(new int[]{}, normalDrawable);
            selector = stateList;
        } catch (Exception e) {
        }

        return selector;
    }
}

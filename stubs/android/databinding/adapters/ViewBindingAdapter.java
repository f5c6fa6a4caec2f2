/*
 * Stands in for android.databinding.adapters.ViewBindingAdapter of the Android data binding
 * runtime (com.android.databinding:adapters), which is not served here.
 */
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {

    public static void setBackground(View view, Drawable drawable) {
        // Always setBackground here; the library uses setBackgroundDrawable below API 16.
        view.setBackground(drawable);
    }
}

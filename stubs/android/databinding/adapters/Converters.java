/*
 * Stands in for android.databinding.adapters.Converters of the Android data binding runtime
 * (com.android.databinding:adapters), which is not served here.
 */
package android.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}

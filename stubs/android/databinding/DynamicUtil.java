/*
 * Stands in for android.databinding.DynamicUtil of the Android data binding runtime
 * (com.android.databinding:library), which is not served here: unboxing helpers that bindings
 * use for values read from nullable fields.
 */
package android.databinding;

public class DynamicUtil {

    /** Unboxes a Boolean, taking null as false. */
    public static boolean safeUnbox(Boolean value) {
        return value == null ? false : value;
    }
}

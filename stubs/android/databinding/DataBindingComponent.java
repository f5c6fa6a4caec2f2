/*
 * Stands in for android.databinding.DataBindingComponent of the Android data binding runtime
 * (com.android.databinding:library), which is not served here. The app declares no binding
 * adapters of its own, so the component carries none.
 */
package android.databinding;

public interface DataBindingComponent {
}

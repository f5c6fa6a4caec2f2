/*
 * Stands in for android.databinding.ObservableField of the Android data binding runtime
 * (com.android.databinding:library), which is not served here: a value holder that tells its
 * observers (the bindings) when set() changes the value.
 */
package android.databinding;

public class ObservableField<T> extends BaseObservable {

    private T mValue;

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    /**
     * Stores the value and notifies the observers when it differs from the current one.
     */
    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}

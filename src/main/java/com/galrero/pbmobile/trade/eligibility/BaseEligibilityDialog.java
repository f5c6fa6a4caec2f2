package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.galrero.pbmobile.R;

/**
 * Base of the data-bound eligibility dialogs: builds a dialog from the subclass's binding layout
 * (binding it right away through setupBinding) and runs the listeners set for its positive and
 * negative buttons, dismissing the dialog after either.
 *
 * @param <B> the binding class of the dialog's layout
 */
public abstract class BaseEligibilityDialog<B extends ViewDataBinding> {

    /**
     * The text a plain prompt dialog shows.
     */
    public static class DialogContent {
        public final ObservableField<String> content = new ObservableField<>();
    }

    protected final Activity activity;
    protected final Dialog dialog;
    protected final B binding;
    private View.OnClickListener onPositiveBtnClicked;
    private View.OnClickListener onNegativeBtnClicked;

    public BaseEligibilityDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getLayoutRes and setupBinding are called from this constructor, before subclass field
        // initializers run. Overrides must use only their arguments, not subclass fields.
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), getLayoutRes(), null, false);
        setupBinding(binding);
        dialog.setContentView(binding.getRoot());
    }

    /**
     * The dialog's layout; the plain prompt layout unless a subclass has its own.
     */
    protected int getLayoutRes() {
        return R.layout.pb_eligibility_normal_prompt_dialog;
    }

    /**
     * Hands the dialog's objects to the binding.
     */
    public abstract void setupBinding(B binding);

    public BaseEligibilityDialog<B> setOnPositiveBtnClicked(View.OnClickListener listener) {
        this.onPositiveBtnClicked = listener;
        return this;
    }

    public BaseEligibilityDialog<B> setOnNegativeBtnClicked(View.OnClickListener listener) {
        this.onNegativeBtnClicked = listener;
        return this;
    }

    public BaseEligibilityDialog<B> setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public BaseEligibilityDialog<B> setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        // Nothing is shown over a finishing activity; the call is then a no-op.
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Bound to the positive button of the layout. */
    public void onPosBtnClicked(View view) {
        // The dialog is dismissed before the listener runs, so a listener that shows it again is
        // not closed afterwards.
        dismiss();
        if (onPositiveBtnClicked != null) {
            onPositiveBtnClicked.onClick(view);
        }
    }

    /** Bound to the negative button of the layout. */
    public void onNegBtnClicked(View view) {
        dismiss();
        if (onNegativeBtnClicked != null) {
            onNegativeBtnClicked.onClick(view);
        }
    }
}

/*
 * Binds a two-button prompt dialog's layout. The text shown comes from the content ObservableField
 * of a BaseEligibilityDialog.DialogContent, and taps on the positive and negative buttons go to a
 * NormalPromptDialog presenter. Setting the content marks it dirty, and executeBindings re-reads
 * content, re-subscribes to it in slot 0 and writes its current value into tvTitle. Later value
 * changes arrive through onFieldChange. The presenter feeds no view; the two generated click
 * callbacks look it up when a tap arrives, and the static inflate and bind methods create
 * instances after checking the root tag.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.trade.eligibility.BaseEligibilityDialog;
import com.galrero.pbmobile.trade.eligibility.NormalPromptDialog;
import com.wuxibxg.mhdxh.R;

public class PbEligibilityNormalPromptDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIds = null;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView tvNegBtn;
    @NonNull
    private final TextView tvPosBtn;
    @NonNull
    public final TextView tvTitle;
    @Nullable
    private BaseEligibilityDialog.DialogContent dialogContent;
    /**
     * Source id 2, routed through _internalCallbackOnClick to onPosBtnClicked.
     */
    @Nullable
    private final android.view.View.OnClickListener posClickListener;
    /**
     * Source id 1, routed through _internalCallbackOnClick to onNegBtnClicked.
     */
    @Nullable
    private final android.view.View.OnClickListener negClickListener;
    @Nullable
    private NormalPromptDialog presenter;
    /**
     * Bits: 0x1 content value changed, 0x2 DialogContent replaced, 0x4 presenter replaced, 0x8
     * full refresh.
     */
    private long dirtyFlags = -1L;

    public PbEligibilityNormalPromptDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, used for DialogContent.content.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvNegBtn = (TextView) bindings[2];
        this.tvNegBtn.setTag(null);
        this.tvPosBtn = (TextView) bindings[3];
        this.tvPosBtn.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        this.posClickListener = new OnClickListener(this, 2);
        this.negClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x8, which both masks in executeBindings include, so the text and both
                // click listeners are refreshed.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 is the DialogContent and id 8 the presenter; any other id returns false.
        if (3 == variableId) {
            setDialogContent((BaseEligibilityDialog.DialogContent) variable);
        }
        else if (8 == variableId) {
            setPresenter((NormalPromptDialog) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDialogContent(@Nullable BaseEligibilityDialog.DialogContent dialogContent) {
        this.dialogContent = dialogContent;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public BaseEligibilityDialog.DialogContent getDialogContent() {
        return dialogContent;
    }
    public void setPresenter(@Nullable NormalPromptDialog presenter) {
        this.presenter = presenter;
        synchronized(this) {
            // No mask in executeBindings tests 0x4. A new presenter takes effect through the click
            // callbacks, which read this field when a tap arrives.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public NormalPromptDialog getPresenter() {
        return presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the content field registered in executeBindings.
                return onContentChanged((ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onContentChanged(ObservableField<java.lang.String> ObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Taking and clearing the flags under the lock keeps a change made during the pass for
            // the next pass.
            this.dirtyFlags = 0;
        }
        com.galrero.pbmobile.trade.eligibility.BaseEligibilityDialog.DialogContent dialogContent = this.dialogContent;
        com.galrero.pbmobile.trade.eligibility.NormalPromptDialog presenter = this.presenter;
        android.databinding.ObservableField<java.lang.String> dialogContentContent = null;
        java.lang.String dialogContentContentGet = null;

        // 0xb is 0x8 | 0x2 | 0x1: a full refresh, a new DialogContent or a new content value. For
        // example, setPresenter alone leaves 0x4, and 0x4 & 0xb is 0, so the text isn't touched.
        if ((dirtyFlags & 0xbL) != 0) {


                if (dialogContent != null) {
                    // read dialogContent.content
                    dialogContentContent = dialogContent.content;
                }
                // Registering null, when there is no DialogContent or no content field, drops the
                // subscription to the previous field.
                updateRegistration(0, dialogContentContent);


                if (dialogContentContent != null) {
                    // read dialogContent.content.get()
                    dialogContentContentGet = dialogContentContent.get();
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Runs only on a full refresh; the listeners are fixed callbacks, so they need not be
            // set again when the presenter changes.
            this.tvNegBtn.setOnClickListener(this.negClickListener);
            this.tvPosBtn.setOnClickListener(this.posClickListener);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // The content value is what tvTitle shows; a null DialogContent or a null field writes
            // null.
            TextViewBindingAdapter.setText(this.tvTitle, dialogContentContentGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId tells which button was tapped: 2 for positive and 1 for negative, as assigned
        // in the constructor.
        switch(sourceId) {
            case 2: {
                com.galrero.pbmobile.trade.eligibility.NormalPromptDialog presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                // A tap before any presenter is set does nothing.
                if (presenterJavaLangObjectNull) {


                    presenter.onPosBtnClicked(callbackArg_0);
                }
                break;
            }
            case 1: {
                com.galrero.pbmobile.trade.eligibility.NormalPromptDialog presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onNegBtnClicked(callbackArg_0);
                }
                break;
            }
        }
    }

    public static PbEligibilityNormalPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PbEligibilityNormalPromptDialogBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.pb_eligibility_normal_prompt_dialog, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PbEligibilityNormalPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot)  {
        return PbEligibilityNormalPromptDialogBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PbEligibilityNormalPromptDialogBinding inflate(@NonNull LayoutInflater inflater, DataBindingComponent bindingComponent)  {
        return PbEligibilityNormalPromptDialogBinding.bind(inflater.inflate(R.layout.pb_eligibility_normal_prompt_dialog, null, false), bindingComponent);
    }

        @NonNull
    public static PbEligibilityNormalPromptDialogBinding inflate(@NonNull LayoutInflater inflater)  {
        return PbEligibilityNormalPromptDialogBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    public static PbEligibilityNormalPromptDialogBinding bind(@NonNull View view, DataBindingComponent bindingComponent) {
        // A root from any other layout carries a different tag, so this fails at once and reports
        // the tag it found.
        if (!"layout/pb_eligibility_normal_prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityNormalPromptDialogBinding(bindingComponent, view);
    }
        @NonNull
    public static PbEligibilityNormalPromptDialogBinding bind(@NonNull View view)  {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
}

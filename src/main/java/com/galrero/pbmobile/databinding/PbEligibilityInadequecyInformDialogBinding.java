/*
 * Binds an inform dialog's layout to a PbInadequecyDialog handler. The title and content text come
 * from the handler's dialogTitle and dialogContent observable fields, and taps on the positive
 * button go to handler.onPosBtnClicked. Setting the handler marks both texts dirty.
 * executeBindings then re-reads each ObservableField, re-subscribes to it in slot 0 or 1, and
 * writes its current value into the matching TextView. A later change to a field's value arrives
 * in onFieldChange and sets only that field's bit, and the static inflate and bind methods create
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

import com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog;
import com.wuxibxg.mhdxh.R;

public class PbEligibilityInadequecyInformDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIds = null;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView tvContent;
    @NonNull
    private final TextView tvPosBtn;
    @NonNull
    public final TextView tvTitle;
    @Nullable
    private PbInadequecyDialog dialogHandler;
    /**
     * A single generated callback with source id 1. It calls _internalCallbackOnClick, which reads
     * the handler at click time, so it never has to be re-created when the handler changes.
     */
    @Nullable
    private final android.view.View.OnClickListener posClickListener;
    /**
     * Bits: 0x1 content value changed, 0x2 title value changed, 0x4 handler replaced, 0x8 full
     * refresh.
     */
    private long dirtyFlags = -1L;

    public PbEligibilityInadequecyInformDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observable slots: 0 for dialogContent and 1 for dialogTitle.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvContent = (TextView) bindings[2];
        this.tvContent.setTag(null);
        this.tvPosBtn = (TextView) bindings[3];
        this.tvPosBtn.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        this.posClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is in every mask tested and is the only bit of the mask that installs the
                // click listener, so the listener is set only on a full refresh.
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
        // Id 4 is the dialog handler; any other id returns false.
        if (4 == variableId) {
            setDialogHandler((PbInadequecyDialog) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDialogHandler(@Nullable PbInadequecyDialog dialogHandler) {
        // The handler itself is not subscribed to; only its two fields are, during the next
        // executeBindings.
        this.dialogHandler = dialogHandler;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public PbInadequecyDialog getDialogHandler() {
        return dialogHandler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot numbers match the updateRegistration calls in executeBindings: slot 0 holds
                // dialogContent and slot 1 holds dialogTitle.
                return onContentChanged((ObservableField<java.lang.CharSequence>) object, fieldId);
            case 1 :
                return onTitleChanged((ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onContentChanged(ObservableField<java.lang.CharSequence> ObservableField, int fieldId) {
        // From an ObservableField, field id 0 signals that its value changed; other ids are
        // ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onTitleChanged(ObservableField<java.lang.String> ObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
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
            // Snapshotting and clearing under the lock keeps a change that arrives mid-pass for
            // the next pass.
            this.dirtyFlags = 0;
        }
        java.lang.String dialogHandlerDialogTitleGet = null;
        java.lang.CharSequence dialogHandlerDialogContentGet = null;
        com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog dialogHandler = this.dialogHandler;
        android.databinding.ObservableField<java.lang.String> dialogHandlerDialogTitle = null;
        android.databinding.ObservableField<java.lang.CharSequence> dialogHandlerDialogContent = null;

        if ((dirtyFlags & 0xfL) != 0) {


                // 0xd is the content bit 0x1, the handler bit 0x4 and the refresh bit 0x8. A title
                // change sets only 0x2, which fails this test, so the content text is left alone.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (dialogHandler != null) {
                            // read dialogHandler.dialogContent
                            dialogHandlerDialogContent = dialogHandler.dialogContent;
                        }
                        // Runs even when the field is null: registering null drops the
                        // subscription to a previous handler's field, so that field's later
                        // changes no longer mark this binding dirty.
                        updateRegistration(0, dialogHandlerDialogContent);


                        if (dialogHandlerDialogContent != null) {
                            // read dialogHandler.dialogContent.get()
                            dialogHandlerDialogContentGet = dialogHandlerDialogContent.get();
                        }
                }
                if ((dirtyFlags & 0xeL) != 0) {

                        if (dialogHandler != null) {
                            // read dialogHandler.dialogTitle
                            dialogHandlerDialogTitle = dialogHandler.dialogTitle;
                        }
                        updateRegistration(1, dialogHandlerDialogTitle);


                        if (dialogHandlerDialogTitle != null) {
                            // read dialogHandler.dialogTitle.get()
                            dialogHandlerDialogTitleGet = dialogHandlerDialogTitle.get();
                        }
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.tvContent, dialogHandlerDialogContentGet);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The listener stays in place across handler changes because the callback looks up the
            // handler when tapped.
            this.tvPosBtn.setOnClickListener(this.posClickListener);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            TextViewBindingAdapter.setText(this.tvTitle, dialogHandlerDialogTitleGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog dialogHandler = this.dialogHandler;
        // dialogHandler != null
        boolean dialogHandlerJavaLangObjectNull = false;



        // sourceId isn't checked because this binding creates only one callback; a tap while no
        // handler is set is dropped.
        dialogHandlerJavaLangObjectNull = (dialogHandler) != (null);
        if (dialogHandlerJavaLangObjectNull) {


            dialogHandler.onPosBtnClicked(callbackArg_0);
        }
    }

    public static PbEligibilityInadequecyInformDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PbEligibilityInadequecyInformDialogBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.pb_eligibility_inadequecy_inform_dialog, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PbEligibilityInadequecyInformDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot)  {
        return PbEligibilityInadequecyInformDialogBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PbEligibilityInadequecyInformDialogBinding inflate(@NonNull LayoutInflater inflater, DataBindingComponent bindingComponent)  {
        return PbEligibilityInadequecyInformDialogBinding.bind(inflater.inflate(R.layout.pb_eligibility_inadequecy_inform_dialog, null, false), bindingComponent);
    }

        @NonNull
    public static PbEligibilityInadequecyInformDialogBinding inflate(@NonNull LayoutInflater inflater)  {
        return PbEligibilityInadequecyInformDialogBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    public static PbEligibilityInadequecyInformDialogBinding bind(@NonNull View view, DataBindingComponent bindingComponent) {
        if (!"layout/pb_eligibility_inadequecy_inform_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityInadequecyInformDialogBinding(bindingComponent, view);
    }
        @NonNull
    public static PbEligibilityInadequecyInformDialogBinding bind(@NonNull View view)  {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
}

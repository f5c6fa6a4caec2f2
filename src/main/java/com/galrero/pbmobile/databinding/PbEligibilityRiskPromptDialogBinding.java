/*
 * Binds a risk prompt dialog layout (title, body text, an agree checkbox and two buttons) to
 * RiskPromptDialog objects used in two roles: as content, which supplies the observable title,
 * body and agree flag, and as presenter, which receives the button clicks. Setters and observable
 * changes set bits in dirtyFlags and request a rebind. executeBindings later takes a snapshot of
 * those bits and refreshes only the views whose inputs changed. The checkbox works both ways: the
 * view writes its state back into content.isAgreeChecked, and that change then enables or disables
 * the positive button and picks its text color. Button clicks go through numbered OnClickListener
 * callbacks to whatever presenter is set at click time.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.trade.eligibility.RiskPromptDialog;
import com.wuxibxg.mhdxh.R;

public class PbEligibilityRiskPromptDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final TextView contentText;
    @NonNull
    private final CheckBox agreeCheckBox;
    @NonNull
    private final TextView negButton;
    @NonNull
    private final TextView posButton;
    @Nullable
    private final View.OnClickListener negClickListener;
    @Nullable
    private final View.OnClickListener posClickListener;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView tvTitle;
    @Nullable
    private RiskPromptDialog presenter;
    @Nullable
    private RiskPromptDialog content;
    /**
     * Inverse half of the two-way checkbox binding. It copies the checkbox's checked state into
     * content.isAgreeChecked. If content or that field is null, the new state is dropped. Setting
     * the field fires onFieldChange with local id 0, which marks 0x1 and leads to a rebind of the
     * checkbox and the positive button.
     */
    private InverseBindingListener agreeCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isAgreeCheckedJavaLangBoolean = agreeCheckBox.isChecked();
            // localize variables for thread safety
            RiskPromptDialog javaLangObjectNullRiskPromptDialogContent = content;
            // content.isAgreeChecked
            android.databinding.ObservableField<java.lang.Boolean> contentIsAgreeChecked = null;
            // content.isAgreeChecked != null
            boolean contentIsAgreeCheckedJavaLangObjectNull = false;
            // content != null
            boolean contentJavaLangObjectNull = false;

            contentJavaLangObjectNull = (javaLangObjectNullRiskPromptDialogContent) != (null);
            if (contentJavaLangObjectNull) {
                contentIsAgreeChecked = javaLangObjectNullRiskPromptDialogContent.isAgreeChecked;

                contentIsAgreeCheckedJavaLangObjectNull = (contentIsAgreeChecked) != (null);
                if (contentIsAgreeCheckedJavaLangObjectNull) {
                    // content.isAgreeChecked.set(isAgreeCheckedJavaLangBoolean)
                    contentIsAgreeChecked.set((isAgreeCheckedJavaLangBoolean));
                }
            }
        }
    };
    /**
     * Bit map of pending work: 0x1 agree flag, 0x2 body text, 0x4 title, 0x8 presenter, 0x10
     * content, 0x20 full refresh including listeners. It starts at -1 so every bit is set before
     * invalidateAll runs.
     */
    private long dirtyFlags = -1;

    public PbEligibilityRiskPromptDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observable fields this binding can watch, matching local ids 0 to
        // 2 in onFieldChange.
        super(bindingComponent, root, 3);
        // Collects the 6 views of the layout by their binding index. The indexes are 0 for the
        // root, 1 for the title, 2 for the body, 3 for the checkbox, 4 for the negative button and
        // 5 for the positive button.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.contentText = (TextView) bindings[2];
        this.contentText.setTag(null);
        this.agreeCheckBox = (CheckBox) bindings[3];
        this.agreeCheckBox.setTag(null);
        this.negButton = (TextView) bindings[4];
        this.negButton.setTag(null);
        this.posButton = (TextView) bindings[5];
        this.posButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        posClickListener = new OnClickListener(this, 2);
        negClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Setting only 0x20 is enough for a full refresh, because every mask tested in
                // executeBindings includes 0x20.
                dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 8 goes to setPresenter and id 2 goes to setContent. The same ids are passed
        // to notifyPropertyChanged. Any other id leaves state unchanged and returns false.
        if (8 == variableId) {
            setPresenter((RiskPromptDialog) variable);
        }
        else if (2 == variableId) {
            setContent((RiskPromptDialog) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable RiskPromptDialog Presenter) {
        this.presenter = Presenter;
        synchronized(this) {
            // No branch in executeBindings tests 0x8. The click callbacks read the presenter field
            // at click time, so a new presenter takes effect without a view update.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public RiskPromptDialog getPresenter() {
        return presenter;
    }
    public void setContent(@Nullable RiskPromptDialog Content) {
        this.content = Content;
        synchronized(this) {
            // Bit 0x10 is part of the 0x31, 0x32 and 0x34 masks. A new content object therefore
            // re-reads and re-registers all three of its observable fields.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public RiskPromptDialog getContent() {
        return content;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onAgreeCheckedChanged((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onDialogContentChanged((android.databinding.ObservableField<java.lang.CharSequence>) object, fieldId);
            case 2 :
                return onDialogTitleChanged((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onAgreeCheckedChanged(android.databinding.ObservableField<java.lang.Boolean> IsAgreeChecked, int fieldId) {
        // Only a fieldId of 0 marks the agree bit. Any other id returns false and schedules no
        // work. The two handlers below follow the same rule for bits 0x2 and 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onDialogContentChanged(android.databinding.ObservableField<java.lang.CharSequence> DialogContent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onDialogTitleChanged(android.databinding.ObservableField<java.lang.String> DialogTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock. A change that arrives while bindings
            // are running sets fresh bits and is handled on the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean ColorBinding = false;
        java.lang.CharSequence dialogContent = null;
        java.lang.String contentDialogTitle = null;
        int posButtonJavaLangObjectNullBoolean123 = 0;
        RiskPromptDialog presenter = this.presenter;
        android.databinding.ObservableField<java.lang.Boolean> contentIsAgreeChecked = null;
        RiskPromptDialog content = this.content;
        android.databinding.ObservableField<java.lang.Boolean> contentIsAgreeCheckedJavaLangObjectNullTrue = null;
        ObservableField<CharSequence> contentDialogContent = null;
        ObservableField<String> contentDialogTitleField = null;

        if ((dirtyFlags & 0x37L) != 0) {
                if((dirtyFlags & 0x31L) != 0) {
                    // read content != null ? content.isAgreeChecked : null
                    contentIsAgreeChecked = ((content) != (null)) ? content.isAgreeChecked : null;
                    // Registering at local id 0 replaces any earlier watched field at that id.
                    // After content changes, only the new object's isAgreeChecked is watched.
                    updateRegistration(0, contentIsAgreeChecked);


                    // read content.isAgreeChecked.get()
                    Boolean agreeCheckedValue = ((contentIsAgreeChecked) != (null)) ? contentIsAgreeChecked.get() : null;
                    // read DynamicUtil.safeUnbox(content.isAgreeChecked.get())
                    ColorBinding = DynamicUtil.safeUnbox(agreeCheckedValue);
                    if(ColorBinding) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                    // For example, when checked is true the color comes from R.color.pb_color1,
                    // otherwise from R.color.pb_color47. That value is applied to posButton only
                    // in the 0x31 block below.
                    posButtonJavaLangObjectNullBoolean123 = getColorFromResource(posButton, ColorBinding ? R.color.pb_color1 : R.color.pb_color47);
                }
            if ((dirtyFlags & 0x32L) != 0) {
                    // read content != null ? content.dialogContent : null
                    contentDialogContent = ((content) != (null)) ? content.dialogContent : null;
                    updateRegistration(1, contentDialogContent);


                    // read content.dialogContent.get()
                    if (contentDialogContent != null) {
                        dialogContent = contentDialogContent.get();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                    // read content != null ? content.dialogTitle : null
                    contentDialogTitleField = ((content) != (null)) ? (content).dialogTitle : null;
                    updateRegistration(2, contentDialogTitleField);


                    // read content.dialogTitle.get()
                    if (contentDialogTitleField != null) {
                        contentDialogTitle = contentDialogTitleField.get();
                    }
            }
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.contentText, dialogContent);
        }
        // The checkbox state, the button's enabled flag and its color are updated together, so the
        // positive button is usable only while the agree flag reads true.
        if ((dirtyFlags & 0x31L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.agreeCheckBox, ColorBinding);
            this.posButton.setEnabled(ColorBinding);
            this.posButton.setTextColor(posButtonJavaLangObjectNullBoolean123);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Listeners are attached only on a full refresh (0x20). No plain
            // OnCheckedChangeListener is passed, so the inverse listener alone reacts to user
            // toggles.
            CompoundButtonBindingAdapter.setListeners(this.agreeCheckBox, (CompoundButton.OnCheckedChangeListener)null, agreeCheckListener);
            this.negButton.setOnClickListener(negClickListener);
            this.posButton.setOnClickListener(posClickListener);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            TextViewBindingAdapter.setText(this.tvTitle, contentDialogTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        RiskPromptDialog presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull;

        // If presenter is null when a button is clicked, the click is ignored.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                presenter = this.presenter;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onPosBtnClicked(callbackArg_0);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                presenter = this.presenter;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onNegBtnClicked(callbackArg_0);
                }
                break;
            }
        }
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With a parent, inflation goes through DataBindingUtil, which may attach the view to root
        // depending on attachToRoot.
        return (PbEligibilityRiskPromptDialogBinding)DataBindingUtil.inflate(inflater, com.wuxibxg.mhdxh.R.layout.pb_eligibility_risk_prompt_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then validates and wraps the view through bind.
        return bind(inflater.inflate(com.wuxibxg.mhdxh.R.layout.pb_eligibility_risk_prompt_dialog, null, false), bindingComponent);
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root view must carry this layout's tag. A view from any other layout fails here with
        // a RuntimeException before any field is cast.
        if (!"layout/pb_eligibility_risk_prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityRiskPromptDialogBinding(bindingComponent, view);
    }
}

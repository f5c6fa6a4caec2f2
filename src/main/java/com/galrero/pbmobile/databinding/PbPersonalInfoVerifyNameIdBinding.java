/*
 * Keeps the dialog's views and its VerifyBean in step through a dirty bitmask guarded by the
 * instance lock. The setters and the observed-field callback (onFieldChange) set bits and ask for
 * a rebind. executeBindings later takes and clears the mask, re-reads only the parts whose bits
 * are set, and pushes them into the two EditTexts. The text watchers carry typing back the other
 * way. The watchers and the click listener are attached only on a full rebind. A full rebind
 * happens after construction or invalidateAll.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;

/**
 * Binding of the name and id card dialog of the personal info screen (layout
 * pb_personal_info_verify_name_id). The two EditTexts are bound both ways to idcardinfo.idCardName
 * and idcardinfo.idCardNum; the confirm button calls presenter.onPersonalInfoConfirmedClicked().
 * Dirty bits: 0x1 idCardName field, 0x2 idCardNum field, 0x4 idcardinfo, 0x8 presenter, 0x10 full
 * rebind.
 */
public class PbPersonalInfoVerifyNameIdBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings has none to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final EditText etIdCardName;
    @NonNull
    public final EditText etIdCardNum;
    @NonNull
    public final Button btnConfirm;
    @Nullable
    private final View.OnClickListener mCallbackConfirm;
    @Nullable
    private VerifyBean mIdcardinfo;
    @Nullable
    private Presenter mPresenter;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with the
     * full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    /** Copies the typed name into idcardinfo.idCardName. */
    private InverseBindingListener etIdCardNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etIdCardName);
            VerifyBean idcardinfo = mIdcardinfo;
            if (idcardinfo != null && idcardinfo.idCardName != null) {
                idcardinfo.idCardName.set(callbackArg_0);
            }
        }
    };

    /** Copies the typed id card number into idcardinfo.idCardNum. */
    private InverseBindingListener etIdCardNumandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etIdCardNum);
            VerifyBean idcardinfo = mIdcardinfo;
            if (idcardinfo != null && idcardinfo.idCardNum != null) {
                idcardinfo.idCardNum.set(callbackArg_0);
            }
        }
    };

    public PbPersonalInfoVerifyNameIdBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // two observed local fields: 0 idcardinfo.idCardName, 1 idcardinfo.idCardNum
        super(bindingComponent, root, 2);
        // Four views are mapped, by index: 0 the root layout, 1 the name field, 2 the number
        // field, 3 the confirm button.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, null);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Each view's tag is cleared once the view has been found, for all four views.
        this.mboundView0.setTag(null);
        this.etIdCardName = (EditText) bindings[1];
        this.etIdCardName.setTag(null);
        this.etIdCardNum = (EditText) bindings[2];
        this.etIdCardNum.setTag(null);
        this.btnConfirm = (Button) bindings[3];
        this.btnConfirm.setTag(null);
        setRootTag(root);
        // The 1 is the source id handed back to _internalCallbackOnClick; this binding has only
        // one callback, so that id is not checked there.
        mCallbackConfirm = new android.databinding.generated.callback.OnClickListener(this, 1);
        // The full-rebind bit makes the first executeBindings attach the watchers and the click
        // listener as well as fill the texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. No pending bit is lost, because both update masks (0x15 and
            // 0x16) include 0x10.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any variable id other than idcardinfo and presenter, so the caller
        // knows it was not taken.
        if (com.galrero.pbmobile.BR.idcardinfo == variableId) {
            setIdcardinfo((VerifyBean) variable);
        } else if (com.galrero.pbmobile.BR.presenter == variableId) {
            setPresenter((Presenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setIdcardinfo(@Nullable VerifyBean Idcardinfo) {
        this.mIdcardinfo = Idcardinfo;
        synchronized (this) {
            // 0x4 is part of both 0x15 and 0x16, so a new bean refreshes both fields and
            // re-registers their observers.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.galrero.pbmobile.BR.idcardinfo);
        super.requestRebind();
    }

    @Nullable
    public VerifyBean getIdcardinfo() {
        return mIdcardinfo;
    }

    public void setPresenter(@Nullable Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // 0x8 is in no mask that executeBindings tests, so a new presenter changes no view;
            // the click handler reads mPresenter at click time.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.galrero.pbmobile.BR.presenter);
        super.requestRebind();
    }

    @Nullable
    public Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only changes reported with BR._all mark a field dirty; any other field id returns false
        // and nothing is rebound.
        if (fieldId != com.galrero.pbmobile.BR._all) {
            return false;
        }
        // The local field ids match the registration slots used in executeBindings: 0 for
        // idCardName, 1 for idCardNum.
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 1:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking the mask and zeroing it under the lock means a change that arrives during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VerifyBean idcardinfo = mIdcardinfo;
        ObservableField<String> idcardinfoIdCardName = null;
        ObservableField<String> idcardinfoIdCardNum = null;
        String idCardNameGet = null;
        String idCardNumGet = null;

        // 0x15 is 0x10 | 0x4 | 0x1: a full rebind, a new bean, or a change to idCardName. For
        // example, a change to idCardNum alone (0x2) skips this block.
        if ((dirtyFlags & 0x15L) != 0) {
            if (idcardinfo != null) {
                idcardinfoIdCardName = idcardinfo.idCardName;
            }
            // Moves slot 0's observer to the current field. With a null bean or field, the slot
            // stops watching the old one.
            updateRegistration(0, idcardinfoIdCardName);
            if (idcardinfoIdCardName != null) {
                idCardNameGet = idcardinfoIdCardName.get();
            }
        }
        // 0x16 is 0x10 | 0x4 | 0x2: a full rebind, a new bean, or a change to idCardNum.
        if ((dirtyFlags & 0x16L) != 0) {
            if (idcardinfo != null) {
                idcardinfoIdCardNum = idcardinfo.idCardNum;
            }
            updateRegistration(1, idcardinfoIdCardNum);
            if (idcardinfoIdCardNum != null) {
                idCardNumGet = idcardinfoIdCardNum.get();
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // Gets null text when the bean or its field is missing.
            TextViewBindingAdapter.setText(this.etIdCardName, idCardNameGet);
        }
        if ((dirtyFlags & 0x16L) != 0) {
            TextViewBindingAdapter.setText(this.etIdCardNum, idCardNumGet);
        }
        // Only a full rebind attaches the watchers and the click listener, so changing the bean
        // later leaves them in place.
        if ((dirtyFlags & 0x10L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.etIdCardName, null, null, null, etIdCardNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etIdCardNum, null, null, null, etIdCardNumandroidTextAttrChanged);
            this.btnConfirm.setOnClickListener(mCallbackConfirm);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Clicks with no presenter set do nothing.
        Presenter presenter = mPresenter;
        if (presenter != null) {
            presenter.onPersonalInfoConfirmedClicked();
        }
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, com.wuxibxg.mhdxh.R.layout.pb_personal_info_verify_name_id, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout tag; any other view throws rather than being bound.
        if (!"layout/pb_personal_info_verify_name_id_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbPersonalInfoVerifyNameIdBinding(bindingComponent, view);
    }
}

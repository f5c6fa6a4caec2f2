/*
 * Connects the personal-info screen layout to three bound variables: a PersonalInfoBean whose
 * ObservableField strings fill the edit fields, an Editeable whose ObservableField booleans drive
 * enabled state, colours and visibility, and a Presenter that receives clicks. Setters and
 * field-change callbacks record work as bits in mDirtyFlags, set under a lock, and request a
 * rebind. executeBindings later takes and clears those bits and updates just the views whose masks
 * match. Text typed into five of the six edit fields flows back into the bean through inverse
 * listeners, while the customer id is display-only and passed through StringUtils.hideCustomerId.
 * Instances come from the static inflate and bind factories, which require the layout's root tag.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DynamicUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.personalinfo.data.Editeable;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean;
import com.galrero.pbmobile.trade.personalinfo.data.StringUtils;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;

/**
 * Also acts as the listener for the click callbacks: each of the three OnClickListener fields
 * forwards to _internalCallbackOnClick with its own source id.
 */
public class PbPersonalInfoBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes =
            null;
    /**
     * Maps view ids to slots 11 to 17 of the bindings array; these views are found by id, while
     * the constructor takes slots 0 to 10 from the views the layout tags for binding.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_status, 11);
        sViewsWithIds.put(R.id.tv_customer_id, 12);
        sViewsWithIds.put(R.id.tv_cellphone_number, 13);
        sViewsWithIds.put(R.id.tv_tel, 14);
        sViewsWithIds.put(R.id.tv_post_code, 15);
        sViewsWithIds.put(R.id.tv_address, 16);
        sViewsWithIds.put(R.id.tv_email, 17);
    }
    // views
    @NonNull
    public final android.widget.Button btnModify;
    @NonNull
    public final android.widget.Button btnSave;
    @NonNull
    public final android.widget.EditText etAddress;
    @NonNull
    public final android.widget.EditText etCellphoneNumber;
    @NonNull
    public final android.widget.EditText etCustomerId;
    @NonNull
    public final android.widget.EditText etEmail;
    @NonNull
    public final android.widget.EditText etPostCode;
    @NonNull
    public final android.widget.EditText etTel;
    @NonNull
    public final android.widget.ImageView ivBack;
    /**
     * ivStatus is only looked up by id; no binding expression updates it, and none updates the tv*
     * labels below either.
     */
    @NonNull
    public final android.widget.ImageView ivStatus;
    /**
     * Unnamed container at bindings slot 8; its visibility follows isEditable.canModified.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final android.widget.LinearLayout pbLlParent;
    @NonNull
    public final android.widget.TextView tvAddress;
    @NonNull
    public final android.widget.TextView tvCellphoneNumber;
    @NonNull
    public final android.widget.TextView tvCustomerId;
    @NonNull
    public final android.widget.TextView tvEmail;
    @NonNull
    public final android.widget.TextView tvPostCode;
    @NonNull
    public final android.widget.TextView tvTel;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback7;
    /**
     * The three click callbacks are created once in the constructor with source ids 3, 2 and 1 for
     * save, modify and back, and are installed on the views during the first full binding pass.
     */
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final View.OnClickListener mCallback5;
    // variables
    @Nullable
    private com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean mUserinfo;
    /**
     * May be null; executeBindings then reads every flag as false through safeUnbox.
     */
    @Nullable
    private com.galrero.pbmobile.trade.personalinfo.data.Editeable mIsEditable;
    /**
     * Read at click time rather than captured, so a presenter set after the listeners were
     * installed still receives clicks; while it is null, clicks do nothing.
     */
    @Nullable
    private com.galrero.pbmobile.trade.personalinfo.presenter.Presenter mPresenter;
    /**
     * Inverse side of the two-way binding on etAddress: when the text changes, it writes the
     * current text into userinfo.address. If userinfo or its address field is null, the typed text
     * is dropped and no bean is created.
     */
    private android.databinding.InverseBindingListener etAddressandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(etAddress);
            // userinfo
            com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean userinfo = mUserinfo;
            // userinfo.address
            android.databinding.ObservableField<java.lang.String> userinfoAddress = null;
            // userinfo != null
            boolean userinfoJavaLangObjectNull = false;
            // userinfo.address != null
            boolean userinfoAddressJavaLangObjectNull = false;



            // mUserinfo is read at change time, so edits go to whichever bean is bound when the
            // user types.
            userinfoJavaLangObjectNull = (userinfo) != (null);
            if (userinfoJavaLangObjectNull) {


                userinfoAddress = userinfo.address;

                userinfoAddressJavaLangObjectNull = (userinfoAddress) != (null);
                if (userinfoAddressJavaLangObjectNull) {




                    // Once executeBindings has registered this field under local id 6, this set
                    // fires onFieldChange, marks bit 0x40 and schedules a pass that pushes the
                    // same text back through setText.
                    userinfoAddress.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back as etAddress, from etCellphoneNumber into userinfo.cellNumber, which is
     * registered under local id 4.
     */
    private android.databinding.InverseBindingListener etCellphoneNumberandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(etCellphoneNumber);
            // userinfo
            com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean userinfo = mUserinfo;
            // userinfo.cellNumber
            android.databinding.ObservableField<java.lang.String> userinfoCellNumber = null;
            // userinfo != null
            boolean userinfoJavaLangObjectNull = false;
            // userinfo.cellNumber != null
            boolean userinfoCellNumberJavaLangObjectNull = false;



            userinfoJavaLangObjectNull = (userinfo) != (null);
            if (userinfoJavaLangObjectNull) {


                userinfoCellNumber = userinfo.cellNumber;

                userinfoCellNumberJavaLangObjectNull = (userinfoCellNumber) != (null);
                if (userinfoCellNumberJavaLangObjectNull) {




                    userinfoCellNumber.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back, from etEmail into userinfo.email, registered under local id 7.
     */
    private android.databinding.InverseBindingListener etEmailandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(etEmail);
            // userinfo
            com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean userinfo = mUserinfo;
            // userinfo.email
            android.databinding.ObservableField<java.lang.String> userinfoEmail = null;
            // userinfo != null
            boolean userinfoJavaLangObjectNull = false;
            // userinfo.email != null
            boolean userinfoEmailJavaLangObjectNull = false;



            userinfoJavaLangObjectNull = (userinfo) != (null);
            if (userinfoJavaLangObjectNull) {


                userinfoEmail = userinfo.email;

                userinfoEmailJavaLangObjectNull = (userinfoEmail) != (null);
                if (userinfoEmailJavaLangObjectNull) {




                    userinfoEmail.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back, from etPostCode into userinfo.postCode, registered under local id 9; the
     * different order of the local declarations has no effect.
     */
    private android.databinding.InverseBindingListener etPostCodeandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(etPostCode);
            // userinfo.postCode != null
            boolean userinfoPostCodeJavaLangObjectNull = false;
            // userinfo
            com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean userinfo = mUserinfo;
            // userinfo.postCode
            android.databinding.ObservableField<java.lang.String> userinfoPostCode = null;
            // userinfo != null
            boolean userinfoJavaLangObjectNull = false;



            userinfoJavaLangObjectNull = (userinfo) != (null);
            if (userinfoJavaLangObjectNull) {


                userinfoPostCode = userinfo.postCode;

                userinfoPostCodeJavaLangObjectNull = (userinfoPostCode) != (null);
                if (userinfoPostCodeJavaLangObjectNull) {




                    userinfoPostCode.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back, from etTel into userinfo.tel, registered under local id 1.
     */
    private android.databinding.InverseBindingListener etTelandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(etTel);
            // userinfo.tel
            android.databinding.ObservableField<java.lang.String> userinfoTel = null;
            // userinfo != null
            boolean userinfoJavaLangObjectNull = false;
            // userinfo
            com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean userinfo = mUserinfo;
            // userinfo.tel != null
            boolean userinfoTelJavaLangObjectNull = false;



            userinfoJavaLangObjectNull = (userinfo) != (null);
            if (userinfoJavaLangObjectNull) {


                userinfoTel = userinfo.tel;

                userinfoTelJavaLangObjectNull = (userinfoTel) != (null);
                if (userinfoTelJavaLangObjectNull) {




                    userinfoTel.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = -1L;

    /**
     * Takes an already inflated root; the public factories reach it through bind, after the root
     * tag check.
     */
    public PbPersonalInfoBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 10 is the number of observable slots, matching cases 0 to 9 in onFieldChange and the
        // ids given to updateRegistration.
        super(bindingComponent, root, 10);
        // mapBindings walks the view tree into an 18-slot array, placing tagged views at their tag
        // index and the views in sViewsWithIds at their mapped slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.btnModify = (android.widget.Button) bindings[9];
        // Each tagged view has its tag cleared once captured; ivStatus and the tv* labels, found
        // by id, are not touched.
        this.btnModify.setTag(null);
        this.btnSave = (android.widget.Button) bindings[10];
        this.btnSave.setTag(null);
        this.etAddress = (android.widget.EditText) bindings[6];
        this.etAddress.setTag(null);
        this.etCellphoneNumber = (android.widget.EditText) bindings[3];
        this.etCellphoneNumber.setTag(null);
        this.etCustomerId = (android.widget.EditText) bindings[2];
        this.etCustomerId.setTag(null);
        this.etEmail = (android.widget.EditText) bindings[7];
        this.etEmail.setTag(null);
        this.etPostCode = (android.widget.EditText) bindings[5];
        this.etPostCode.setTag(null);
        this.etTel = (android.widget.EditText) bindings[4];
        this.etTel.setTag(null);
        this.ivBack = (android.widget.ImageView) bindings[1];
        this.ivBack.setTag(null);
        this.ivStatus = (android.widget.ImageView) bindings[11];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[8];
        this.mboundView0.setTag(null);
        this.pbLlParent = (android.widget.LinearLayout) bindings[0];
        this.pbLlParent.setTag(null);
        this.tvAddress = (android.widget.TextView) bindings[16];
        this.tvCellphoneNumber = (android.widget.TextView) bindings[13];
        this.tvCustomerId = (android.widget.TextView) bindings[12];
        this.tvEmail = (android.widget.TextView) bindings[17];
        this.tvPostCode = (android.widget.TextView) bindings[15];
        this.tvTel = (android.widget.TextView) bindings[14];
        // Stores this binding on the root view so later lookups from the root find it.
        setRootTag(root);
        // listeners
        mCallback7 = new android.databinding.generated.callback.OnClickListener(this, 3);
        // The number given to each callback is the sourceId that _internalCallbackOnClick switches
        // on: 3 for save, 2 for modify, 1 for back.
        mCallback6 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback5 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Replaces the initial -1 flags with just the full-rebind bit, so the first pass sets
        // every view and installs the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2000 is part of every mask tested in executeBindings, so assigning it rather than
            // ORing marks all views stale; any partial bits it discards are covered by the full
            // pass anyway.
            mDirtyFlags = 0x2000L;
        }
        // The rebind is only scheduled here; executeBindings does the view work.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left set, even only the full-rebind bit, counts as pending; there are no
            // included layouts whose bindings need checking.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic entry for callers that use variable ids: 13, 7 and 1 route to the typed setters.
     * Each value is cast first, so a value of the wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (13 == variableId) {
            setUserinfo((com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean) variable);
        }
        else if (7 == variableId) {
            setIsEditable((com.galrero.pbmobile.trade.personalinfo.data.Editeable) variable);
        }
        else if (1 == variableId) {
            setPresenter((com.galrero.pbmobile.trade.personalinfo.presenter.Presenter) variable);
        }
        else {
            // Returns false for any other id, telling the caller this layout has no such variable.
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the bean, marks bit 0x400 and requests a rebind; the new bean's fields are registered
     * for change events on the next executeBindings pass, not here. Passing null clears the five
     * editable texts on that pass and hands null to hideCustomerId.
     */
    public void setUserinfo(@Nullable com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean Userinfo) {
        this.mUserinfo = Userinfo;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        // Tells any property-change listeners on this binding that the userinfo variable, id 13,
        // changed.
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Nullable
    public com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean getUserinfo() {
        return mUserinfo;
    }
    /**
     * Same pattern with bit 0x800 and id 7: the four booleans of the new Editeable are re-read and
     * re-registered on the next pass.
     */
    public void setIsEditable(@Nullable com.galrero.pbmobile.trade.personalinfo.data.Editeable IsEditable) {
        this.mIsEditable = IsEditable;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public com.galrero.pbmobile.trade.personalinfo.data.Editeable getIsEditable() {
        return mIsEditable;
    }
    /**
     * Changing the presenter needs no view update, because clicks read mPresenter when they
     * happen; bit 0x1000 set here is part of none of executeBindings' masks.
     */
    public void setPresenter(@Nullable com.galrero.pbmobile.trade.personalinfo.presenter.Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public com.galrero.pbmobile.trade.personalinfo.presenter.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Called for observables registered by updateRegistration; localFieldId is the slot passed
     * there, 0 to 9, and each handler sets bit 1 << localFieldId, for example slot 6 sets 0x40.
     * Returning true makes the base class request a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIsEditableIsEditable((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeUserinfoTel((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeIsEditableIsInEditingMode((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeUserinfoCustomerId((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeUserinfoCellNumber((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeIsEditableCanModified((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeUserinfoAddress((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeUserinfoEmail((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeIsEditableIsModifyBtnClickable((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeUserinfoPostCode((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // Slots outside 0 to 9 are ignored and request nothing.
        return false;
    }
    /**
     * fieldId 0 is what ObservableField.set reports for a whole-value change; any other id leaves
     * the flags untouched and returns false. The nine handlers below follow the same shape with
     * their own bit.
     */
    private boolean onChangeIsEditableIsEditable(android.databinding.ObservableField<java.lang.Boolean> IsEditableIsEditable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserinfoTel(android.databinding.ObservableField<java.lang.String> UserinfoTel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsEditableIsInEditingMode(android.databinding.ObservableField<java.lang.Boolean> IsEditableIsInEditingMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserinfoCustomerId(android.databinding.ObservableField<java.lang.String> UserinfoCustomerId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserinfoCellNumber(android.databinding.ObservableField<java.lang.String> UserinfoCellNumber, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsEditableCanModified(android.databinding.ObservableField<java.lang.Boolean> IsEditableCanModified, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserinfoAddress(android.databinding.ObservableField<java.lang.String> UserinfoAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserinfoEmail(android.databinding.ObservableField<java.lang.String> UserinfoEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsEditableIsModifyBtnClickable(android.databinding.ObservableField<java.lang.Boolean> IsEditableIsModifyBtnClickable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserinfoPostCode(android.databinding.ObservableField<java.lang.String> UserinfoPostCode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the scheduled pass: it snapshots the dirty bits, reads each affected observable,
     * re-registers it under its slot and pushes the values into views. Each section is gated by a
     * mask combining the full-rebind bit 0x2000, the variable bit (0x400 userinfo, 0x800
     * isEditable) and the field's own bit.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change arriving during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Variables are read once into locals, so the whole pass works from one consistent set.
        PersonalInfoBean userinfo = mUserinfo;
        Editeable isEditable = mIsEditable;
        Presenter presenter = mPresenter;
        String userinfoEmailGet;
        String userinfoTelGet;
        String userinfoPostCodeGet;
        String userinfoCustomerIdHidden;
        String userinfoAddressGet;
        String userinfoCellNumberGet;

        // 0x26da is the union of the six user-text masks below, so this block is skipped when
        // neither the bean nor any of its fields changed. Example: after userinfo.tel.set only bit
        // 0x2 is set; it matches this mask and 0x2402 but no other text mask, so only tel is
        // re-read and only etTel gets setText.
        if ((dirtyFlags & 0x26daL) != 0) {
            if ((dirtyFlags & 0x2402L) != 0) {
                ObservableField<String> userinfoTel = null;
                if ((userinfo) != (null)) {
                    // read userinfo.tel
                    userinfoTel = userinfo.tel;
                }
                // Registering even a null observable keeps slot 1 in step with the current bean:
                // the field of a replaced bean stops reporting changes and the new one starts.
                updateRegistration(1, userinfoTel);
                // read userinfo.tel.get()
                userinfoTelGet = (userinfoTel != null) ? userinfoTel.get() : null;
            } else {
                // A null left here is never applied, because the matching setText step tests the
                // same mask.
                userinfoTelGet = null;
            }
            if ((dirtyFlags & 0x2408L) != 0) {
                ObservableField<String> userinfoCustomerId = null;
                if ((userinfo) != (null)) {
                    // read userinfo.customerId
                    userinfoCustomerId = userinfo.customerId;
                }
                // The customer id reaches the view only through StringUtils.hideCustomerId and has
                // no inverse listener, so edits to etCustomerId never reach the bean.
                updateRegistration(3, userinfoCustomerId);
                // read StringUtils.hideCustomerId(userinfo.customerId.get())
                userinfoCustomerIdHidden = StringUtils.hideCustomerId((userinfoCustomerId != null) ? userinfoCustomerId.get() : null);
            } else {
                userinfoCustomerIdHidden = null;
            }
            if ((dirtyFlags & 0x2410L) != 0) {
                ObservableField<String> userinfoCellNumber = null;
                if ((userinfo) != (null)) {
                    // read userinfo.cellNumber
                    userinfoCellNumber = userinfo.cellNumber;
                }
                updateRegistration(4, userinfoCellNumber);
                // read userinfo.cellNumber.get()
                userinfoCellNumberGet = (userinfoCellNumber != null) ? userinfoCellNumber.get() : null;
            } else {
                userinfoCellNumberGet = null;
            }
            if ((dirtyFlags & 0x2440L) != 0) {
                ObservableField<String> userinfoAddress = null;
                if ((userinfo) != (null)) {
                    // read userinfo.address
                    userinfoAddress = userinfo.address;
                }
                updateRegistration(6, userinfoAddress);
                // read userinfo.address.get()
                userinfoAddressGet = (userinfoAddress != null) ? userinfoAddress.get() : null;
            } else {
                userinfoAddressGet = null;
            }
            if ((dirtyFlags & 0x2480L) != 0) {
                ObservableField<String> userinfoEmail = null;
                if ((userinfo) != (null)) {
                    // read userinfo.email
                    userinfoEmail = userinfo.email;
                }
                updateRegistration(7, userinfoEmail);
                // read userinfo.email.get()
                userinfoEmailGet = (userinfoEmail != null) ? userinfoEmail.get() : null;
            } else {
                userinfoEmailGet = null;
            }
            // 0x2600 is 0x2000 | 0x400 | 0x200, where 0x200 is the bit for post-code slot 9.
            if ((dirtyFlags & 0x2600L) != 0) {
                ObservableField<String> userinfoPostCode = null;
                if ((userinfo) != (null)) {
                    // read userinfo.postCode
                    userinfoPostCode = userinfo.postCode;
                }
                updateRegistration(9, userinfoPostCode);
                // read userinfo.postCode.get()
                userinfoPostCodeGet = (userinfoPostCode != null) ? userinfoPostCode.get() : null;
            } else {
                userinfoPostCodeGet = null;
            }
        } else {
            // No user-related bit is set; these nulls satisfy definite assignment and are never
            // applied.
            userinfoEmailGet = null;
            userinfoAddressGet = null;
            userinfoCellNumberGet = null;
            userinfoCustomerIdHidden = null;
            userinfoPostCodeGet = null;
            userinfoTelGet = null;
        }

        int btnModifyBackgroundColor;
        boolean isEditableIsModifyBtnClickableGet;
        int btnModifyVisibility;
        int btnSaveVisibility;
        int btnSaveBackgroundColor;
        boolean isEditableIsEditableGet;
        int etAddressTextColor;
        int etCellphoneNumberTextColor;
        int etEmailTextColor;
        int etPostCodeTextColor;
        int etTelTextColor;
        int mboundView0Visibility;
        // 0x2925 unions the four Editeable masks: 0x1 isEditable, 0x4 isInEditingMode, 0x20
        // canModified and 0x100 isModifyBtnClickable, each combined with 0x800 and 0x2000.
        if ((dirtyFlags & 0x2925L) != 0) {
            if ((dirtyFlags & 0x2801L) != 0) {
                ObservableField<Boolean> isEditableIsEditable = null;
                if (isEditable != null) {
                    // read isEditable.isEditable
                    isEditableIsEditable = isEditable.isEditable;
                }
                // Registers slot 0, so a later change to isEditable sets bit 0x1 and reruns only
                // the steps that test 0x2801.
                updateRegistration(0, isEditableIsEditable);
                // safeUnbox turns a null Boolean, including the one from a missing Editeable, into
                // false, so the disabled look is the default.
                isEditableIsEditableGet = DynamicUtil.safeUnbox((isEditableIsEditable != null) ? isEditableIsEditable.get() : null);
                if ((dirtyFlags & 0x2801L) != 0) {
                    if (isEditableIsEditableGet) {
                        dirtyFlags = dirtyFlags | 0x8000L | 0x20000L | 0x800000L | 0x2000000L | 0x20000000L | 0x200000000L;
                    }
                    else {
                        dirtyFlags = dirtyFlags | 0x4000L | 0x10000L | 0x400000L | 0x1000000L | 0x10000000L | 0x100000000L;
                    }
                }
                // Editable fields get pb_color_black text and pb_color47 otherwise; the same
                // boolean also enables the five editable EditTexts in the apply steps.
                etAddressTextColor = isEditableIsEditableGet ? getColorFromResource(this.etAddress, com.wuxibxg.mhdxh.R.color.pb_color_black)
                        : getColorFromResource(this.etAddress, com.wuxibxg.mhdxh.R.color.pb_color47);
                etCellphoneNumberTextColor = isEditableIsEditableGet ? getColorFromResource(etCellphoneNumber, com.wuxibxg.mhdxh.R.color.pb_color_black)
                        : getColorFromResource(etCellphoneNumber, com.wuxibxg.mhdxh.R.color.pb_color47);
                etTelTextColor = isEditableIsEditableGet ? getColorFromResource(etTel, com.wuxibxg.mhdxh.R.color.pb_color_black)
                        : getColorFromResource(etTel, com.wuxibxg.mhdxh.R.color.pb_color47);
                // The save button background is pb_color1 when editable and pb_color47 otherwise.
                btnSaveBackgroundColor = isEditableIsEditableGet ? getColorFromResource(btnSave, com.wuxibxg.mhdxh.R.color.pb_color1)
                        : getColorFromResource(btnSave, com.wuxibxg.mhdxh.R.color.pb_color47);
                etPostCodeTextColor = isEditableIsEditableGet ? getColorFromResource(etPostCode, com.wuxibxg.mhdxh.R.color.pb_color_black)
                        : getColorFromResource(etPostCode, com.wuxibxg.mhdxh.R.color.pb_color47);
                etEmailTextColor = isEditableIsEditableGet ? getColorFromResource(etEmail, com.wuxibxg.mhdxh.R.color.pb_color_black)
                        : getColorFromResource(etEmail, com.wuxibxg.mhdxh.R.color.pb_color47);
            } else {
                // These zeros are placeholders; the apply step tests the same 0x2801 mask, so they
                // are never written to views.
                isEditableIsEditableGet = false;
                etPostCodeTextColor = 0;
                etEmailTextColor = 0;
                etAddressTextColor = 0;
                etCellphoneNumberTextColor = 0;
                etTelTextColor = 0;
                btnSaveBackgroundColor = 0;
            }
            // 0x2804 covers editing-mode changes, which swap the two buttons.
            if ((dirtyFlags & 0x2804L) != 0) {
                ObservableField<Boolean> isEditableIsInEditingMode = null;
                if (isEditable != null) {
                    // read isEditable.isInEditingMode
                    isEditableIsInEditingMode = isEditable.isInEditingMode;
                }
                updateRegistration(2, isEditableIsInEditingMode);
                boolean isEditableIsInEditingModeGet = DynamicUtil.safeUnbox((isEditableIsInEditingMode != null) ? isEditableIsInEditingMode.get() : null);
                if ((dirtyFlags & 0x2804L) != 0) {
                    dirtyFlags |= isEditableIsInEditingModeGet ? 0x200000L : 0x100000L;
                }
                // the modify button is hidden while editing, the save button otherwise
                btnModifyVisibility = isEditableIsInEditingModeGet ? 8 : 0;
                boolean notInEditingMode = !isEditableIsInEditingModeGet;
                if ((dirtyFlags & 0x2804L) != 0) {
                    dirtyFlags |= notInEditingMode ? 0x80000L : 0x40000L;
                }
                // Save is shown only while in editing mode: true gives modify 8 and save 0, false
                // gives modify 0 and save 8, where 8 is View.GONE and 0 is View.VISIBLE.
                btnSaveVisibility = notInEditingMode ? 8 : 0;
            } else {
                btnSaveVisibility = 0;
                btnModifyVisibility = 0;
            }
            if ((dirtyFlags & 0x2820L) != 0) {
                ObservableField<Boolean> isEditableCanModified = null;
                if (isEditable != null) {
                    // read isEditable.canModified
                    isEditableCanModified = isEditable.canModified;
                }
                updateRegistration(5, isEditableCanModified);
                boolean isEditableCanModifiedGet = DynamicUtil.safeUnbox((isEditableCanModified != null) ? isEditableCanModified.get() : null);
                // The slot-8 container is visible (0) when canModified is true and gone (8)
                // otherwise, which includes a null Editeable.
                mboundView0Visibility = isEditableCanModifiedGet ? 0 : 8;
                dirtyFlags |= isEditableCanModifiedGet ? 0x80000000L : 0x40000000L;
            } else {
                mboundView0Visibility = 0;
            }
            if ((dirtyFlags & 0x2900L) != 0) {
                ObservableField<Boolean> isEditableIsModifyBtnClickable = null;
                if (isEditable != null) {
                    // read isEditable.isModifyBtnClickable
                    isEditableIsModifyBtnClickable = isEditable.isModifyBtnClickable;
                }
                updateRegistration(8, isEditableIsModifyBtnClickable);
                // The same value both enables btnModify and picks its background, pb_color1 when
                // true and pb_color47 when false.
                isEditableIsModifyBtnClickableGet = DynamicUtil.safeUnbox((isEditableIsModifyBtnClickable != null) ? isEditableIsModifyBtnClickable.get() : null);
                if ((dirtyFlags & 0x2900L) != 0) {
                    dirtyFlags |= isEditableIsModifyBtnClickableGet ? 0x8000000L : 0x4000000L;
                }
                btnModifyBackgroundColor = isEditableIsModifyBtnClickableGet ? getColorFromResource(btnModify, com.wuxibxg.mhdxh.R.color.pb_color1)
                        : getColorFromResource(btnModify, com.wuxibxg.mhdxh.R.color.pb_color47);
            } else {
                btnModifyBackgroundColor = 0;
                isEditableIsModifyBtnClickableGet = false;
            }
        } else {
            // No Editeable-related bit is set; these defaults are never applied because each apply
            // step below tests its own mask.
            btnModifyBackgroundColor = 0;
            isEditableIsModifyBtnClickableGet = false;
            btnModifyVisibility = 0;
            btnSaveVisibility = 0;
            btnSaveBackgroundColor = 0;
            isEditableIsEditableGet = false;
            etAddressTextColor = 0;
            etCellphoneNumberTextColor = 0;
            etEmailTextColor = 0;
            etPostCodeTextColor = 0;
            etTelTextColor = 0;
            mboundView0Visibility = 0;
        }

        // Applies the modify-button state only when bit 0x100, 0x800 or 0x2000 is set.
        if ((dirtyFlags & 0x2900L) != 0) {
            ViewBindingAdapter.setBackground(this.btnModify, Converters.convertColorToDrawable(btnModifyBackgroundColor));
            this.btnModify.setEnabled(isEditableIsModifyBtnClickableGet);
        }
        // Only the full-rebind bit reaches here, and only invalidateAll sets it, so the click
        // listeners and text watchers are installed on the first pass instead of on every change.
        if ((dirtyFlags & 0x2000L) != 0) {
            this.btnModify.setOnClickListener(mCallback6);
            this.btnSave.setOnClickListener(mCallback7);
            // Null before, on and after callbacks leave just the inverse listener, which fires
            // when the text changes and copies it into the bean.
            TextViewBindingAdapter.BeforeTextChanged beforeTextChanged = null;
            TextViewBindingAdapter.OnTextChanged onTextChanged = null;
            TextViewBindingAdapter.AfterTextChanged afterTextChanged = null;
            TextViewBindingAdapter.setTextWatcher(this.etAddress, beforeTextChanged, onTextChanged, afterTextChanged, etAddressandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etCellphoneNumber, beforeTextChanged, onTextChanged, afterTextChanged, etCellphoneNumberandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etEmail, beforeTextChanged, onTextChanged, afterTextChanged, etEmailandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etPostCode, beforeTextChanged, onTextChanged, afterTextChanged, etPostCodeandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etTel, beforeTextChanged, onTextChanged, afterTextChanged, etTelandroidTextAttrChanged);
            // ivBack gets the callback with source id 1, which leads to presenter.onBackPressed.
            this.ivBack.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x2804L) != 0) {
            this.btnModify.setVisibility(btnModifyVisibility);
            this.btnSave.setVisibility(btnSaveVisibility);
        }
        // The same isEditable value enables and colours all five editable fields; etCustomerId is
        // not touched here.
        if ((dirtyFlags & 0x2801L) != 0) {
            ViewBindingAdapter.setBackground(this.btnSave, Converters.convertColorToDrawable(btnSaveBackgroundColor));
            this.etAddress.setEnabled(isEditableIsEditableGet);
            this.etAddress.setTextColor(etAddressTextColor);
            this.etCellphoneNumber.setEnabled(isEditableIsEditableGet);
            this.etCellphoneNumber.setTextColor(etCellphoneNumberTextColor);
            this.etEmail.setEnabled(isEditableIsEditableGet);
            this.etEmail.setTextColor(etEmailTextColor);
            this.etPostCode.setEnabled(isEditableIsEditableGet);
            this.etPostCode.setTextColor(etPostCodeTextColor);
            this.etTel.setEnabled(isEditableIsEditableGet);
            this.etTel.setTextColor(etTelTextColor);
        }
        // Text is set field by field under each field's own mask, so one changed observable
        // rewrites only its own EditText.
        if ((dirtyFlags & 0x2440L) != 0) {
            TextViewBindingAdapter.setText(this.etAddress, userinfoAddressGet);
        }
        if ((dirtyFlags & 0x2410L) != 0) {
            TextViewBindingAdapter.setText(this.etCellphoneNumber, userinfoCellNumberGet);
        }
        if ((dirtyFlags & 0x2408L) != 0) {
            TextViewBindingAdapter.setText(this.etCustomerId, userinfoCustomerIdHidden);
        }
        if ((dirtyFlags & 0x2480L) != 0) {
            TextViewBindingAdapter.setText(this.etEmail, userinfoEmailGet);
        }
        if ((dirtyFlags & 0x2600L) != 0) {
            TextViewBindingAdapter.setText(this.etPostCode, userinfoPostCodeGet);
        }
        if ((dirtyFlags & 0x2402L) != 0) {
            TextViewBindingAdapter.setText(this.etTel, userinfoTelGet);
        }
        // Shows or hides the slot-8 container according to canModified.
        if ((dirtyFlags & 0x2820L) != 0) {
            this.mboundView0.setVisibility(mboundView0Visibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // presenter
        com.galrero.pbmobile.trade.personalinfo.presenter.Presenter presenter = mPresenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;



        // sourceId is the number given to each OnClickListener in the constructor. Each case
        // checks the presenter for null first, so clicks before a presenter is set do nothing; an
        // unknown id matches no case and does nothing.
        switch(sourceId) {
            case 2: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onModifyBtnClicked();
                }
                break;
            }
            case 3: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    // Only the save path hands the clicked view on to the presenter.
                    presenter.onSaveClicked(callbackArg_0);
                }
                break;
            }
            case 1: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onBackPressed();
                }
                break;
            }
        }
    }
    /**
     * Uses the default DataBindingComponent; the four-argument overload does the inflation.
     */
    @NonNull
    public static PbPersonalInfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbPersonalInfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding, attaching it to root only
        // when attachToRoot is true.
        return (PbPersonalInfoBinding)android.databinding.DataBindingUtil.inflate(inflater, com.wuxibxg.mhdxh.R.layout.pb_personal_info, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates without a parent, so no container's layout params are applied.
     */
    @NonNull
    public static PbPersonalInfoBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbPersonalInfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Goes through bind, so the root tag check applies here too.
        return bind(inflater.inflate(com.wuxibxg.mhdxh.R.layout.pb_personal_info, null, false), bindingComponent);
    }
    @NonNull
    public static PbPersonalInfoBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Wraps a view that has already been inflated.
     */
    @NonNull
    public static PbPersonalInfoBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag layout/pb_personal_info_0; any other view, including one
        // with no tag, fails with a RuntimeException that names the tag found.
        if (!"layout/pb_personal_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // The constructor maps the views, clears their tags and schedules the first full pass
        // itself.
        return new PbPersonalInfoBinding(bindingComponent, view);
    }
}

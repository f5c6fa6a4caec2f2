/*
 * Binds the eligibility screen's layout to a PbMyRiskTestPresenter. The constructor looks up the
 * views once, and setPresenter stores the presenter and subscribes to its property changes. Each
 * change sets a bit in dirtyFlags; executeBindings later takes and clears those bits under the
 * lock and rewrites only the views whose bits are set. It reads hint, image, result, deadline and
 * button text from the presenter, and routes taps on the button and the back area to its
 * onBtnClick. The static inflate and bind methods create instances, and bind rejects a view whose
 * root tag names another layout.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.eligibility.PbMyRiskTestPresenter;

public class PbActivityMyEligibilityBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(R.id.iv_status, 7);
        viewIds.put(R.id.rl_title, 8);
        viewIds.put(R.id.rl_circle, 9);
    }

    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final ImageView ivImage;
    @NonNull
    private final TextView tvResult;
    @NonNull
    private final TextView tvDeadline;
    @Nullable
    private PbMyRiskTestPresenter presenter;
    /**
     * Created on the first binding pass that has a presenter and reused after that; setValue swaps
     * the presenter it forwards to.
     */
    private OnClickListenerImpl clickListener;
    /**
     * Bitmask of pending view updates: 0x1 presenter replaced or fully changed, 0x2 hint, 0x4
     * image, 0x8 result, 0x10 deadline, 0x20 button text, 0x40 full refresh. It starts at -1 so
     * bindings count as pending until invalidateAll in the constructor narrows it.
     */
    private long dirtyFlags = -1L;
    @NonNull
    public final ImageView ivStatus;
    @NonNull
    public final Button pbBtnBtnMyEligibilityTest;
    @NonNull
    public final RelativeLayout pbIbBackMyEligibilityTest;
    @NonNull
    public final TextView pbTvHintBtnMyEligibilityTest;
    @NonNull
    public final RelativeLayout rlCircle;
    @NonNull
    public final RelativeLayout rlTitle;

    public PbActivityMyEligibilityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observable slots this binding tracks; slot 0 is the presenter
        // registered in setPresenter.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, includedLayouts, viewIds);
        this.ivStatus = (ImageView) bindings[7];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Each view with a binding expression has its tag cleared once mapBindings has placed it
        // in the array; the views found through viewIds keep their tags.
        this.rootLayout.setTag(null);
        this.ivImage = (ImageView) bindings[3];
        this.ivImage.setTag(null);
        this.tvResult = (TextView) bindings[4];
        this.tvResult.setTag(null);
        this.tvDeadline = (TextView) bindings[5];
        this.tvDeadline.setTag(null);
        this.pbBtnBtnMyEligibilityTest = (Button) bindings[6];
        this.pbBtnBtnMyEligibilityTest.setTag(null);
        this.pbIbBackMyEligibilityTest = (RelativeLayout) bindings[1];
        this.pbIbBackMyEligibilityTest.setTag(null);
        this.pbTvHintBtnMyEligibilityTest = (TextView) bindings[2];
        this.pbTvHintBtnMyEligibilityTest.setTag(null);
        this.rlCircle = (RelativeLayout) bindings[9];
        this.rlTitle = (RelativeLayout) bindings[8];
        setRootTag(root);
        // Schedules the first binding pass, so the views show the presenter's values, or nulls,
        // without any setter being called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs into the mask: 0x40 is in every mask executeBindings
                // tests, so the next pass refreshes every view.
                dirtyFlags = 0x40L;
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
        // Variable id 8 is the presenter; any other id returns false, so a caller setting
        // variables generically learns this layout has no such variable.
        if (8 == variableId) {
            setPresenter((PbMyRiskTestPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable PbMyRiskTestPresenter presenter) {
        // Subscribes slot 0 to the new presenter's property changes, replacing any earlier
        // subscription, so later notifications arrive in onFieldChange.
        updateRegistration(0, presenter);
        this.presenter = presenter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        // Only schedules a rebind; the views change when executeBindings runs.
        super.requestRebind();
    }
    @Nullable
    public PbMyRiskTestPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onPresenterChanged((PbMyRiskTestPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onPresenterChanged(PbMyRiskTestPresenter presenter, int fieldId) {
        // Field id 0 means the whole presenter changed. Bit 0x1 is in every per-view mask, so for
        // example 0x1 & 0x45 and 0x1 & 0x43 are both non-zero and every view is refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 11) {
            // testHint
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 6) {
            // img_src
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 12) {
            // testResult
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 10) {
            // testDeadline
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 9) {
            // testBtn
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        // Property ids this layout doesn't use return false, so no rebind follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the same lock the setters use means a change
            // arriving during this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String presenterTestBtn = null;
        String presenterTestResult = null;
        Drawable presenterImg_src = null;
        String presenterTestHint = null;
        OnClickListenerImpl presenterOnBtnClickPbBtnViewClick = null;
        String presenterTestDeadline = null;
        com.galrero.pbmobile.trade.eligibility.PbMyRiskTestPresenter presenter = this.presenter;

        // 0x7f covers all seven bits, and each inner mask is one view's own bit plus 0x1 and 0x40.
        // For example, a testResult notification sets 0x8, so only 0x49 matches and only tvResult
        // is read and written.
        if ((dirtyFlags & 0x7fL) != 0) {


                if ((dirtyFlags & 0x45L) != 0) {

                        // With a null presenter every value stays null, so the texts and the
                        // background are cleared and the click listeners are removed below.
                        if (presenter != null) {
                            // read presenter.img_src
                            presenterImg_src = presenter.getImg_src();
                        }
                }
                if ((dirtyFlags & 0x43L) != 0) {

                        if (presenter != null) {
                            // read presenter.testHint
                            presenterTestHint = presenter.getTestHint();
                        }
                }
                if ((dirtyFlags & 0x61L) != 0) {

                        if (presenter != null) {
                            // read presenter.testBtn
                            presenterTestBtn = presenter.getTestBtn();
                        }
                }
                if ((dirtyFlags & 0x49L) != 0) {

                        if (presenter != null) {
                            // read presenter.testResult
                            presenterTestResult = presenter.getTestResult();
                        }
                }
                if ((dirtyFlags & 0x41L) != 0) {

                    if (presenter != null) {
                        // read presenter::onBtnClick
                        presenterOnBtnClickPbBtnViewClick = (clickListener == null) ? (clickListener = new OnClickListenerImpl()) : clickListener;
                        // setValue returns null only for a null presenter, which this branch
                        // excludes, so this yields the shared listener pointing at the current
                        // presenter.
                        presenterOnBtnClickPbBtnViewClick = presenterOnBtnClickPbBtnViewClick.setValue(presenter);
                    }
                }
                if ((dirtyFlags & 0x51L) != 0) {

                        if (presenter != null) {
                            // read presenter.testDeadline
                            presenterTestDeadline = presenter.getTestDeadline();
                        }
                }
        }
        if ((dirtyFlags & 0x45L) != 0) {

            ViewBindingAdapter.setBackground(this.ivImage, presenterImg_src);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.tvResult, presenterTestResult);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.tvDeadline, presenterTestDeadline);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.pbBtnBtnMyEligibilityTest, presenterTestBtn);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            this.pbBtnBtnMyEligibilityTest.setOnClickListener(presenterOnBtnClickPbBtnViewClick);
            // The button and the back area share one listener, so both reach presenter.onBtnClick
            // with the clicked view as the argument.
            this.pbIbBackMyEligibilityTest.setOnClickListener(presenterOnBtnClickPbBtnViewClick);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            TextViewBindingAdapter.setText(this.pbTvHintBtnMyEligibilityTest, presenterTestHint);
        }
    }

    /**
     * Inflates through DataBindingUtil, which creates the binding for the layout, and casts the
     * result to this class.
     */
    public static PbActivityMyEligibilityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PbActivityMyEligibilityBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.wuxibxg.mhdxh.R.layout.pb_activity_my_eligibility, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PbActivityMyEligibilityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot)  {
        return PbActivityMyEligibilityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PbActivityMyEligibilityBinding inflate(@NonNull LayoutInflater inflater, DataBindingComponent bindingComponent)  {
        // Inflates without a parent and binds the resulting root, which must carry this layout's
        // tag.
        return PbActivityMyEligibilityBinding.bind(inflater.inflate(com.wuxibxg.mhdxh.R.layout.pb_activity_my_eligibility, null, false), bindingComponent);
    }

        @NonNull
    public static PbActivityMyEligibilityBinding inflate(@NonNull LayoutInflater inflater)  {
        return PbActivityMyEligibilityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    public static PbActivityMyEligibilityBinding bind(@NonNull View view, DataBindingComponent bindingComponent) {
        // A root from any other layout carries a different tag, so binding it would map the wrong
        // views; this fails at once and puts the actual tag in the message.
        if (!"layout/pb_activity_my_eligibility_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbActivityMyEligibilityBinding(bindingComponent, view);
    }
        @NonNull
    public static PbActivityMyEligibilityBinding bind(@NonNull View view)  {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private PbMyRiskTestPresenter value;
        public OnClickListenerImpl setValue(PbMyRiskTestPresenter value) {
            this.value = value;
            // Returning null for a null presenter lets the caller clear the view's listener
            // instead of installing one whose onClick would dereference null.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards to whichever presenter was last given to setValue, looked up when the tap
            // arrives.
            this.value.onBtnClick(arg0);
        }
    }
}

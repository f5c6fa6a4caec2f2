/*
 * Risk prompt dialog whose agree-checkbox state, content and title live in observable fields read
 * by its bound layout. setupBinding passes this object as both the presenter and the content
 * variable. The constructor starts isAgreeChecked at false rather than null.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.databinding.ObservableField;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding;

public class RiskPromptDialog extends BaseEligibilityDialog<PbEligibilityRiskPromptDialogBinding> {
    public ObservableField<Boolean> isAgreeChecked = new ObservableField<>();
    public ObservableField<CharSequence> dialogContent = new ObservableField<>();
    public ObservableField<String> dialogTitle = new ObservableField<>();

    public RiskPromptDialog(Activity activity) {
        super(activity);
        isAgreeChecked.set(false);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pb_eligibility_risk_prompt_dialog;
    }

    @Override
    public void setupBinding(PbEligibilityRiskPromptDialogBinding binding) {
        binding.setPresenter(this);
        binding.setContent(this);
    }
}

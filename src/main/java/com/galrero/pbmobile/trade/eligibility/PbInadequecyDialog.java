/*
 * Dialog whose title and content are held in observable fields that the bound layout reads.
 * setupBinding passes this object as the layout's dialog handler, so setting dialogTitle or
 * dialogContent changes the shown text.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.databinding.ObservableField;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityInadequecyInformDialogBinding;

public class PbInadequecyDialog extends BaseEligibilityDialog<PbEligibilityInadequecyInformDialogBinding> {

    public ObservableField<String> dialogTitle = new ObservableField<>();
    public ObservableField<CharSequence> dialogContent = new ObservableField<>();

    public PbInadequecyDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setupBinding(PbEligibilityInadequecyInformDialogBinding binding) {
        binding.setDialogHandler(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pb_eligibility_inadequecy_inform_dialog;
    }
}

/*
 * A prompt dialog whose text comes from an observable DialogContent that setupBinding creates and
 * binds together with itself as presenter. setContent only works after that binding step, and it
 * returns the dialog so calls can be chained.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;

import com.galrero.pbmobile.databinding.PbEligibilityNormalPromptDialogBinding;

public class NormalPromptDialog extends BaseEligibilityDialog<PbEligibilityNormalPromptDialogBinding> {

    private DialogContent dialogContent;
    public NormalPromptDialog(Activity context) {
        super(context);

    }

    @Override
    public void setupBinding(PbEligibilityNormalPromptDialogBinding binder) {
        dialogContent = new DialogContent();
        binder.setDialogContent(dialogContent);

        binder.setPresenter(this);
    }

    /**
     * The text is written into the bound field rather than set on a view, so the layout picks it
     * up through data binding.
     */
    public NormalPromptDialog setContent(String content){
        dialogContent.content.set(content);
        return this;
    }
}

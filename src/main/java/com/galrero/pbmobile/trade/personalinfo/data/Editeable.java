package com.galrero.pbmobile.trade.personalinfo.data;

import android.databinding.ObservableField;

/**
 * Edit state of the personal info screen, bound to its layout: whether the fields can be edited,
 * whether the modify button can be pressed, whether the screen is in editing mode and whether the
 * account may modify its info at all.
 */
public class Editeable {
    /**
     * All four start false, so nothing can be edited or pressed until the screen sets them.
     */
    public final ObservableField<Boolean> isEditable = new ObservableField<>(false);
    public final ObservableField<Boolean> isModifyBtnClickable = new ObservableField<>(false);
    public final ObservableField<Boolean> isInEditingMode = new ObservableField<>(false);
    public final ObservableField<Boolean> canModified = new ObservableField<>(false);
}

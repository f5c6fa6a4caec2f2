package com.galrero.pbmobile.trade.personalinfo.data;

import android.databinding.ObservableField;

/**
 * Name and id card number the user types in to confirm who they are before modifying the info.
 */
public class VerifyBean {
    /**
     * Both hold null until a value is set.
     */
    public final ObservableField<String> idCardName = new ObservableField<>();
    public final ObservableField<String> idCardNum = new ObservableField<>();
}

package com.galrero.pbmobile.trade.personalinfo.data;

import android.databinding.ObservableField;

/**
 * The account holder's info shown on the personal info screen. The fields the user can edit are
 * observable (the layout binds them both ways); the id card data only goes back to the server.
 */
public class PersonalInfoBean {
    public final ObservableField<String> customerId = new ObservableField<>();
    public final ObservableField<String> address = new ObservableField<>();
    public final ObservableField<String> postCode = new ObservableField<>();
    public final ObservableField<String> tel = new ObservableField<>();
    public final ObservableField<String> cellNumber = new ObservableField<>();
    public final ObservableField<String> email = new ObservableField<>();
    /**
     * Plain strings: changing them does not notify the layout, unlike the observable fields above.
     */
    public String idCardName;
    public String idCardType;
    public String idCardNumber;
}

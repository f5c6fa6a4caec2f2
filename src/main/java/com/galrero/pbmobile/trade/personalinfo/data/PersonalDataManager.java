package com.galrero.pbmobile.trade.personalinfo.data;

import net.minidev.json.JSONObject;

/**
 * Holds the personal info screen's data: the account holder's info read from the 6032 answer and
 * the screen's edit state.
 */
public class PersonalDataManager {

    public final Editeable editeable = new Editeable();
    public final PersonalInfoBean personalData = new PersonalInfoBean();

    /**
     * Whether the account may modify its info.
     */
    public void setEditable(boolean editable) {
        // Only the permission is set; the other edit states are left as they are.
        editeable.canModified.set(editable);
    }

    /**
     * Fills the info from one record of the 6032 answer: 51 customer id (fund account), 74 name,
     * 929 address, 930 post code, 414 telephone, 281 mobile, 920 e-mail, 407 id card type, 310 id
     * card number.
     */
    public void setPersonalData(JSONObject record) {
        // A key missing from the record gives null from getAsString, which is stored as it is.
        personalData.customerId.set(record.getAsString("51"));
        // Name, id card type and id card number are plain fields, so setting them notifies no
        // bound view.
        personalData.idCardName = record.getAsString("74");
        personalData.address.set(record.getAsString("929"));
        personalData.postCode.set(record.getAsString("930"));
        personalData.tel.set(record.getAsString("414"));
        personalData.cellNumber.set(record.getAsString("281"));
        personalData.email.set(record.getAsString("920"));
        personalData.idCardType = record.getAsString("407");
        personalData.idCardNumber = record.getAsString("310");
    }
}

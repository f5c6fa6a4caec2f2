package com.galrero.pbmobile;

/**
 * Ids of the bindable properties and binding variables of the app's data binding layouts, in the
 * order the binding compiler numbers them (alphabetical, _all first). The bindings pass these ids
 * to setVariable and notifyPropertyChanged.
 */
public class BR {
    /**
     * The generated bindings compare against these ids, so the values must stay as assigned.
     */
    public static final int _all = 0;
    public static final int content = 2;
    public static final int dialogContent = 3;
    public static final int dialogHandler = 4;
    public static final int idcardinfo = 5;
    public static final int img_src = 6;
    public static final int isEditable = 7;
    public static final int presenter = 8;
    public static final int testBtn = 9;
    public static final int testDeadline = 10;
    public static final int testHint = 11;
    public static final int testResult = 12;
    public static final int userinfo = 13;
}

package com.galrero.pbmobile.customui;

/**
 * One button of PbQuickTradeMenuWindow: its text, id (a BTN_MENU constant), background,
 * text colour and text size in dip.
 */
public class PbQuickTradeMenuItem
{
    public String menuText;
    public int menuId;
    public int menuBGId;
    public int menuTextColor;
    /**
     * This is a plain holder with no defaults: unset ints are 0 and unset text is null.
     */
    public int menuTextSize;
}

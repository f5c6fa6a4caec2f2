package com.galrero.pbmobile.customui;

/**
 * One entry of the detail screen's "more" menu (PbDetailBottomMenuWindow): text, id reported on
 * click, background, left icon, text colour, text size in dip, and whether it can be pressed.
 */
public class PbDetailBottomMenuItem
{
    public String menuText;
    public int menuId;
    /**
     * An id of 0 means no background or icon; a menuTextSize of 0 or less keeps the default size.
     */
    public int menuBGId;
    public int menuLeftIconId;
    public int menuTextColor;
    public int menuTextSize;
    public boolean isEnable = true;
}

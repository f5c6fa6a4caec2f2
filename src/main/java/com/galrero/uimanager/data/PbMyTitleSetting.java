/*
 * Holds one title setting's display and sort fields, with a readable toString and a field-by-field
 * equality check.
 */
package com.galrero.uimanager.data;

public class PbMyTitleSetting
{
    public String name = "";
    public String id = "";
    public String subID = "";
    public Boolean isFixed = false;
    public Boolean isChecked = false;
    public String sortType = "";
    public String market = "";

    @Override
    public String toString() {
        return "PbMyTitleSetting [name=" + name + ", id=" + id + ", subID="
                + subID + ", isFixed=" + isFixed + ", isChecked=" + isChecked
                + ", sortType=" + sortType + ", market=" + market + "]";
    }

    //判断和传入的标题设置是否相等
    public boolean isEQuqla(PbMyTitleSetting aset)
    {
        // Compares name, id, subID, the two flags and sortType; market is not compared. A null
        // subID on either object is replaced with "" in place, so the check changes both objects.
        // name and id must be non-null on this object.
        boolean bR = true;
        if (!name.equals(aset.name) || !id.equals(aset.id)) //基本名字和fieldid是否相等
        {
            return false;
        }

        if (subID == null)
        {
            subID = "";
        }
        if (aset.subID == null)
        {
            aset.subID = "";
        }
        if (!subID.equals(aset.subID))  //子id fieldid
        {
            return false;
        }

        if ((isFixed != aset.isFixed) || (isChecked != aset.isChecked)) //是否固定 是否选中
        {
            return false;
        }

        if (!sortType.equals(aset.sortType))//排序类型
        {
            return false;
        }

        return bR;
    }
}

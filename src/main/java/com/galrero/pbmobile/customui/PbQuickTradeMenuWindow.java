/*
 * A popup menu that builds one button per PbQuickTradeMenuItem in menuLayout, each with equal
 * weight. menuItems and menuButtons are parallel lists: the button at index i belongs to the item
 * at index i. onClick, setButtonVisible, setButtonEnable and setItemGone all rely on that pairing
 * to turn a menuId into a button, or a button back into a menuId. A click is reported through
 * MenuClickCallback.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQuickTradeMenuWindow extends PopupWindow implements View.OnClickListener
{
    public static final int BTN_MENU_SELFSTOCK = 100;
    public static final int BTN_MENU_QUICKBUY = 101;
    public static final int BTN_MENU_QUICKSELL = 102;
    public static final int BTN_MENU_YUJING = 103;
    public static final int BTN_MENU_TIAOJIANDAN = 104;
    public static final int BTN_MENU_XUNJIA = 105;

    /**
     * Receives the menuId of the clicked item, or -1 when the clicked view is not one of the menu
     * buttons.
     */
    public interface MenuClickCallback
    {
        void onMenuItemClick(int menuID);
    }

    private ArrayList<PbQuickTradeMenuItem> menuItems;
    private ArrayList<Button> menuButtons;
    private Context context = null;

    private MenuClickCallback menuClickCallback = null;

    private View contentView;
    private LinearLayout menuLayout;

    /**
     * The caller's items are copied into a new list, so later changes to that list cannot break
     * the index pairing with menuButtons.
     */
    public PbQuickTradeMenuWindow(Context context, ArrayList<PbQuickTradeMenuItem> items)
    {
        super(context);
        this.context = context;
        this.menuItems = new ArrayList<PbQuickTradeMenuItem>();
        this.menuItems.addAll(items);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_quick_trade_menu, null);
        setContentView(contentView);

        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // A transparent drawable gives the popup a background without drawing anything behind the
        // content.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        menuLayout = (LinearLayout) contentView.findViewById(R.id.llayout_trade_menu);

        initMenus();
    }

    public void setMenuClickCallback(MenuClickCallback menuClickCallback)
    {
        this.menuClickCallback = menuClickCallback;
    }

    /**
     * menuID here is a position in menuButtons, not an item's menuId. For example, with three
     * buttons, values 0 to 2 work and 3 is ignored.
     */
    public void setMenuItemText(int menuID, String title)
    {
        if (null == menuButtons)
        {
            return;
        }

        if (menuID < 0 || menuID >= menuButtons.size())
        {
            return;
        }

        Button factorBtn = menuButtons.get(menuID);
        factorBtn.setText(title);
    }

    /**
     * A single LayoutParams object is configured and passed for every button. Width 0 with weight
     * 1 splits the row evenly: three visible buttons each get a third.
     */
    protected void initMenus()
    {
        LinearLayout.LayoutParams lp_wrap_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int size = menuItems.size();
        menuButtons = new ArrayList<Button>(size);
        for (int i = 0; i < size; i++)
        {
            PbQuickTradeMenuItem menuItem = menuItems.get(i);
            // 按钮控件
            Button btnMenu = new Button(context);
            lp_wrap_p.width = 0;
            lp_wrap_p.weight = 1.0f;
            lp_wrap_p.leftMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_left_right));
            lp_wrap_p.rightMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_left_right));
            lp_wrap_p.topMargin= PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_top_bottom));
            lp_wrap_p.bottomMargin= PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_top_bottom));
            // 设置按钮文本显示样式
            btnMenu.setSingleLine(true);
            btnMenu.setGravity(Gravity.CENTER);
            // A null item still gets a plain button, so button and item indices stay aligned.
            if (menuItem != null)
            {
                btnMenu.setText(menuItem.menuText);
                btnMenu.setTextColor(menuItem.menuTextColor);
                btnMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, menuItem.menuTextSize);
                btnMenu.setBackgroundResource(menuItem.menuBGId);
            }

            // 保存按钮
            menuButtons.add(btnMenu);
            
            // 添加按钮
            menuLayout.addView(btnMenu, lp_wrap_p);
        }

        // Runs after all buttons are added, so every one of them gets this window as its listener.
        bindClickListeners();
    }

    /**
     * Only the first item whose menuId matches is changed. GONE frees the button's space, so the
     * remaining weighted buttons widen. An unknown id changes nothing.
     */
    public void setButtonVisible(int menuId, boolean visible)
    {
        int size = menuItems.size();
        int item;
        Button button;
        for (int j = 0; j < size; j++) {
            item = menuItems.get(j).menuId;
            button = menuButtons.get(j);
            if(item == menuId)
            {
                if(visible) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    /**
     * Like setButtonVisible: it stops at the first matching menuId and ignores unknown ids.
     */
    public void setButtonEnable(int menuId, boolean enable)
    {
        int size = menuItems.size();
        int item;
        Button button;
        for (int j = 0; j < size; j++) {
            item = menuItems.get(j).menuId;
            button = menuButtons.get(j);

            if (item == menuId) {
                if(enable) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
                return;
            }
        }
    }

    /**
     * Every child of menuLayout gets the listener. A child that is not in menuButtons reports -1
     * in onClick.
     */
    private void bindClickListeners()
    {
        int size = menuLayout.getChildCount();
        View childView;
        for(int i = 0 ; i < size ; i ++)
        {
            childView = menuLayout.getChildAt(i);
            if(childView != null)
            {
                childView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int menuID = -1;

        // The loop is bounded by both list sizes and does not stop early; since the buttons are
        // distinct objects, at most one index matches.
        for (int i = 0; ((i < menuButtons.size()) && (i < menuItems.size())); i++)
        {
            if (v == menuButtons.get(i))
            {
                menuID = menuItems.get(i).menuId;
            }
        }

        // The callback is invoked even when no match was found, with menuID still -1.
        if (menuClickCallback != null)
        {
            menuClickCallback.onMenuItemClick(menuID);
        }
    }

    /**
     * All buttons are reset to visible first, so each call replaces the previous hidden set: an
     * empty list shows everything. Duplicate ids in itemGone just hide the same button again.
     */
    public void setItemGone(ArrayList<Integer> itemGone)
    {
        for (int k = 0;k < menuButtons.size(); k++)
        {
            menuButtons.get(k).setVisibility(View.VISIBLE);
        }
        
        for (int i = 0; i < menuItems.size(); i++)
        {
            PbQuickTradeMenuItem itemID = menuItems.get(i);
            for (int j = 0; j < itemGone.size(); j++)
            {
                int itemIDG = itemGone.get(j);
                if (itemID.menuId == itemIDG)
                {
                    menuButtons.get(i).setVisibility(View.GONE);
                }
            }

        }
    }



}

/*
 * Tints the hosting activity's status bar through a PbSystemBarTintManager and picks price-trend
 * colors for quote screens. On API 19 and later, building the tint manager first sets
 * FLAG_TRANSLUCENT_STATUS on the window. ensureTintManager builds the manager once and reuses it,
 * while setStatusBarTintColor builds a new one on each call. The color helpers compare a stock's
 * last price with its base price and return a rising, falling or neutral color, either as a color
 * resource id for the status bar or as an int color for other views.
 */
package com.galrero.pbmobile.systembartint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;

public class PbSystemBarEngine {
	// 沉浸状态栏，操作类对象
	private PbSystemBarTintManager tintManager;
	// 设置状态栏的高度
	private int statusBarHeight;
	private Context context;
	private Activity activity;

	/**
	 * Throws ClassCastException unless context is an Activity, whose window is the one tinted.
	 */
	public PbSystemBarEngine(Context context) {
		this.context = context;
		this.activity = (Activity) context;
	}


	public void setDetailStatusBarTint(PbStockRecord stockRecord, int count) {
		ensureTintManager();
		applyStockTint(stockRecord, count);
	}

	/**
	 * getColorByFieldBcgTinner yields an R.color id, the same kind of value the other
	 * setStatusBarTintResource calls here pass.
	 */
	private void applyStockTint(PbStockRecord stockRecord, int count) {
		tintManager.setStatusBarTintResource(
				getColorByFieldBcgTinner(stockRecord, count)
		);
	}

	public void setBlueStatusBarTint() {
		ensureTintManager();
		applyBlueTint();
	}

	private void applyBlueTint() {
		tintManager.setStatusBarTintResource(R.color.pb_color1);
	}

	/**
	 * 设置系统状态栏为透明或者其他颜色
	 * 
	 * @param translucent
	 *            设置是否为透明
	 * @param topStatusBar
	 *            设置一个用于监听系统栏的图片
	 * @param visAble
	 *            topStatusBar是否显示
	 */
	public void setStatusBarTranslucentOrNot(boolean translucent,
			ImageView topStatusBar, boolean visAble) {
		// The tint is applied before the null check, so it happens even without a placeholder
		// image.
		if (translucent) {
			applyTranslucentTint();
		} else {
			setBlueStatusBarTint();
		}

		if (topStatusBar == null) {
			return;
		}

		if (visAble) {
			topStatusBar.setVisibility(View.VISIBLE);
			// The height is loaded once and cached. The cast requires the image to sit in a
			// LinearLayout.
			if (statusBarHeight <= 0) {
				loadStatusBarHeight();
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topStatusBar
					.getLayoutParams();
			layoutParams.height = statusBarHeight;
		} else {
			topStatusBar.setVisibility(View.GONE);
		}
	}

	// 设置顶边栏背景颜色
	public void setStatusBarTintColor(int bgColor) {
		// -1 returns with no change. Any other value replaces the current tint manager, and a
		// failure while applying it is printed and ignored.
		if (bgColor == -1) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			setWindowTranslucentFlag(true);
		}
		tintManager = new PbSystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		try {
			tintManager.setStatusBarTintResource(bgColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyTranslucentTint() {
		ensureTintManager();
		applyTransparentTint();
	}

	private void applyTransparentTint() {
		tintManager.setStatusBarTintResource(R.color.pb_transparent);
	}

	private void loadStatusBarHeight() {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the framework dimension was not found, so the height stays 0 and is
        // looked up again on the next visible call.
        if (resourceId > 0)
        {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
	}

	private void ensureTintManager() {
		if (tintManager != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			setWindowTranslucentFlag(true);
		}
		tintManager = new PbSystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.pb_transparent);
	}

	public void setStatusBarVisible(boolean vis) {
		// Hiding uses tintManager directly, so an earlier tint call must have created it, or this
		// throws NullPointerException.
		if (!vis) {
			tintManager.setStatusBarTintResource(R.color.pb_transparent);
		} else {
			setBlueStatusBarTint();
		}
	}

	@SuppressLint("InlinedApi")
	private void setWindowTranslucentFlag(boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Only the translucent-status bit changes, and other flags are kept. setAttributes applies
		// the edited params. This class only ever passes true.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 获得颜色值
	 */
	public static int getColorByFieldBcgTinner(PbStockRecord stockRecord,
                                               int count) {
		int rgb = R.color.pb_color2_grey;
		// Only count 5 picks a trend color, and every other count returns the grey resource. A
		// last price of 0 falls back to the base price, so the difference is 0 and the result is
		// neutral.
		switch (count) {
		case 5:

			int clearPrice = PbDataTools.getLastBasePrice(stockRecord);
			int newPrice = stockRecord.HQRecord.nLastPrice == 0 ? clearPrice : stockRecord.HQRecord.nLastPrice;
			// Passing the difference against 0 makes this a sign test: a last price of 10250
			// against a base of 10000 gives 250, which is red, and -250 gives blue.
			rgb = getColorBcgTinner((newPrice - clearPrice), 0);
			return rgb;
		case 3:

			return rgb;
		case 4:

			return rgb;
		default:
			return rgb;
		}
	}

	public static int getColorBcgTinner(int newPrice, int clearPrice) {
		int rgb = R.color.pb_color2_grey;

		// Callers in this class pass 0 as clearPrice, so this branch never matches for them and
		// equal values fall through to grey.
		if (newPrice == 0 && clearPrice != 0) {
			return R.color.pb_color2_grey;
		} else if (newPrice > clearPrice) {
			return R.color.pb_color2_red;
		} else if (newPrice < clearPrice) {
			return R.color.pb_color2_blue;
		} else {
			return rgb;
		}
	}

	/**
	 * Follows the same count and price rule, but returns packed ARGB ints from Color.rgb, not a
	 * resource id.
	 */
	public int getColorByFieldBcgMiddle(PbStockRecord stockRecord, int count) {
		int rgb = Color.rgb(182, 187, 194);
		switch (count) {
		case 5:
			int clearPrice = PbDataTools.getLastBasePrice(stockRecord);
			int newPrice = stockRecord.HQRecord.nLastPrice == 0?clearPrice:stockRecord.HQRecord.nLastPrice;
			rgb = getColorBcgMiddle((newPrice - clearPrice), 0);
			return rgb;
		case 3:

			return rgb;
		case 4:

			return rgb;
		default:
			return rgb;
		}
	}

	public int getColorBcgMiddle(int newPrice, int clearPrice) {
		int rgb = Color.rgb(182, 187, 194);
		if (newPrice == 0 && clearPrice != 0) {
			return Color.rgb(182, 187, 194);
		} else if (newPrice > clearPrice) {
			return Color.rgb(247, 95, 95);
		} else if (newPrice < clearPrice) {
			return Color.rgb(29, 191, 96);
		} else {
			return rgb;
		}
	}

	/**
	 * Follows the same rule, returning PbColorConstants values for equal, rising and falling
	 * prices.
	 */
	public int getColorByFieldBcgXiaLa(PbStockRecord stockRecord, int count) {
		int rgb = PbColorConstants.PB_COLOR7_EQUAL;
		switch (count) {
		case 5:

			int clearPrice = PbDataTools.getLastBasePrice(stockRecord);
			int newPrice = stockRecord.HQRecord.nLastPrice == 0 ? clearPrice : stockRecord.HQRecord.nLastPrice;
			rgb = getColorBcgXiala((newPrice - clearPrice), 0);
			return rgb;
		case 3:

			return rgb;
		case 4:

			return rgb;
		default:
			return rgb;
		}
	}

	public int getColorBcgXiala(int newPrice, int clearPrice) {
		int rgb = PbColorConstants.PB_COLOR7_EQUAL;

		if (newPrice == 0 && clearPrice != 0) {

			return PbColorConstants.PB_COLOR7_EQUAL;
		} else if (newPrice > clearPrice) {

			return PbColorConstants.PB_COLOR7_RED;
		} else if (newPrice < clearPrice) {

			return PbColorConstants.PB_COLOR7_GREEN;
		} else {
			return rgb;
		}
	}

	public int getColorByFieldBcgFontName(PbStockRecord stockRecord, int count) {
		int rgb = Color.rgb(255, 255, 255);
		switch (count) {
		case 5:
			int clearPrice = PbDataTools.getLastBasePrice(stockRecord);
			int newPrice = stockRecord.HQRecord.nLastPrice == 0 ? clearPrice : stockRecord.HQRecord.nLastPrice;
			rgb = getColorBcgFontName((newPrice - clearPrice), 0);
			return rgb;
		case 3:

			return rgb;
		case 4:

			return rgb;
		default:
			return rgb;
		}
	}

	public int getColorBcgFontName(int newPrice, int clearPrice) {
		int rgb = Color.rgb(255, 255, 255);

		if (newPrice == 0 && clearPrice != 0) {

			return Color.rgb(255, 255, 255);
		} else if (newPrice > clearPrice) {

			return Color.rgb(255, 189, 198);
		} else if (newPrice < clearPrice) {

			return Color.rgb(213, 255, 233);
		} else {
			return rgb;
		}
	}

	/**
	 * Follows the same rule with another set of Color.rgb values. Like the other helpers, it
	 * throws for count 5 when stockRecord or its HQRecord is null.
	 */
	public int getColorByFieldBcgBiaoDi(PbStockRecord stockRecord, int count) {
		int rgb = Color.rgb(128, 128, 134);
		switch (count) {
		case 5:

			int clearPrice = PbDataTools.getLastBasePrice(stockRecord);
			int newPrice = stockRecord.HQRecord.nLastPrice == 0?clearPrice:stockRecord.HQRecord.nLastPrice;
			rgb = getColorBcgBiaoDi((newPrice - clearPrice), 0);
			return rgb;
		case 3:

			return rgb;
		case 4:

			return rgb;
		default:
			return rgb;
		}
	}

	public int getColorBcgBiaoDi(int newPrice, int clearPrice) {
		int rgb = Color.rgb(128, 128, 134);

		if (newPrice == 0 && clearPrice != 0) {

			return Color.rgb(128, 128, 134);
		} else if (newPrice > clearPrice) {

			return Color.rgb(227, 77, 77);
		} else if (newPrice < clearPrice) {

			return Color.rgb(13, 153, 71);
		} else {
			return rgb;
		}
	}
}

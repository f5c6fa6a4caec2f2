/*
 * Runs the stock search screen. A popup letter or digit keyboard fills the search box, and each
 * text change starts an asynchronous lookup through PbSearchManager. The matches come back through
 * a listener, are posted to the UI thread and fill the fast-search list. Tapping a match adds it
 * to a history file and opens it through a UI command. With an empty box the screen shows tabs
 * instead: recent searches, plus quick-search fragments for the quote types that global data
 * reports as supported. The history list is kept ending in a placeholder row that acts as the
 * clear button, and loading, adding and saving all rely on that layout.
 */
package com.galrero.pbmobile.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockZMKeyBoard;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.pbmobile.hq.PbQQSelectAllFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * The activity handles clicks on the cancel and clear-text views itself, and it listens for tab
 * changes on the RadioGroup that initTabs builds.
 */
public class PbStockSearchActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Message codes for the shared handler. MSG_SHOW_LETTER_KEYBOARD is sent 500 ms after a touch
	 * or resume, so the custom keyboard opens once the system input method has been hidden.
	 */
	private static final int MSG_SHOW_INPUT = 10001;
	private static final int MSG_SHOW_LETTER_KEYBOARD = 54321;
	public static final int MAX_COUNT_SEARCH_RESULT = 100; // 搜索结果集的最大个数
	public static final String FILENAME_SEARCH_HISTORY = "pb_searchhistory.dat"; //搜索记录的文件名

	private EditText searchEditText;// 搜索栏
	/**
	 * Set to true when a quick-search fragment tab is shown and to false when the recent-search
	 * tab is picked. updateViewVisibility uses it to choose between the history list and the
	 * fragment container.
	 */
	private boolean fragmentShown = false;
	private ListView fastSearchListView;// 模糊搜索结果的ListView
	private TextView historyTextView;// 最近搜索标题的TextView
	private ListView historyListView;
	/**
	 * Backs historyAdapter. Its last element is the placeholder row for clearing history, so real
	 * entries are at indices 0 to size()-2.
	 */
	private ArrayList<PbStockSearchDataItem> historyList;
	// 模糊搜索ListView的适配器
	private PbStockSearchAdapter fastSearchAdapter;
	private PbStockSearchAdapter historyAdapter;
	private ArrayList<PbStockSearchDataItem> searchList;// 搜索列表
	/**
	 * Rows of fastSearchAdapter. It is cleared and refilled in place by searchKeyword and by the
	 * result listener, then the adapter is notified.
	 */
	private ArrayList<PbStockSearchDataItem> searchResultList;// 搜索结果列表
	private ImageView clearButton;// 清除搜索栏里文本的ImageView
	private Context context;
	/**
	 * Both popup keyboards are shown against this view, at the bottom centre of the window.
	 */
	private View anchorView;// 键盘弹出依赖的view

	private PbSearchManager searchManager;

	private FragmentManager fragmentManager;
	private PbQQSelectAllFragment qqSelectAllFragment;
	private PbQHSelectAllFragment qhSelectAllFragment;
	private PbQHQQSelectAllFragment qhqqSelectAllFragment;

	private RadioGroup tabGroup;// 标签按钮组
	private HorizontalScrollView tabScrollView;// 标签按钮组的容器
	private ArrayList<String> tabTitles;// 每个标签的标题
	private View fragmentContainer;

	private PbNewStockZMKeyBoard letterKeyBoard;
	private PbNewStockDigitKeyBoard digitKeyBoard;
	private View cancelView;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		// Steps run in a fixed order: data first, then views, then lists. initListViews hands
		// historyList to its adapter, and it calls updateViewVisibility, which reads views that
		// initViews has already found.
		setContentView(R.layout.pb_search_activity);

		PbSystemBarEngine systemBarTintManager = new PbSystemBarEngine(this);
		systemBarTintManager.setBlueStatusBarTint();

		// The soft input stays hidden at start, because the screen types through its own popup
		// keyboards.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		context = this;
		updatePageMonitor();// 初始化数据

		initViews();
		initListViews();// 初始化模糊搜索结果列表和最近搜索结果列表

	}

	/**
	 * Prepares the data side before any view exists. It starts building the search index in the
	 * background, creates an empty result list and reads the history file, so historyList is
	 * filled before the history adapter is created.
	 */
	private void updatePageMonitor() {
		mPagerId = 801003;
		searchList = new ArrayList<PbStockSearchDataItem>();
		try {
			searchManager = PbSearchManager.getInstance();
			searchManager.initSearchListAsync();// 初始化搜索列表
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		searchResultList = new ArrayList<PbStockSearchDataItem>();
		loadSearchHistory();
	}

	/**
	 * Builds the tab strip in code. Tab 0 is recent searches, and the quick-search tabs are added
	 * only when their quote support check passes. tabCount is a width divisor, and the
	 * futures-options tab counts as 1.4. Example with all four tabs on a 1080 px screen: the
	 * divisor is 4.4, so width is 245 px, and that tab gets (int)(245*1.4) = 343 px. The total
	 * comes to about the screen width.
	 */
	private void initTabs() {
		tabScrollView = (HorizontalScrollView) findViewById(R.id.pb_search_headscroll);
		tabGroup = new RadioGroup(this);
		tabGroup.setOrientation(RadioGroup.HORIZONTAL);
		tabGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources()
						.getDimension(R.dimen.pb_hq_pixel101)));
		tabGroup.setBackgroundColor(getResources().getColor(R.color.pb_color45));

		tabTitles = new ArrayList<String>();

		tabTitles.add(getResources().getString(R.string.IDS_SouSuoJiLu));
		double tabCount = 1;
		if (PbGlobalData.getInstance().isHQSupport("6")) {
			tabTitles.add(getResources().getString(R.string.IDS_Qqquicksearch));
			tabCount = 2;
		}
		if (PbGlobalData.getInstance().isHQSupport("8")) {
			tabTitles
					.add(getResources().getString(R.string.IDS_Qhquicksearch));
			tabCount = tabCount + 1;
		}
		if (PbGlobalData.getInstance().isHQSupport("8")
				&& PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg()
						.size() > 0) {
			tabTitles.add(getResources().getString(
					R.string.IDS_QhQqquicksearch));
			tabCount = tabCount + 1.4;
		}

		// The cast to int truncates. Any shortfall is left empty, because the group itself is
		// later set to the full screen width.
		int width = (int) (getResources().getDisplayMetrics().widthPixels / tabCount);
		for (int i = 0; i < tabTitles.size(); i++) {
			RadioButton radioBtn = new RadioButton(this);
			final String tabTitle = tabTitles.get(i);
			radioBtn.setText(tabTitle);
			radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.pb_xxh_font33));
			radioBtn.setGravity(Gravity.CENTER);
			// Each button's id is its index in tabTitles, so onCheckedChanged receives that index
			// directly. The divider views added after each tab get no id.
			radioBtn.setId(i);
			RadioGroup.LayoutParams tabParams = null;
			if (getResources().getString(R.string.IDS_QhQqquicksearch)
					.equals(tabTitle)) {
				tabParams = new RadioGroup.LayoutParams((int) (width * 1.4),
						(int) getResources()
								.getDimension(R.dimen.pb_hq_pixel101));
			} else {
				tabParams = new RadioGroup.LayoutParams(width,
						(int) getResources()
								.getDimension(R.dimen.pb_hq_pixel101));
			}
			radioBtn.setButtonDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));

			radioBtn.setTextColor(getResources().getColorStateList(
					R.color.pb_search_view_radio_selector));
			tabGroup.addView(radioBtn, tabParams);
			bindTabClick(radioBtn);

			// A 1 px divider follows every tab, the last one included, with 5 px margins at top
			// and bottom.
			View divideLine = new View(this);
			RadioGroup.LayoutParams lineParams = new RadioGroup.LayoutParams(1,
					RadioGroup.LayoutParams.MATCH_PARENT);
			lineParams.gravity = Gravity.CENTER_VERTICAL;
			lineParams.topMargin = 5;
			lineParams.bottomMargin = 5;
			divideLine.setLayoutParams(lineParams);
			divideLine.setBackgroundColor(getResources().getColor(
					R.color.pb_color47));
			tabGroup.addView(divideLine);
		}

		tabGroup.setLayoutParams(new ViewGroup.LayoutParams(getResources()
				.getDisplayMetrics().widthPixels,
				(int) getResources().getDimension(R.dimen.pb_hq_pixel101)));
		tabGroup.setBackgroundColor(getResources().getColor(R.color.pb_color45));

		// Child 0 is always the recent-search button, because it is added first. It is checked
		// before the listener is attached, so this start-up selection does not call
		// onCheckedChanged.
		RadioButton defaultTab = (RadioButton) tabGroup.getChildAt(0);
		defaultTab.setChecked(true);// 默认第一个tab处于选中状态

		tabGroup.setOnCheckedChangeListener(this);
		tabScrollView.addView(tabGroup);
	}

	/**
	 * Runs alongside onCheckedChanged when a tab is tapped. For the options and futures-options
	 * tabs, it asks for the series data only when the matching data list is still empty. Other
	 * tabs do nothing here.
	 */
	private void bindTabClick(final RadioButton radioBtn) {
		radioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radioBtn.getText().equals(
						getResources().getString(R.string.IDS_Qqquicksearch))) {
					if (PbHQDataManager.getInstance().getHQData_QQ()
							.getDataList().size() > 0) {
						// 有期权系列，不需要再请求数据了
						return;
					}
					// 请求期权系列
					PbStartupDataQuery.getInstance().checkHQQuerying(true);
				} else if (radioBtn.getText().equals(
						getResources().getString(
								R.string.IDS_QhQqquicksearch))) {
					if (PbHQDataManager.getInstance().getHQData_QHQQ()
							.getDataList().size() > 0) {
						// 有系列，不需要再请求数据了
						return;
					}
					// 请求期权系列
					PbStartupDataQuery.getInstance().checkHQQuerying(false);
				}
			}
		});
	}

	private void initViews() {
		// Routes inherited base-activity messages to this activity's handler, which also runs the
		// delayed keyboard message.
		mBaseHandler = handler;
		mPagerId = 801003;
		anchorView = findViewById(R.id.llayout_fastsearch);

		cancelView = findViewById(R.id.pb_hq_search_tv_cancel);
		cancelView.setVisibility(View.VISIBLE);
		cancelView.setOnClickListener(this);

		clearButton = (ImageView) findViewById(R.id.img_public_search_edittext_delete);
		clearButton.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.edit_public_head_middle);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_UP the input type is set to TYPE_NULL so the system keyboard stays
				// closed. Any open input method is hidden, and the letter popup is scheduled.
				// Returning false lets the EditText still process the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Show letter keyboard on ACTION_UP event
					searchEditText.setInputType(InputType.TYPE_NULL);
					hideSoftInputMethod(searchEditText);
					showKeyboardDelayed();
				}
				return false;// 响应键盘弹出事件
			}
		});

		// 输入框中文字变化时进行搜索
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change, including those made by the popup keys, the clear button and
				// setText(""), reruns the visibility layout and the search. The boolean passed is
				// true when the box holds text.
				String text = searchEditText.getText().toString();
				boolean isTextEmpty = !text.isEmpty();
				updateViewVisibility(isTextEmpty);
				searchKeyword(text);// 根据搜索框中的文字进行搜索
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the caret at the end, because the popup keys replace the whole text with
				// the old text plus a suffix.
				searchEditText.setSelection(s.length());
			}
		});

		// The search manager finishes on another thread. The result copy and the adapter
		// notification are posted to the UI thread, because the adapter's list may only change
		// there. fastSearchAdapter is created later, in initListViews, before any text can be
		// typed.
		PbSearchManager.getInstance().setOnResultListener(
				new PbSearchManager.onResultListener() {
					public void onResultOut(
							final ArrayList<PbStockSearchDataItem> resultList) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								searchResultList.clear();
								searchResultList.addAll(resultList);
								fastSearchAdapter.notifyDataSetChanged();
							}
						});
					}
				});

		fragmentManager = getSupportFragmentManager();
		// All three fragments are created up front. showFragment adds each one to the container
		// the first time it is chosen and only hides or shows it after that.
		qqSelectAllFragment = new PbQQSelectAllFragment();
		qhqqSelectAllFragment = new PbQHQQSelectAllFragment();
		qhSelectAllFragment = new PbQHSelectAllFragment();
		fragmentContainer = findViewById(R.id.search_framelayout);

		initTabs();// 只有支持期权的才显示期权的快搜tab
	}

	/**
	 * With text: the fast-search list and the clear button show, and the tabs, history and
	 * fragments are hidden. Without text: the tabs show, and either the history title and list
	 * (fragmentShown false) or the fragment container (fragmentShown true) shows. The history list
	 * copies the title's visibility.
	 */
	private void updateViewVisibility(boolean isTextEmpty) {

		historyTextView.setVisibility(fragmentShown || isTextEmpty ? View.GONE
				: View.VISIBLE);
		historyListView.setVisibility(historyTextView.getVisibility());
		fastSearchListView.setVisibility(isTextEmpty ? View.VISIBLE
				: View.GONE);
		tabScrollView.setVisibility(isTextEmpty ? View.GONE : View.VISIBLE);
		fragmentContainer.setVisibility(!isTextEmpty && fragmentShown ? View.VISIBLE
				: View.GONE);
		clearButton.setVisibility(isTextEmpty ? View.VISIBLE : View.GONE);
	}



	private void showKeyboardDelayed() {
		// Posts the letter-keyboard message 500 ms later. onDestroy removes any pending copy so it
		// cannot fire after the window is gone.
		handler.sendEmptyMessageDelayed(MSG_SHOW_LETTER_KEYBOARD, 500);
	}

	/**
	 * The popup is created once and rebound to the search box on later calls. It is made
	 * non-focusable so focus stays on the EditText.
	 */
	private void showLetterKeyBoard() {
		if (letterKeyBoard == null) {
			letterKeyBoard = new PbNewStockZMKeyBoard(context,
					keyClickListener, searchEditText, false);
			letterKeyBoard.setOutsideTouchable(true);
			letterKeyBoard.setFocusable(false);
		} else {
			letterKeyBoard.ResetKeyboard(searchEditText);
			letterKeyBoard.setOutsideTouchable(true);
			letterKeyBoard.setFocusable(false);
		}

		letterKeyBoard.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 在窗口底部居中显示
	}

	/**
	 * Shared by both popup keyboards. Character keys append their label to the box through
	 * setText, which triggers the TextWatcher and a new search. Delete drops the last character,
	 * and empty text is left as is. The switch keys dismiss one popup and open the other: 123
	 * shows the digit popup at once, while ABC goes through the 500 ms delayed message. Confirm
	 * only dismisses.
	 */
	private View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			String newText = null;
			// Single digits and the prefix keys such as 600 and 300 are appended as their visible
			// text. So a box holding "6" followed by the 000 key becomes "6000".
			if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1
					|| id == R.id.btn_digit_2 || id == R.id.btn_digit_3
					|| id == R.id.btn_digit_4 || id == R.id.btn_digit_5
					|| id == R.id.btn_digit_6 || id == R.id.btn_digit_7
					|| id == R.id.btn_digit_8 || id == R.id.btn_digit_9) {
				newText = ((TextView) v).getText().toString();
				if (searchEditText.getText().length() == 0) {
					searchEditText.setText(newText);
				} else {
					if (null == newText)
						return;
					String oldText = searchEditText.getText().toString();
					newText = oldText + newText;
					searchEditText.setText(newText);
				}
			} else if (id == R.id.btn_digit_600 || id == R.id.btn_digit_601
					|| id == R.id.btn_digit_000 || id == R.id.btn_digit_002
					|| id == R.id.btn_digit_300) {
				newText = ((TextView) v).getText().toString();
				if (searchEditText.getText().length() == 0) {
					searchEditText.setText(newText);
				} else {
					if (null == newText)
						return;
					String oldText = searchEditText.getText().toString();
					newText = oldText + newText;
					searchEditText.setText(newText);
				}
			} else if (id == R.id.pb_next_setting) {
				digitKeyBoard.dismiss();
			} else if (id == R.id.btn_digit_confirm) {
				digitKeyBoard.dismiss();
			} else if (id == R.id.btn_digit_del) {
				if (searchEditText.getText().length() <= 0)
					return;
				String oldText = searchEditText.getText().toString();
				newText = oldText.substring(0, oldText.length() - 1);
				searchEditText.setText(newText);
			} else if (id == R.id.btn_digit_ABC) {
				digitKeyBoard.dismiss();
				showKeyboardDelayed();
			} else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b
					|| id == R.id.btn_zm_c || id == R.id.btn_zm_d
					|| id == R.id.btn_zm_e || id == R.id.btn_zm_f
					|| id == R.id.btn_zm_g || id == R.id.btn_zm_h
					|| id == R.id.btn_zm_i || id == R.id.btn_zm_j
					|| id == R.id.btn_zm_k || id == R.id.btn_zm_l
					|| id == R.id.btn_zm_m || id == R.id.btn_zm_n
					|| id == R.id.btn_zm_o || id == R.id.btn_zm_p
					|| id == R.id.btn_zm_q || id == R.id.btn_zm_r
					|| id == R.id.btn_zm_s || id == R.id.btn_zm_t
					|| id == R.id.btn_zm_u || id == R.id.btn_zm_v
					|| id == R.id.btn_zm_w || id == R.id.btn_zm_x
					|| id == R.id.btn_zm_y || id == R.id.btn_zm_z) {
				newText = ((Button) v).getText().toString();
				if (searchEditText.getText().length() == 0) {
					searchEditText.setText(newText);
				} else {
					if (null == newText)
						return;
					String oldText = searchEditText.getText().toString();
					newText = oldText + newText;
					searchEditText.setText(newText);
				}
			} else if (id == R.id.btn_sz_0 || id == R.id.btn_sz_1
					|| id == R.id.btn_sz_2 || id == R.id.btn_sz_3
					|| id == R.id.btn_sz_4 || id == R.id.btn_sz_5
					|| id == R.id.btn_sz_6 || id == R.id.btn_sz_7
					|| id == R.id.btn_sz_8 || id == R.id.btn_sz_9) {
				newText = ((Button) v).getText().toString();
				if (searchEditText.getText().length() == 0) {
					searchEditText.setText(newText);
				} else {
					if (null == newText)
						return;
					String oldText = searchEditText.getText().toString();
					newText = oldText + newText;
					searchEditText.setText(newText);
				}
			} else if (id == R.id.btn_sz_gan) {
				// The dash and the space keys append a fixed character instead of reading a label.
				newText = "-";
				if (searchEditText.getText().length() == 0) {
					searchEditText.setText(newText);
				} else {
					if (null == newText)
						return;
					String oldText = searchEditText.getText().toString();
					newText = oldText + newText;
					searchEditText.setText(newText);
				}
			} else if (id == R.id.btn_zm_space) {
				newText = " ";
				if (searchEditText.getText().length() == 0) {
					searchEditText.setText(newText);
				} else {
					if (null == newText)
						return;
					String oldText = searchEditText.getText().toString();
					newText = oldText + newText;
					searchEditText.setText(newText);
				}
			} else if (id == R.id.btn_zm_123) {
				letterKeyBoard.dismiss();
				// The digit popup is created on first use and rebound to the box on later uses, in
				// the same way as the letter popup.
				if (digitKeyBoard == null) {
					digitKeyBoard = new PbNewStockDigitKeyBoard(context,
							keyClickListener, searchEditText);
					digitKeyBoard.setOutsideTouchable(true);
					digitKeyBoard.setFocusable(false);
					digitKeyBoard.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);// 在窗口底部居中显示
				} else {
					digitKeyBoard.ResetKeyboard(searchEditText);
					digitKeyBoard.setOutsideTouchable(true);
					digitKeyBoard.setFocusable(false);
					digitKeyBoard.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);// 在窗口底部居中显示
				}
			} else if (id == R.id.btn_zm_confirm) {
				letterKeyBoard.dismiss();
			}
		}
	};


	public void hideSoftInputMethod(final EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the system keyboard only while the input method manager reports it as active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

	public void showSoftInputMethod(final EditText edit) {
		// Undoes the TYPE_NULL set by the touch listener, so the system keyboard can type again.
		// It then focuses the box and forces the keyboard open.
		edit.setSelection(edit.getText().length());
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit.requestFocus();
		imm.showSoftInput(
				edit,
				InputMethodManager.SHOW_FORCED,
				new ResultReceiver(handler));
	}

	// 初始化模糊搜索结果列表和最近搜索结果列表
	private void initListViews() {

		if (fastSearchListView == null) {
			fastSearchListView = (ListView) findViewById(R.id.fast_search_lv);// 初始化搜索结果的ListView
			fastSearchAdapter = new PbStockSearchAdapter(getApplicationContext(),
					searchResultList, false);
			fastSearchListView.setAdapter(fastSearchAdapter);
			fastSearchListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A visitor without a token is sent to the registration page instead
							// of the quote page, when the global check requires login for this
							// target.
							if (PbRegisterManager.getInstance()
									.isVisitorWithoutToken()
									&& PbGlobalData.getInstance()
											.isNeedCheckRegLogin(
													PbSTD.IntToString(801001),
													false)) {
								// 先登录
								PbRegisterManager.getInstance().showRegisterPage(
										false);
								return;
							}
							PbStockSearchDataItem item = searchResultList
									.get(position);
							// The entry is saved to history and written to file before navigation,
							// so it appears in the recent list on return.
							addToHistory(item);// 添加到历史搜索结果集中

							PbGlobalData.getInstance().mCurrentStockArray.clear();
							// The quote page receives market, code and groupflag in the Intent.
							// The shared current-stock array is cleared first.
							Intent intent = new Intent();
							intent.putExtra("market", item.market);
							intent.putExtra("code", item.code);
							intent.putExtra("groupflag", item.groupFlag);

							PbUICommand cmd = new PbUICommand(
									801001, PbStockSearchActivity.this,
									intent, false);
							PbUIManager.getInstance().execUICommand(cmd);
						}
					});
		}

		if (historyListView == null) {
			historyListView = (ListView) findViewById(R.id.lv_fast_search_history);
			historyAdapter = new PbStockSearchAdapter(getApplicationContext(),
					historyList, true);
			historyListView.setAdapter(historyAdapter);
			historyListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The last row is the placeholder that opens the clear-history dialog,
							// not a stock entry.
							if (position == historyList.size() - 1) {
								// 清除搜索记录
								showClearHistoryDialog();
							} else {
								PbStockSearchDataItem item = historyList
										.get(position);
								// Null entries, such as the placeholder added by
								// loadSearchHistory, are ignored.
								if (item != null) {
									if (PbRegisterManager.getInstance()
											.isVisitorWithoutToken()
											&& PbGlobalData.getInstance()
													.isNeedCheckRegLogin(
															PbSTD.IntToString(801001),
															false)) {
										// 先登录
										PbRegisterManager.getInstance()
												.showRegisterPage(false);
										return;
									}
									PbGlobalData.getInstance().mCurrentStockArray
											.clear();
									Intent intent = new Intent();
									intent.putExtra("market", item.market);
									intent.putExtra("code", item.code);
									intent.putExtra("groupflag",
											item.groupFlag);

									PbUICommand cmd = new PbUICommand(
											801001,
											PbStockSearchActivity.this, intent,
											false);
									PbUIManager.getInstance().execUICommand(cmd);
								}
							}

						}
					});
		}

		historyTextView = (TextView) findViewById(R.id.tv_history);
		// Starts in the no-text layout, so tabs and history show first.
		updateViewVisibility(false);
	}

	// 加载本地文件的搜索历史结果
	private int loadSearchHistory() {
		if (historyList == null) {
			historyList = new ArrayList<PbStockSearchDataItem>();
		}
		historyList.clear();

		PbFileService fileService = new PbFileService(getApplicationContext());
		int nNewFileSize = fileService.getFileSize(FILENAME_SEARCH_HISTORY);
		// One spare byte is allocated beyond the reported file size.
		byte[] data = new byte[nNewFileSize + 1];
		int nReadFileSize = fileService.readFile(FILENAME_SEARCH_HISTORY, data
				);
		if (nReadFileSize == -1) {
			// 最后添加清除按钮
			historyList.add(null);
			return -1;
		}
		int offset = 0;
		short cntQuote = PbByteBuffer.getShort(data, offset);
		offset += 2;
		// Offsets advance by exactly the bytes read, so every field must be present in the order
		// saveSearchHistory writes them. Example: market 1 with code "600000" takes 2 + 2 + 6
		// bytes before the extcode length.
		for (int i = 0; i < cntQuote; i++) {
			short market = PbByteBuffer.getShort(data, offset);
			offset += 2;
			short len = PbByteBuffer.getShort(data,offset);
			offset += 2;
			byte[] bCode = new byte[len];
			PbByteBuffer.getBytes(data, offset, bCode, 0,len);
			String code = org.apache.http.util.EncodingUtils.getString(bCode,
					"UTF-8");
			offset += len;

			len = PbByteBuffer.getShort(data,offset);
			offset += 2;
			byte[] bExtCode = new byte[len];
			PbByteBuffer.getBytes(data, offset, bExtCode, 0,len);
			String strExtCode = org.apache.http.util.EncodingUtils.getString(
					bExtCode, "UTF-8");
			offset += len;

			len = PbByteBuffer.getShort(data,offset);
			offset += 2;
			byte[] bName = new byte[len];
			PbByteBuffer.getBytes(data, offset, bName, 0,len);
			String name = org.apache.http.util.EncodingUtils.getString(bName,
					"UTF-8");
			offset += len;

			short groupFlag = PbByteBuffer.getShort(data,offset);
			offset += 2;

			PbStockSearchDataItem item = new PbStockSearchDataItem();
			item.market = market;
			item.code = code;
			item.extcode = strExtCode;
			item.name = name;
			item.groupFlag = groupFlag;
			historyList.add(item);
		}

		// 最后添加清除按钮
		historyList.add(null);
		return 0;
	}

	// 增加搜索历史
	public void addToHistory(PbStockSearchDataItem item) {
		if (historyList == null) {
			historyList = new ArrayList<PbStockSearchDataItem>();
		}

		boolean isExist = false;
		// 判断这条搜索结果之前是否搜索过
		for (int i = 0; i < historyList.size() - 1; i++) {
			if (item.code.equalsIgnoreCase(historyList.get(i).code)
					&& item.market == historyList.get(i).market) {
				isExist = true;
				break;
			}
		}

		if (!isExist) {
			int count = historyList.size();
			// An empty list has no placeholder yet, so the entry and a trailing null placeholder
			// are both added.
			if (count > 0)
				historyList.add(count - 1, item);// 添加到清除按钮之前
			else {
				historyList.add(item);
				historyList.add(null);// 最后添加清除按钮
			}
		}
		saveSearchHistory();// 保存搜索历史到文件
	}


	/**
	 * A negative file size is treated as no file, and nothing is deleted.
	 */
	private void deleteSearchHistoryFile() {
		PbFileService fileService = new PbFileService(getApplicationContext());
		int nNewFileSize = fileService.getFileSize(FILENAME_SEARCH_HISTORY);
		if (nNewFileSize < 0)
			return;

		fileService.deleteFile(FILENAME_SEARCH_HISTORY);
	}

	// 保存搜索历史结果到文件中
	private void saveSearchHistory() {
		int size = historyList.size() - 1;
		byte buff[] = new byte[2 + 100 * size];
		int heroNameLen = 0;
		PbByteBuffer.putShort(buff, 0, (short) size);
		int offset = 2;
		for (int i = 0; i < size; i++) {
			PbStockSearchDataItem item = historyList.get(i);
			if (item == null) {
				continue;
			}
			PbByteBuffer.putShort(buff, offset, item.market);
			offset += 2;

			// Strings are encoded with the platform default charset from getBytes(). Lengths are
			// stored as shorts.
			byte[] bCode = item.code.getBytes();
			heroNameLen = bCode.length;
			PbByteBuffer.putShort(buff, offset, (short) heroNameLen);
			offset += 2;
			PbByteBuffer.putBytes(buff, offset, bCode, 0, heroNameLen);
			offset += heroNameLen;

			bCode = item.extcode.getBytes();
			heroNameLen = bCode.length;
			PbByteBuffer.putShort(buff, offset, (short) heroNameLen);
			offset += 2;
			PbByteBuffer.putBytes(buff, offset, bCode, 0, heroNameLen);
			offset += heroNameLen;

			bCode = item.name.getBytes();
			heroNameLen = bCode.length;
			PbByteBuffer.putShort(buff, offset, (short) heroNameLen);
			offset += 2;
			PbByteBuffer.putBytes(buff, offset, bCode, 0, heroNameLen);
			offset += heroNameLen;

			PbByteBuffer.putShort(buff, offset, item.groupFlag);
			offset += 2;
		}
		PbFileService fileservice = new PbFileService(getApplicationContext());
		try {
			fileservice.saveToFile(FILENAME_SEARCH_HISTORY, buff, offset);
			PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
		} catch (Exception e) {
			PbLog.e("SearchActivity",
					"saveHistorySearchResultToFile Error!");
			return;
		}
	}

	// 获取搜索列表，调用算法接口返回搜索结果集
	private void searchKeyword(String keyword) {

		try {
			searchList = searchManager.getSearchList();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		searchResultList.clear();
		fastSearchAdapter.notifyDataSetChanged();
		if (searchList == null) {
			return;
		}
		try {
			searchManager.getSearchResultWithCallBack(keyword);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void showClearHistoryDialog() {
		new PbAlertDialog(context).builder()
				.setMsg(context.getResources().getString(R.string.IDS_QingChuSouSuoJiLu))
				.setCancelable(true).setCanceledOnTouchOutside(false)
				.setPositiveButton(context.getResources().getString(R.string.IDS_QueRenQingChu), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// After clearing, the list keeps one blank item as its last row, so the
						// last-position click still opens this dialog. The file is deleted rather
						// than rewritten.
						if (historyList == null)
							return;

						historyList.clear();
						PbStockSearchDataItem item = new PbStockSearchDataItem();
						item.market = 0;
						item.code = "";
						item.name = "";
						historyList.add(item); // 最后添加清除按钮
						historyAdapter.notifyDataSetChanged();
						deleteSearchHistoryFile();// 清除搜索记录文件

					}
				})
				.setNegativeButton(context.getResources().getString(R.string.IDS_QuXiao), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	PbHandler handler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle == null)
				return;

			// Messages are dropped when the inherited pre-handling returns false.
			if (!preHandleMessage(msg))
				return;

			int moduleId = bundle.getInt("moduleId");
			int reservId = bundle.getInt("reservId");
			int functionNO = bundle.getInt("functionNO");
			JSONObject jBody = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what) {
				case 1000:
                    PbStartupDataQuery.getInstance().checkHQDataReturn(null);
					break;
				case 1001:
				case 1003:
				case 1004:
					break;
				case 1002: {
					// Only a 1002 message with function number 56005 is passed to
					// processPopWindow, together with its JSON body and reservId.
					if (functionNO == 56005) {
						processPopWindow(jBody, reservId);
					}

					break;
				}
				case MSG_SHOW_INPUT:
					// Show soft keyboard
					showSoftInputMethod(searchEditText);
					break;
				case MSG_SHOW_LETTER_KEYBOARD:
					showLetterKeyBoard();
					break;
			}
		}
	};



	// -----------------------------------生命周期函数------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes whichever list the current text makes visible, then schedules the letter popup
		// again.
		if (searchEditText.getText().length() > 0) {
			fastSearchAdapter.notifyDataSetChanged();
		} else {
			historyAdapter.notifyDataSetChanged();
		}
		showKeyboardDelayed();// 延迟0.5S后弹出字母键盘
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Stops the background search. It also clears any pending keyboard message and dismisses
		// both popups before the window is destroyed.
		PbSearchManager.getInstance().exitSearching();// 算法销毁
		handler.removeMessages(MSG_SHOW_LETTER_KEYBOARD);
		if (letterKeyBoard != null) {
			letterKeyBoard.dismiss();
		}
		if (digitKeyBoard != null) {
			digitKeyBoard.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The system keyboard is hidden when the screen is paused.
		if (searchEditText != null) {
			hideSoftInputMethod(searchEditText);
		}
	}

	// --------------------------------辅助用到的接口函数-----------------------------------
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pb_hq_search_tv_cancel) {
			finish();
		} else if (id == R.id.tv_clear_history) {
			showClearHistoryDialog();
		} else if (id == R.id.img_public_search_edittext_delete) {
			// Setting empty text triggers the TextWatcher, which restores the tab layout and runs
			// a search with the empty string.
			if (searchEditText.getText().length() > 0) {
				searchEditText.setText("");
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int index) {

		switch (index) {
			case 0:// 最近搜索
				fragmentShown = false;
				refreshHistoryView();
				String text = searchEditText.getText().toString();
				searchKeyword(text);// 根据搜索框中的文字进行搜索
				break;
			case 1:
				if (tabTitles.size() > 0) {
					if (tabTitles.get(1).toString().equals("期权快搜")) {
						showFragment(0);
					} else if (tabTitles.get(1).toString().equals("期货快搜")) {
						showFragment(1);
					} else if (tabTitles.get(1).toString().equals("期货期权快搜")) {
						showFragment(2);
					}
				} else {
					return;
				}
				break;
			case 2:
				if (tabTitles.size() > 1) {
					if (tabTitles.get(2).toString().equals("期权快搜")) {
						showFragment(0);
					} else if (tabTitles.get(2).toString().equals("期货快搜")) {
						showFragment(1);
					} else if (tabTitles.get(2).toString().equals("期货期权快搜")) {
						showFragment(2);
					}
				} else {
					return;
				}
				break;
			case 3:
				if (tabTitles.size() > 2) {
					if (tabTitles.get(3).toString().equals("期权快搜")) {
						showFragment(0);
					} else if (tabTitles.get(3).toString().equals("期货快搜")) {
						showFragment(1);
					} else if (tabTitles.get(3).toString().equals("期货期权快搜")) {
						showFragment(2);
					}
				} else {
					return;
				}

				break;

			default:
				break;
		}
		// Visibility is recomputed with the no-text layout, so the chosen tab's content shows.
		updateViewVisibility(false);

	}

	private void refreshHistoryView() {
		if (historyList.size() > 0) {
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the current fragment and shows the chosen one, adding it to the container on first
	 * use. commitAllowingStateLoss lets the commit go through even after state has been saved.
	 * mCurrentFragment is updated only for indices 0 to 2, and other values return with nothing
	 * changed.
	 */
	private void showFragment(int index) {
		PbBaseFragment newFragment = null;
		if (index == 0) {
			fragmentShown = true;
			String newTag = qqSelectAllFragment.getClass().getName();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			// A fragment that is already added is shown with a hide and show instead of being
			// added again. This path assumes mCurrentFragment is set, because that fragment had to
			// be shown first in order to be added.
			if (qqSelectAllFragment.isAdded()) {
				transaction.hide(mCurrentFragment).show(qqSelectAllFragment);
			} else {
				if (mCurrentFragment != null) {
					transaction.add(R.id.search_framelayout,
							qqSelectAllFragment, newTag).hide(
							mCurrentFragment);
				} else {
					transaction.add(R.id.search_framelayout,
							qqSelectAllFragment, newTag);
				}
			}
			newFragment = qqSelectAllFragment;
			transaction.commitAllowingStateLoss();
		} else if (index == 1) {
			fragmentShown = true;
			String newTag = qhSelectAllFragment.getClass().getName();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			if (qhSelectAllFragment.isAdded()) {
				transaction.hide(mCurrentFragment).show(qhSelectAllFragment);
			} else {
				if (mCurrentFragment != null) {
					transaction.add(R.id.search_framelayout,
							qhSelectAllFragment, newTag).hide(
							mCurrentFragment);
				} else {
					transaction.add(R.id.search_framelayout,
							qhSelectAllFragment, newTag);
				}
			}
			newFragment = qhSelectAllFragment;
			transaction.commitAllowingStateLoss();
		} else if (index == 2) {
			fragmentShown = true;
			String newTag = qhqqSelectAllFragment.getClass().getName();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			if (qhqqSelectAllFragment.isAdded()) {
				transaction.hide(mCurrentFragment).show(
						qhqqSelectAllFragment);
			} else {
				if (mCurrentFragment != null) {
					transaction.add(R.id.search_framelayout,
							qhqqSelectAllFragment, newTag).hide(
							mCurrentFragment);
				} else {
					transaction.add(R.id.search_framelayout,
							qhqqSelectAllFragment, newTag);
				}
			}
			newFragment = qhqqSelectAllFragment;

			transaction.commitAllowingStateLoss();
		} else {
			return;
		}
		mCurrentFragment = newFragment;
	}

}

/*
 * A ListView with a pull-to-refresh header that can also mirror its touch events onto peer list
 * views so they scroll in step. initView inflates the header, measures it and hides it with a
 * negative top padding equal to its height. onTouchEvent drives the header states from done to
 * pull, then release, then refreshing, showing one third of the finger travel, and calls the
 * OnRefreshListener on release. The caller must then call onRefreshComplete to hide the header
 * again. dispatchTouchEvent copies each event to the views added with addRelatedListView.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.uicontroll.PbUIListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PbTListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_RELEASE_TO_REFRESH = 0; // 释放刷新
    private static final int STATE_PULL_TO_REFRESH = 1; // 下拉刷新
    private static final int STATE_REFRESHING = 2; // 正在刷新
    private static final int STATE_DONE = 3; // 刷新完成
    private static final int STATE_LOADING = 4; // 正在加载
    /**
     * The list starts in the done state, which matches the hidden padding set in initView.
     */
    private static final int STATE_DEFAULT = STATE_DONE;
    //宽度
    private int width;
    Handler hander;
    View.OnTouchListener onTouchListener;
    private LayoutInflater inflater;
    private LinearLayout headView;
    public LinearLayout mListHead;
    private TextView lastUpdatedTextView;
    private TextView tipsTextView;
    private ProgressBar progressBar;

    private RotateAnimation flipAnimation;
    private RotateAnimation reverseAnimation;
    // 触摸起始位置
    private int startY;
    // 当前头部高度
    private int headerHeight;
    /**
     * Holds one of the STATE_ constants; while it is refreshing or loading, finger moves and
     * releases do not change it.
     */
    private int state; // 当前刷新状态
    /**
     * Set when a drag crosses into the release state, and cleared on up, on cancel and when
     * updateHeaderState drops back to the pull state.
     */
    private boolean isBouncingBack;
    private int offset;
    private boolean isDragging;
    private OnRefreshListener refreshListener;
    /**
     * Gates pull handling in onTouchEvent; onScroll keeps it current, and setonRefreshListener
     * forces it true.
     */
    private boolean isAtTop;
    private DateFormat dateFormat = DateFormat.getTimeInstance();
    private boolean isPendingRefresh = false;
    boolean leftToRight = true;
    //屏幕默认显示几个item
    private int screenItemNum = 2;
    //判断此时是否左右拖动
    public boolean sleftouched = false;    //左右拖动

    /**
     * Peers that receive a copy of every event this view dispatches; only the attrs constructor
     * creates the list, and addRelatedListView creates it lazily otherwise.
     */
    private ArrayList<PbTListView> relatedViews;

    /**
     * Set true on each peer just before an event is forwarded to it, and cleared when the view
     * dispatches an event of its own, so true means the latest event came from a peer.
     */
    public boolean mbNegation = false;

    private GestureDetector gestureDetector;
    private final int pullLimit = 25;

    /**
     * True from a pull-handled down until up or cancel, and cleared on every peer after each
     * onTouchEvent.
     */
    private boolean moveSelf = false;

    private PbUIListener uiListener;

    /**
     * Calls the ListView dispatch directly, skipping this class's override, so a forwarded event
     * is not forwarded again; two views related to each other would otherwise bounce one event
     * between them without end.
     */
    public void onTouch(MotionEvent event) {
        super.dispatchTouchEvent(event);
    }

    public PbTListView(Context context) {
        super(context);
        initView(context);
    }

    public PbTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setOverScrollMode exists from API level 9, hence the check on the platform level string.
        if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        setVerticalScrollBarEnabled(false);
        initView(context);
        relatedViews = new ArrayList<PbTListView>();
        gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index 0 is the header row, so this is true only while the header slot is on screen.
        isAtTop = (firstVisibleItem == 0);

    }

    private void initView(Context context) {

        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the header has no layout params yet and measureHeaderView
        // must build default ones.
        headView = (LinearLayout) inflater.inflate(R.layout.pb_hq_listview_head, null);

        tipsTextView = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
        lastUpdatedTextView = (TextView) headView
                .findViewById(R.id.lvHeaderLastUpdatedTv);

        progressBar = (ProgressBar) headView.findViewById(R.id.lvHeaderProgressBar);


        // Measured before it is attached so that headerHeight is known now for the hiding padding
        // below.
        measureHeaderView(headView);
        offset = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight()
                * 0;
        headerHeight = headView.getMeasuredHeight();
        // A top padding of minus the full height pushes the whole header out of view; for example,
        // a 60 px header gets padding -60.
        headView.setPadding(0, -1 * headerHeight, 0, 0);
        headView.invalidate();
        addHeaderView(headView, null, false);
        setOnScrollListener(this);

        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        state = STATE_DEFAULT;
        isAtTop = false;
    }

    /**
     * Width comes from a zero parent spec, and height is exact only for a positive fixed height;
     * WRAP_CONTENT or MATCH_PARENT, which are negative constants, fall to UNSPECIFIED, so the
     * content sets the measured height.
     */
    private void measureHeaderView(View headView) {
        ViewGroup.LayoutParams p = headView.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int height = p.height;
        int measureSpec = 0;
        if (height > 0) {
            measureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
        } else {
            measureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        headView.measure(width, measureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void addRelatedListView(PbTListView r) {
        if (relatedViews == null) {
            relatedViews = new ArrayList<PbTListView>();
        }
        relatedViews.add(r);
    }

    public void setPbUIListener(PbUIListener uiListener) {
        this.uiListener = uiListener;
    }

    public void removeAllRelatedListView() {
        if (relatedViews != null) {
            relatedViews.clear();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Cleared first, because this event comes from the user and not from a peer.
        mbNegation = false;
        if (relatedViews != null) {
            // Each peer handles the event before this view does.
            for (int i = 0; i < relatedViews.size(); i++) {
                relatedViews.get(i).mbNegation = true;
                relatedViews.get(i).onTouch(ev);
            }
        }
        int action = ev.getAction();
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if(uiListener != null) {
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public ArrayList<PbTListView> getRelatedView(){
        return relatedViews;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setScreenItemNum(int screenItemNum) {
        this.screenItemNum = screenItemNum;
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }

    public boolean isMoveSelf() {
        return moveSelf;
    }

    /**
     * Reports a scroll gesture only when the vertical distance is at least the horizontal one; for
     * example, dx 10 and dy 4 gives false, and dx 4 and dy 10 gives true.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener { // 继承一个手势处理器
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) { // 滑动的处理
            float k = 1f;
            if (Math.abs(distanceY) < Math.abs(distanceX) * k) { // 纵向距离小于横向距离时不拦截事件

                return false;
            } else { // 其他情况拦截事件
                return true;
            }
        }

    }

    /**
     * Runs on the UI thread and calls the list's non-public trackMotionScroll through
     * invokeMethod, passing -distance as both int arguments.
     */
    public void scrollVertical(final ListView listView, Activity mActivity, final int distance) {
        if (listView == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Class[] paramsType = {
                        int.class, int.class
                };
                Object value = -distance;
                Object[] params = {
                        value, value
                };
                invokeMethod(listView, "trackMotionScroll", params, paramsType);
            }
        });
    }

    /**
     * Walks from the runtime class up to, but not including, Object, and takes the first level
     * that declares the method with exactly these parameter types. It returns null when the object
     * is null, when no method is found, when the call fails, or when the method returns void.
     */
    public Object invokeMethod(Object object, String methodName, Object[] params, Class[] types) {
        if (object == null) {
            return null;
        }
        Class mClass = object.getClass();
        Method method = null;
        // 沿继承链向上查找方法
        for (Class mSuperClass = mClass; mSuperClass != Object.class; mSuperClass = mSuperClass.getSuperclass()) {
            try {
                method = mSuperClass.getDeclaredMethod(methodName, types);
                break;
            } catch (NoSuchMethodException e) {
            } catch (SecurityException e) {
            }
        }
        if (method == null) {
            return null;
        }
        // Needed because the target may be private or package-private.
        method.setAccessible(true);
        try {
            return method.invoke(object, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Lets pulling start before any onScroll callback has reported that the list is at the
        // top.
        isAtTop = true;
    }

    /**
     * Must be called after onRefresh; until then the state stays refreshing and finger moves leave
     * the header alone. updateHeaderState here restores the negative padding.
     */
    public void onRefreshComplete() {
        state = STATE_DONE;
        lastUpdatedTextView.setText("最后更新:" + dateFormat.format(new Date()));
        updateHeaderState();
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        lastUpdatedTextView.setText("最后更新:" + dateFormat.format(new Date()));
        super.setAdapter(adapter);
    }

    /**
     * Only the refreshing and done states set the padding here; in the two pull states
     * onTouchEvent sets the padding as the finger moves.
     */
    private void updateHeaderState() {
        switch (state) {
            case STATE_LOADING:
                break;
            case STATE_PULL_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                if (isBouncingBack) {
                    isBouncingBack = false;
                    tipsTextView.setText("下拉刷新...");
                } else {
                    tipsTextView.setText("下拉刷新...");
                }
                break;
            case STATE_RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                tipsTextView.setText("释放刷新...");
                break;
            case STATE_REFRESHING:
                headView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                tipsTextView.setText("更新中...");
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                break;
            case STATE_DONE:
                headView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText("下拉刷新...");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pull handling only runs while the first item is visible, or to end a drag already under
        // way; otherwise the event goes straight to the normal ListView scroll.
        if (isAtTop || (isDragging && event.getAction() != MotionEvent.ACTION_MOVE)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveSelf = true;
                    if (!isDragging) {
                        isDragging = true;
                        // startY is taken once per drag, so every later move measures the travel
                        // from the first touch.
                        startY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    if (!isDragging) { // ListView不在滚动，且没有调用到OnScroll，如内容不满一屏时
                        isDragging = true;
                        startY = tempY;
                    }
                    if (state != STATE_REFRESHING && isDragging
                            && state != STATE_LOADING) {

                        if (state == STATE_RELEASE_TO_REFRESH) {
                            // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                            if (((tempY - startY) / 3 < headerHeight)
                                    && (tempY - startY) > 0) {
                                state = STATE_PULL_TO_REFRESH;
                                updateHeaderState();
                            } else if (tempY - startY <= 0) { // 一下子推到顶了
                                // 隐藏头视图
                                state = STATE_DONE;
                                updateHeaderState();
                            }
                        }
                        // 还没有执行下拉刷新
                        if (state == STATE_PULL_TO_REFRESH) {
                            // 下拉到可以进入RELEASE_TO_REFRESH的状态
                            if ((tempY - startY) / 3 >= headerHeight) {
                                state = STATE_RELEASE_TO_REFRESH;
                                isBouncingBack = true;
                                updateHeaderState();
                            } else if (tempY - startY <= 0) { // 上推到顶了
                                state = STATE_DONE;
                                updateHeaderState();
                            }
                        }
                        // done状态下
                        if (state == STATE_DONE && tempY - startY > 0) {
                            state = STATE_PULL_TO_REFRESH;
                            updateHeaderState();
                        }
                        // 更新headView的paddingTop
                        if (state == STATE_PULL_TO_REFRESH) {
                            // For example, headerHeight 60 and travel 150 gives padding -60 + 50 =
                            // -10, so 50 px of the header show.
                            headView.setPadding(0, -1 * headerHeight
                                    + (tempY - startY) / 3, 0, 0);

                        }
                        // 更新headView的paddingTop
                        if (state == STATE_RELEASE_TO_REFRESH) {
                            // At this point travel/3 is at least headerHeight, so the padding is
                            // zero or more and the header shows in full, with extra space above
                            // it.
                            headView.setPadding(0, (tempY - startY) / 3
                                    - headerHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    moveSelf = false;
                    // A release in the pull state only hides the header; a release in the release
                    // state starts a refresh.
                    if (state != STATE_REFRESHING && state != STATE_LOADING) {
                        if (state == STATE_PULL_TO_REFRESH) {
                            state = STATE_DONE;
                            updateHeaderState();

                        }
                        if (state == STATE_RELEASE_TO_REFRESH) {
                            state = STATE_REFRESHING;
                            // The header switches to the refreshing look before the listener runs,
                            // so a listener that calls onRefreshComplete synchronously still ends
                            // in the done state.
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    isDragging = false;
                    isBouncingBack = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    moveSelf = false;
                    // A cancelled gesture abandons the pull without starting a refresh.
                    if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
                        state = STATE_DONE;
                        updateHeaderState();
                    }
                    isDragging = false;
                    isBouncingBack = false;
                    break;
                default:
                    break;
            }
        }

        if (relatedViews != null) {
            for (int i = 0; i < relatedViews.size(); i++) {
                relatedViews.get(i).moveSelf = false;
            }
        }


        // The event always reaches the ListView as well, so normal scrolling goes on alongside the
        // pull.
        return super.onTouchEvent(event);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}

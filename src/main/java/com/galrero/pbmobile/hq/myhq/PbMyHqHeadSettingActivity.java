/*
 * Lets the user choose and order a list of market entries: a draggable grid holds the chosen
 * entries and seven other grids hold the unchosen ones, split by market group. Data comes from the
 * PbMineHQDataManager singleton into activity-owned lists and adapters when the page is created,
 * and goes back only through saveMyHqSettingData when the right header button is tapped. A tap
 * moves an entry between the user grid and its group grid. The entry is first added hidden to the
 * destination adapter, then after 50 ms a bitmap snapshot flies to the destination's last visible
 * cell, and on animation end the source drops the entry and the destination reveals it. An integer
 * group code (0, 1, 2, 3, 4, 5 or 7, or -1 for none) links findMarketGroup, prepareTargetGrid and
 * the flag checks in the animation listener, so all three must agree.
 */
package com.galrero.pbmobile.hq.myhq;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.adapter.PbDragAdapter;
import com.galrero.pbmobile.hq.myhq.adapter.PbOtherAdapter;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

public class PbMyHqHeadSettingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * The draggable grid of selected entries; it is the source for moves out, and its last visible
     * child gives the end point for moves in.
     */
    private PbDragGridView userGridView;
    private PbMyGridView qhGridView, wpGridView, xhGridView, gjsGridView, gpGridView, gpqqGridView, qhqqGridView;

    /**
     * Lists backing the adapters; each is a new ArrayList filled from the manager in
     * updatePageMonitor, and userSelectedList is what saveSettings hands back.
     */
    private ArrayList<PbMineHQModel> userSelectedList = new ArrayList<PbMineHQModel>();
    private ArrayList<PbMineHQModel> qhList = new ArrayList<PbMineHQModel>();
    private ArrayList<PbMineHQModel> wpList = new ArrayList<PbMineHQModel>();
    private ArrayList<PbMineHQModel> xhList = new ArrayList<PbMineHQModel>();
    private ArrayList<PbMineHQModel> gjsList = new ArrayList<PbMineHQModel>();
    private ArrayList<PbMineHQModel> gpList = new ArrayList<PbMineHQModel>();
    private ArrayList<PbMineHQModel> gpqqList = new ArrayList<PbMineHQModel>();
    private ArrayList<PbMineHQModel> qhqqList = new ArrayList<PbMineHQModel>();

    private TextView cancelText, titleText, confirmText;
    private PbDragAdapter userDragAdapter;
    private PbOtherAdapter qhAdapter, wpAdapter, xhAdapter, gjsAdapter, gpAdapter, gpqqAdapter, qhqqAdapter;

    /**
     * Group code of the entry being moved out of the user grid, set by findMarketGroup and read by
     * prepareTargetGrid and the animation listener; -1 means no group matched, so no target grid
     * is chosen.
     */
    private int currentGroup = -1;


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before updatePageMonitor, initHeaderViews and
        // updateGridVisibility look up their views, so this call has to come first.
        setContentView(R.layout.pb_wdhq_setting);

        // 设置通知栏颜色为蓝色
        PbSystemBarEngine tintManager = new PbSystemBarEngine(this);
        tintManager.setBlueStatusBarTint();

        // Data loading and adapter binding run before the visibility pass, so a section that is
        // later hidden still has its grid filled.
        updatePageMonitor();
        initHeaderViews();
        updateGridVisibility();
    }

    /**
     * Maps an entry to a group code by scanning the manager's default lists in a fixed order (QH,
     * XH, WP, GJS, GP, GPQQ, QHQQ) and matching on id; the first list holding the id wins.
     * Example: an id found only in getDefaultMarketGP() misses the first four scans and sets
     * currentGroup to 0.
     */
    private void findMarketGroup(PbMineHQModel bean) {
        // Reset first so an entry found in no list yields -1 rather than the previous click's
        // group.
        currentGroup = -1;
        boolean isFind = false;
        for (int i = 0; i < PbMineHQDataManager.getInstance().getDefaultMarketQH().size(); i++) {
            if (PbMineHQDataManager.getInstance().getDefaultMarketQH().get(i).id == bean.id) {
                currentGroup = 1;
                isFind = true;
                break;
            }
        }

        // Each later scan runs only when no earlier one matched.
        if (!isFind) {
            for (int i = 0; i < PbMineHQDataManager.getInstance().getDefaultMarketXH().size(); i++) {
                if (PbMineHQDataManager.getInstance().getDefaultMarketXH().get(i).id == bean.id) {
                    currentGroup = 4;
                    isFind = true;
                    break;
                }
            }
        }

        if (!isFind) {
            for (int i = 0; i < PbMineHQDataManager.getInstance().getDefaultMarketWP().size(); i++) {
                if (PbMineHQDataManager.getInstance().getDefaultMarketWP().get(i).id == bean.id) {
                    currentGroup = 3;
                    isFind = true;
                    break;
                }
            }
        }

        if (!isFind) {
            for (int i = 0; i < PbMineHQDataManager.getInstance().getDefaultMarketGJS().size(); i++)
                if (PbMineHQDataManager.getInstance().getDefaultMarketGJS().get(i).id == bean.id) {
                    currentGroup = 5;
                    isFind = true;
                    break;
                }
        }


        if (!isFind) {
            for (int i = 0; i < PbMineHQDataManager.getInstance().getDefaultMarketGP().size(); i++)
                if (PbMineHQDataManager.getInstance().getDefaultMarketGP().get(i).id == bean.id) {
                    currentGroup = 0;
                    isFind = true;
                    break;
                }
        }

        if (!isFind) {
            for (int i = 0; i < PbMineHQDataManager.getInstance().getDefaultMarketGPQQ().size(); i++)
                if (PbMineHQDataManager.getInstance().getDefaultMarketGPQQ().get(i).id == bean.id) {
                    currentGroup = 2;
                    isFind = true;
                    break;
                }
        }

        // Last scan, so it needs no isFind update; a miss here leaves currentGroup at -1.
        if (!isFind) {
            for (int i = 0; i < PbMineHQDataManager.getInstance().getDefaultMarketQHQQ().size(); i++)
                if (PbMineHQDataManager.getInstance().getDefaultMarketQHQQ().get(i).id == bean.id) {
                    currentGroup = 7;
                    break;
                }
        }
    }

    /**
     * Looks up the eight grids, loads the manager's data, fills the local lists and binds one
     * adapter per grid; all grids share this activity as item-click listener, so onItemClick tells
     * them apart by parent id.
     */
    private void updatePageMonitor() {
        userGridView = (PbDragGridView) findViewById(R.id.userGridView);
        qhGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewQH);
        wpGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewWP);
        xhGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewXH);
        gjsGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewGJS);
        gpGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewGP);
        gpqqGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewGPQQ);
        qhqqGridView = (PbMyGridView) findViewById(R.id.myHqSettingGridViewQHQQ);

        // Must run before the getters below, which read the data this call prepares.
        PbMineHQDataManager.getInstance().initMyHqSettingData();

        // 初始化数据
        userSelectedList.addAll(PbMineHQDataManager.getInstance().getUserSelectedMarket());
        qhList.addAll(PbMineHQDataManager.getInstance().getUnSelectedMarketQH());
        wpList.addAll(PbMineHQDataManager.getInstance().getUnSelectedMarketWP());
        xhList.addAll(PbMineHQDataManager.getInstance().getUnSelectedMarketXH());
        gjsList.addAll(PbMineHQDataManager.getInstance().getUnSelectedMarketGJS());
        gpList.addAll(PbMineHQDataManager.getInstance().getUnSelectedMarketGP());
        gpqqList.addAll(PbMineHQDataManager.getInstance().getUnSelectedMarketGPQQ());
        qhqqList.addAll(PbMineHQDataManager.getInstance().getUnSelectedMarketQHQQ());

        // 初始化设置页面
        userDragAdapter = new PbDragAdapter(PbMyHqHeadSettingActivity.this, userSelectedList, true);
        qhAdapter = new PbOtherAdapter(PbMyHqHeadSettingActivity.this, qhList, false);
        wpAdapter = new PbOtherAdapter(PbMyHqHeadSettingActivity.this, wpList, false);
        xhAdapter = new PbOtherAdapter(PbMyHqHeadSettingActivity.this, xhList, false);
        gjsAdapter = new PbOtherAdapter(PbMyHqHeadSettingActivity.this, gjsList, false);
        gpAdapter = new PbOtherAdapter(PbMyHqHeadSettingActivity.this, gpList, false);
        gpqqAdapter = new PbOtherAdapter(PbMyHqHeadSettingActivity.this, gpqqList, false);
        qhqqAdapter = new PbOtherAdapter(PbMyHqHeadSettingActivity.this, qhqqList, false);

        userGridView.setAdapter(userDragAdapter);
        qhGridView.setAdapter(qhAdapter);
        wpGridView.setAdapter(wpAdapter);
        xhGridView.setAdapter(xhAdapter);
        gjsGridView.setAdapter(gjsAdapter);
        gpGridView.setAdapter(gpAdapter);
        gpqqGridView.setAdapter(gpqqAdapter);
        qhqqGridView.setAdapter(qhqqAdapter);

        userGridView.setOnItemClickListener(PbMyHqHeadSettingActivity.this);
        qhGridView.setOnItemClickListener(PbMyHqHeadSettingActivity.this);
        wpGridView.setOnItemClickListener(PbMyHqHeadSettingActivity.this);
        xhGridView.setOnItemClickListener(PbMyHqHeadSettingActivity.this);
        gjsGridView.setOnItemClickListener(PbMyHqHeadSettingActivity.this);
        gpGridView.setOnItemClickListener(PbMyHqHeadSettingActivity.this);
        gpqqGridView.setOnItemClickListener(PbMyHqHeadSettingActivity.this);
        qhqqGridView.setOnItemClickListener(PbMyHqHeadSettingActivity.this);
    }

    /**
     * Shows the three header texts and routes the left and right ones to onClick; the title has no
     * listener.
     */
    private void initHeaderViews() {
        cancelText = (TextView) findViewById(R.id.tv_public_head_left);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        confirmText = (TextView) findViewById(R.id.tv_public_head_right_wdhq);

        titleText.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        confirmText.setVisibility(View.VISIBLE);

        titleText.setText("我的行情设置");
        cancelText.setText("取消");
        confirmText.setText("完成");

        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    /**
     * Hides a market section when PbGlobalData reports no support for its code string. The QH and
     * QHQQ sections share code "8", and the GP section is hidden only when both "0" and "5" are
     * unsupported.
     */
    private void updateGridVisibility() {
        View qhLayout = findViewById(R.id.ll_wdhq_set_qh);
        View wpLayout = findViewById(R.id.ll_wdhq_set_wp);
        View xhLayout = findViewById(R.id.ll_wdhq_set_xh);
        View gjsLayout = findViewById(R.id.ll_wdhq_set_gjs);
        View gpLayout = findViewById(R.id.ll_wdhq_set_gp);
        View gpqqLayout = findViewById(R.id.ll_wdhq_set_gpqq);
        View qhqqLayout = findViewById(R.id.ll_wdhq_set_qhqq);

        if (!PbGlobalData.getInstance().isHQSupport("8")) {
            qhLayout.setVisibility(View.GONE);
            qhqqLayout.setVisibility(View.GONE);
        }

        if (!PbGlobalData.getInstance().isHQSupport("9")) {
            wpLayout.setVisibility(View.GONE);
        }

        if (!PbGlobalData.getInstance().isHQSupport("10")) {
            xhLayout.setVisibility(View.GONE);
        }

        if (!PbGlobalData.getInstance().isHQSupport("7")) {
            gjsLayout.setVisibility(View.GONE);
        }

        if (!PbGlobalData.getInstance().isHQSupport("0") && !PbGlobalData.getInstance().isHQSupport("5")) {
            gpLayout.setVisibility(View.GONE);
        }

        if (!PbGlobalData.getInstance().isHQSupport("6")) {
            gpqqLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_public_head_right_wdhq:
                saveSettings();
                finish();
                break;
            case R.id.tv_public_head_left:
                finish();
                break;
        }
    }

    /**
     * A user list holding a single entry with an empty shortName is treated as empty and cleared
     * before saving. Example: a list of one entry whose shortName is "" is saved empty, while two
     * entries where one has an empty name are saved unchanged.
     */
    private void saveSettings() {
        // 只有一个空数据时清空"自选"板块
        if (userSelectedList.size() == 1 && userSelectedList.get(0).shortName.isEmpty()) {
            userSelectedList.clear();
        }

        PbMineHQDataManager.getInstance().saveMyHqSettingData(userSelectedList);
    }

    /**
     * Copies the view's current rendering into a new ImageView, so the copy, not the real grid
     * cell, is what flies across the screen.
     */
    private ImageView createViewSnapshot(View view) {
        // Dropping any old cache first makes the drawing cache rebuild from the view's current
        // state.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap snapshot = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        ImageView imageView = new ImageView(PbMyHqHeadSettingActivity.this);
        imageView.setImageBitmap(snapshot);
        return imageView;
    }

    /**
     * Places the view at window coordinates by adding it to the parent and using x and y as left
     * and top margins. This relies on the parent being the LinearLayout from createOverlayLayout,
     * so the LinearLayout params apply. Example: location {120, 480} puts the view 120 px from the
     * left and 480 px from the top of the overlay.
     */
    private View attachViewAt(ViewGroup parent, View view, int[] location) {
        int x = location[0], y = location[1];
        parent.addView(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Adds a new full-size LinearLayout to the window's decor view so views placed in it draw
     * above the page content; each call adds another overlay.
     */
    private ViewGroup createOverlayLayout() {
        ViewGroup rootLayout = (ViewGroup) getWindow().getDecorView();
        LinearLayout overlayLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(params);
        rootLayout.addView(overlayLayout);
        return overlayLayout;
    }

    /**
     * Flies the snapshot from one window position to another over 300 ms, then commits the move in
     * the adapters; toUserGrid tells which side is the source, and flag is the group code that
     * picks the group adapter.
     */
    private void animateItemToTarget(View source, int[] from, int[] to, PbMineHQModel model, GridView targetGrid, boolean toUserGrid, int flag) {
        // start_location is read from source before it is attached to the overlay, and it becomes
        // the margin position in attachViewAt.
        int[] start_location = new int[2];
        source.getLocationInWindow(start_location);
        ViewGroup overlay = createOverlayLayout();
        View view = attachViewAt(overlay,
                source, start_location);

        // TranslateAnimation takes x deltas then y deltas, so from[0] to to[0] drives the
        // horizontal move and from[1] to to[1] the vertical one.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                from[0], to[0], from[1], to[1]);
        translateAnimation.setDuration(300L);

        AnimationSet set = new AnimationSet(true);
        // Fill-after is off, and the view is removed from the overlay when the animation ends.
        set.setFillAfter(false);
        set.addAnimation(translateAnimation);

        view.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The snapshot leaves the overlay before the adapters change, so the real entry
                // appears in its new grid only after the flight.
                overlay.removeView(view);
                // Moving out of the user grid: the user adapter drops the entry, and the group
                // adapter named by flag reveals the entry it had added hidden; flag -1 matches no
                // branch, so only the removal happens.
                if (toUserGrid) {
                    userDragAdapter.remove();
                    if (flag == 1) {
                        qhAdapter.setVisible(true);
                        qhAdapter.notifyDataSetChanged();
                    } else if (flag == 3) {
                        wpAdapter.setVisible(true);
                        wpAdapter.notifyDataSetChanged();
                    } else if (flag == 4) {
                        xhAdapter.setVisible(true);
                        xhAdapter.notifyDataSetChanged();
                    } else if (flag == 5) {
                        gjsAdapter.setVisible(true);
                        gjsAdapter.notifyDataSetChanged();
                    } else if (flag == 0) {
                        gpAdapter.setVisible(true);
                        gpAdapter.notifyDataSetChanged();
                    } else if (flag == 2) {
                        gpqqAdapter.setVisible(true);
                        gpqqAdapter.notifyDataSetChanged();
                    } else if (flag == 7) {
                        qhqqAdapter.setVisible(true);
                        qhqqAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Moving into the user grid: the group adapter named by flag drops the entry,
                    // then the user adapter reveals its hidden copy. An unknown flag skips any
                    // removal but still reveals the user grid, hence the early return.
                    if (flag == 1) {
                        qhAdapter.remove();
                    } else if (flag == 3) {
                        wpAdapter.remove();
                    } else if (flag == 4) {
                        xhAdapter.remove();
                    } else if (flag == 5) {
                        gjsAdapter.remove();
                    } else if (flag == 0) {
                        gpAdapter.remove();
                    } else if (flag == 2) {
                        gpqqAdapter.remove();
                    } else if (flag == 7) {
                        qhqqAdapter.remove();
                    } else {
                        userDragAdapter.setVisible(true);
                        userDragAdapter.notifyDataSetChanged();
                        return;
                    }

                    userDragAdapter.setVisible(true);
                    userDragAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Dispatches by grid id. A tap in the user grid moves the entry to its group grid; a tap in a
     * group grid calls moveItemToGrid with that grid's code (QH 1, WP 3, XH 4, GJS 5, GP 0, GPQQ
     * 2, QHQQ 7). These codes must match the ones set in findMarketGroup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] startPos = new int[2];
        switch (parent.getId()) {
            case R.id.userGridView:
                ImageView imageView0 = createViewSnapshot(view);
                if (imageView0 != null) {
                    TextView textView0 = (TextView) view.findViewById(R.id.text_item);
                    // The start point is the window position of the cell's text view, not of the
                    // whole cell.
                    textView0.getLocationInWindow(startPos);

                    final PbMineHQModel model = ((PbDragAdapter) parent.getAdapter()).getItem(position);
                    final ImageView finalImageView = imageView0;
                    final int finalPosition = position;
                    // Sets currentGroup, which both prepareTargetGrid calls and the animation
                    // listener read.
                    findMarketGroup(model);

                    // First phase: adds the entry hidden to its group grid so that grid has a cell
                    // for it when the end point is read later.
                    prepareTargetGrid(model, true, null);
                    // Entries with an empty shortName get no animation and no setRemove call.
                    if (model == null || model.shortName.isEmpty()) break;
                    // The 50 ms delay lets the target grid lay out the newly added cell before its
                    // location is read; the final copies are needed because the Runnable is an
                    // anonymous class.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endPos = new int[2];
                                // Second phase: with isDragging false, prepareTargetGrid writes
                                // the window position of the group grid's last visible child into
                                // endPos.
                                prepareTargetGrid(null, false, endPos);

                                animateItemToTarget(finalImageView, startPos, endPos,
                                        model, userGridView, true, currentGroup);
                                // setRemove gets the clicked position right after the animation
                                // starts; remove() runs on the same adapter only when the
                                // animation ends.
                                userDragAdapter.setRemove(finalPosition);
                            } catch (Exception localException) {
                                // If reading the end point throws, the snapshot animates from
                                // startPos to startPos and stays put for 300 ms. The same
                                // setRemove call and animation-end updates still run, so the move
                                // completes without the flight.
                                animateItemToTarget(finalImageView, startPos, startPos,
                                        model, userGridView, true, currentGroup);
                                userDragAdapter.setRemove(finalPosition);
                            }
                        }
                    }, 50L);
                }
                break;
            case R.id.myHqSettingGridViewQH:
                // The integer is the group code, passed on as flag to the animation listener.
                moveItemToGrid(parent, view, position, 1, qhGridView, qhAdapter, false);
                break;
            case R.id.myHqSettingGridViewWP:
                moveItemToGrid(parent, view, position, 3, wpGridView, wpAdapter, false);
                break;
            case R.id.myHqSettingGridViewXH:
                moveItemToGrid(parent, view, position, 4, xhGridView, xhAdapter, false);
                break;
            case R.id.myHqSettingGridViewGJS:
                moveItemToGrid(parent, view, position, 5, gjsGridView, gjsAdapter, false);
                break;
            case R.id.myHqSettingGridViewGP:
                moveItemToGrid(parent, view, position, 0, gpGridView, gpAdapter, false);
                break;
            case R.id.myHqSettingGridViewGPQQ:
                moveItemToGrid(parent, view, position, 2, gpqqGridView, gpqqAdapter, false);
                break;
            case R.id.myHqSettingGridViewQHQQ:
                moveItemToGrid(parent, view, position, 7, qhqqGridView, qhqqAdapter, false);
                break;
        }
    }

    /**
     * Looks up the grid and adapter for currentGroup and works in two modes. With isDragging true
     * it adds model hidden to that adapter; otherwise it fills outLocation with the window
     * position of the grid's last visible child. For a code with no branch, such as -1, it does
     * neither.
     */
    private int prepareTargetGrid(PbMineHQModel model, boolean isDragging, int[] outLocation) {
        PbMyGridView targetGrid = null;
        PbOtherAdapter targetAdapter = null;

        if (currentGroup == 1) {
            targetGrid = qhGridView;
            targetAdapter = qhAdapter;
        } else if (currentGroup == 4) {
            targetGrid = xhGridView;
            targetAdapter = xhAdapter;
        } else if (currentGroup == 3) {
            targetGrid = wpGridView;
            targetAdapter = wpAdapter;
        } else if (currentGroup == 5) {
            targetGrid = gjsGridView;
            targetAdapter = gjsAdapter;
        } else if (currentGroup == 0) {
            targetGrid = gpGridView;
            targetAdapter = gpAdapter;
        } else if (currentGroup == 2) {
            targetGrid = gpqqGridView;
            targetAdapter = gpqqAdapter;
        } else if (currentGroup == 7) {
            targetGrid = qhqqGridView;
            targetAdapter = qhqqAdapter;
        }

        if (targetGrid != null && targetAdapter != null) {
            if (isDragging) {
                targetAdapter.setVisible(false);
                targetAdapter.addItem(model);
            } else {
                // getChildAt takes an index among the attached children, but
                // getLastVisiblePosition returns an adapter position; they are the same only while
                // the grid is scrolled to its top. A null child would throw here, and that
                // exception is handled by the caller's catch, which finishes the move in place.
                targetGrid.getChildAt(targetGrid.getLastVisiblePosition()).getLocationInWindow(outLocation);
            }
        }

        return currentGroup;
    }

    /**
     * Moves an entry from a group grid into the user grid. The entry is added hidden to the user
     * adapter at once, and after 50 ms the snapshot flies to the user grid's last visible child,
     * falling back to an in-place animation when that child's location cannot be read.
     */
    private void moveItemToGrid(AdapterView<?> parent, View view, int position, int flag, GridView targetGrid, PbOtherAdapter adapter, boolean isUserSelected) {
        ImageView imageView = createViewSnapshot(view);
        if (imageView != null) {
            TextView textView = (TextView) view.findViewById(R.id.text_item);
            TextView textView2 = (TextView) view.findViewById(R.id.text_item_null);
            int[] start_Location = new int[2];
            textView.getLocationInWindow(start_Location);

            final PbMineHQModel model = ((PbOtherAdapter) parent.getAdapter()).getItem(position);
            final ImageView finalImageView = imageView;
            final int finalPosition = position;

            // With isUserSelected true, the entry is instead routed to its group grid through
            // findMarketGroup and prepareTargetGrid, with no animation.
            if (isUserSelected) {
                findMarketGroup(model);
                prepareTargetGrid(model, true, null);
            } else {
                // A null model or an empty shortName returns before any adapter is touched.
                if (model == null || model.shortName.isEmpty()) return;
                // Hiding before adding lets the new last cell be laid out without showing until
                // onAnimationEnd reveals it.
                userDragAdapter.setVisible(false);
                userDragAdapter.addItem(model);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            int[] endPos = new int[2];
                            userGridView.getChildAt(userGridView.getLastVisiblePosition())
                                    .getLocationInWindow(endPos);

                            animateItemToTarget(finalImageView, start_Location, endPos, model,
                                    targetGrid, false, flag);
                            // The source group adapter gets the clicked position; its remove()
                            // runs when the animation ends, chosen by flag.
                            adapter.setRemove(finalPosition);
                        } catch (Exception localException) {
                            animateItemToTarget(finalImageView, start_Location, start_Location, model,
                                    targetGrid, false, flag);
                            adapter.setRemove(finalPosition);
                        }
                    }
                }, 50L);
            }
        }
    }
}

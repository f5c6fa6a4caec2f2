/*
 * Covers the watch list from end to end: four instruments are added with the "+" of their search
 * results, shown on page 803000 inside PbFirstMainActivity, edited on PbSelfStockEditActivity,
 * read back by a second service instance, and finally removed one more through PbSelfStockManager.
 * codes reads the manager's shared list and names reads the rendered rows. Each step starts from
 * the state the previous one left, so the steps must run in this order.
 */
package com.galrero.pbmobile.selfstock;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.cell;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.open;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.rowName;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.rows;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.startApp;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6: the watch list (803000): add, reorder (803001), remove, and the list kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfStockTest {

    private Application app;
    private PbFirstMainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the module as this process starts it: its list file in this app's files folder
        PbSelfStockService.getInstance().Init(app, PbUIManager.getInstance());
        main = startApp();
    }

    @Test
    public void addReorderRemoveAndKeptAfterRestart() {
        // add 贵州茅台, 万科A, 宁德时代 and 中国平安 with the "+" of their search results
        PbStockSearchActivity search = open(801003, main, new Intent(), PbStockSearchActivity.class);
        EditText input = search.findViewById(R.id.edit_public_head_middle);
        ListView results = search.findViewById(R.id.fast_search_lv);
        // Each pass replaces the text and uses row 0, so each code must be its own first result.
        for (String code : new String[] {"600519", "000002", "300750", "601318"}) {
            input.setText(code);
            waitFor("a result for " + code, () -> results.getAdapter().getCount() > 0);
            // The "+" of a freshly built row acts on that row's instrument.
            results.getAdapter().getView(0, null, results).findViewById(R.id.img_btn_item_add_minus).performClick();
        }
        // The list keeps the order the instruments were added in.
        waitFor("all four in the watch list", () -> codes().equals(Arrays.asList("600519", "000002", "300750", "601318")));

        // the watch list page shows them with their prices
        Intent intent = new Intent();
        intent.putExtra("pageId", 803000);
        // Page 803000 opens in the main activity, and watchList picks its fragment out of it.
        PbSelfStockFragment page = watchList(open(803000, main, intent, PbFirstMainActivity.class));
        ListView list = page.getView().findViewById(R.id.lv_pb_mystock_listview);
        // The last row's first cell no longer starting with "-" is taken as the sign that prices
        // have arrived.
        waitFor("the watch list rows", () -> rows(list).getCount() == 4 && !cell(list, 3, 0).startsWith("-"));
        assertEquals(Arrays.asList("贵州茅台", "万科A", "宁德时代", "中国平安"), names(list));

        // edit (803001): pin 宁德时代 to the top, check 贵州茅台 and delete it, then 中国平安, done
        page.getView().findViewById(R.id.tv_public_head_left).performClick();
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        PbSelfStockEditActivity edit = Robolectric.buildActivity(PbSelfStockEditActivity.class, next).setup().get();
        ListView editList = edit.findViewById(R.id.pb_self_edit_dslvlist);
        // its title bar holds the title and 完成; each row shows its pin and drag controls
        assertTrue(edit.findViewById(R.id.tv_public_head_right).getTop() < edit.findViewById(R.id.tv_public_head_middle_name).getBottom());
        assertNotNull(((ImageView) editRow(editList, 0).findViewById(R.id.pb_mystock_edit_zhiding)).getDrawable());
        assertNotNull(((ImageView) editRow(editList, 0).findViewById(R.id.drag_handle)).getDrawable());
        // Trace: [600519, 000002, 300750, 601318]. Pinning row 2 gives [300750, 600519, 000002,
        // 601318]. Row 1 is then 600519, which is checked and deleted, leaving [300750, 000002,
        // 601318]. Row 2 is then 601318.
        editRow(editList, 2).findViewById(R.id.pb_mystock_edit_zhiding).performClick();
        editRow(editList, 1).findViewById(R.id.check_pb_mystock_edit_checkbox).performClick();
        edit.findViewById(R.id.btn_pb_mystock_edit_delete).performClick();
        editRow(editList, 2).findViewById(R.id.check_pb_mystock_edit_checkbox).performClick();
        // 中国平安, checked, is swiped off by its handle: its check goes with it
        swipeAway(editList, 2);
        // The count falls to zero because the swiped row's check left with the row.
        assertEquals("删除(0)", ((TextView) edit.findViewById(R.id.btn_pb_mystock_edit_delete)).getText().toString());
        // Pressing delete with nothing checked must leave the two rows as they are.
        edit.findViewById(R.id.btn_pb_mystock_edit_delete).performClick();
        edit.findViewById(R.id.tv_public_head_right).performClick();
        // The new list reaches the manager after 完成, and not at once.
        waitFor("the edited watch list", () -> codes().equals(Arrays.asList("300750", "000002")));
        ListView edited = watchList(open(803000, main, intent, PbFirstMainActivity.class)).getView()
                .findViewById(R.id.lv_pb_mystock_listview);
        waitFor("the edited rows", () -> names(edited).equals(Arrays.asList("宁德时代", "万科A")));

        // a restart reads the stored list back
        final List<String> restored = new ArrayList<>();
        // A fresh instance rather than getInstance, so what it returns can only come from the
        // stored list.
        PbSelfStockService restarted = new PbSelfStockService();
        restarted.Init(app, new PbModuleCallbackInterface() {
            @Override
            public void DataAllReturn(int moduleId, int reservId, int owner, int recver, int requestNO, int functionNO,
                                      long errorCode, int isLastPack, int size, String data) {
                // The reply is a JSON object whose "data" array holds one object per instrument,
                // each with a "code".
                for (Object o : (JSONArray) ((JSONObject) JSONValue.parse(data)).get("data")) {
                    restored.add(((JSONObject) o).getAsString("code"));
                }
            }

            @Override
            public void DataPush(int moduleId, int reservId, int functionNO, long errorCode, int size, String data) {
            }
        });
        restarted.sycSelfStock(-1, -1);
        // The assertion runs straight after the call, so the reply must come back inside
        // sycSelfStock.
        assertEquals(Arrays.asList("300750", "000002"), restored);

        // a detail page's 删自选 takes one off
        PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", new PbCodeInfo((short) 1001, "000002"));
        waitFor("万科A taken off", () -> codes().equals(Arrays.asList("300750")));
    }

    private static List<String> codes() {
        List<String> codes = new ArrayList<>();
        // Reads the shared manager, which every page and the service in this test update.
        for (PbCodeInfo info : PbSelfStockManager.getInstance().getSelfStockList()) {
            codes.add(info.ContractID);
        }
        return codes;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            names.add(rowName(list, i));
        }
        return names;
    }

    private static PbSelfStockFragment watchList(Activity main) {
        // Searches every fragment of the main activity, since the page is one of several.
        for (Fragment f : ((PbFirstMainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof PbSelfStockFragment) {
                return (PbSelfStockFragment) f;
            }
        }
        // An AssertionError makes a missing page show as a test failure.
        throw new AssertionError("no watch list page");
    }

    private static View editRow(ListView list, int i) {
        // A freshly built row, so clicks on its controls act on position i through the adapter.
        return list.getAdapter().getView(i, null, list);
    }

    /** Swipes row i of the edit list sideways by its drag handle, the list's remove gesture. */
    private static void swipeAway(ListView list, int i) {
        // getChildAt takes an on-screen index, so the first visible position is subtracted.
        View handle = list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.drag_handle);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's window position minus the list's, plus half its size, gives the handle's
        // centre in list coordinates.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifts 100 ms later, 60% of the list's width to the left, with no move events in between.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - list.getWidth() * 0.6f, y, 0));
    }
}

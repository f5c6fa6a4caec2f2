/*
 * Queries records for a date range (function number 9113) and shows them in a list, or shows an
 * empty view when there are none or the query fails. The range starts as the week ending today.
 * Each date box opens a DatePickerDialog whose choice updates both the year/month/day fields and a
 * yyyyMMdd string. The query button checks that start is not after end, hides both views, shows a
 * progress dialog and sends the two strings. messageHandler closes the progress dialog when the
 * reply arrives and picks which view to show.
 */
package com.galrero.pbmobile.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbXgsgPhListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Calendar;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgPhFragment extends PbBaseFragment implements View.OnClickListener {

    private int startCode;
    private int endCode;
    private View rootView;

    private Button queryButton;

    private EditText startDateEdit;
    private EditText endDateEdit;

    private ListView listView;
    private RelativeLayout emptyView;
    private PbXgsgPhListViewAdapter adapter;
    private JSONArray dataArray;
    /**
     * Five slots are allocated, but only slot 0 is written, with the ID of the latest query.
     */
    private int[] requestIds;

    public DatePickerDialog mDatePickerDialog;
    /**
     * Tells the shared dateSetListener which date the open picker edits; showDatePicker sets it
     * before each picker opens.
     */
    private boolean setstrstarttime = true;

    /**
     * Months here are 1-based: they are converted to the picker's 0-based month on open and back
     * again on set. initView replaces these initial values through initDefaultDates.
     */
    private int mStartYear = 2015, mStartMonth = 1, mStartDay = 1;
    private int mEndYear = 2015, mEndMonth = 1, mEndDay = 1;
    /**
     * yyyyMMdd strings sent as fields "171" and "172"; they are null until initDefaultDates runs.
     */
    private String strstarttime = null;
    private String strendtime = null;
    public Dialog mProgress;

    /**
     * Builds the loading dialog on first use and reuses it until closeProgress drops it; the user
     * cannot cancel it.
     */
    protected void showProgress() {
        if (null == mProgress) {
            mProgress = new Dialog(mActivity, R.style.AlertDialogStyle);
            mProgress.setContentView(R.layout.pb_list_loading);
            TextView textView = (TextView) mProgress.findViewById(R.id.loading_text);
            textView.setText("查询中，请稍候......");
            mProgress.setCancelable(false);
        }
        mProgress.show();
    }
    protected void closeProgress() {
        // Only a showing dialog is closed and dropped, so the next showProgress builds a new one;
        // a dialog that was built but is hidden is kept.
        if(mProgress != null && mProgress.isShowing()) {

            mProgress.cancel();
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    public View initView() {
        // refreshMonitorPage must run before initDefaultDates, which writes into the date boxes it
        // looks up; openAccountActivity only sets codes and needs no views.
        rootView = View.inflate(mActivity, R.layout.pb_gg_xgsg_ph, null);
        openAccountActivity();
        refreshMonitorPage();
        initDefaultDates();
        mBaseHandler = messageHandler;
        return rootView;
    }

    private void refreshMonitorPage() {
        startDateEdit = (EditText) rootView.findViewById(R.id.xgsg_startdate);
        endDateEdit = (EditText) rootView.findViewById(R.id.xgsg_enddate);
        startDateEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);
        queryButton = (Button) rootView.findViewById(R.id.xgsg_zq_cx);
        queryButton.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
        dataArray = new JSONArray();
        adapter = new PbXgsgPhListViewAdapter(getActivity(),dataArray, messageHandler);
        listView.setAdapter(adapter);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.xgxg_wu);
        // Starts on the empty view until a query returns rows.
        updateViewState(2);
    }

    private void openAccountActivity() {
        // Only sets the range codes, page ID and request ID slots; no account lookup happens here.
        startCode = 802150;
        endCode = 802150;
        mPagerId = 802150;
        requestIds = new int[5];

    }

    PbHandler messageHandler = new PbHandler() {
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle data = msg.getData();
            if (data == null)
                return;

            int requester = data.getInt("functionNO");
            switch (msg.what) {
                case 1000: {
                    JSONObject jData = (JSONObject) data.getSerializable("jData");
                    if (jData == null)
                        return;

                    // A negative field "1" marks a failed reply. The progress dialog closes first,
                    // then a new dialog shows field "2", and confirming it switches to the empty
                    // view.
                    if (PbSTD.StringToInt(jData.getAsString("1")) < 0)
                    {
                        closeProgress();
                        String errMsg = jData.getAsString("2");
                        new PbAlertDialog(mActivity).builder()
                                .setTitle("委托")
                                .setMsg(errMsg)
                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateViewState(2);
                                    }
                                }).show();
                        return;
                    }
                    switch (requester) {
                        case 9113: {
                            // Rows replace dataArray's contents in place because the adapter holds
                            // this array. When there are no rows, the old contents stay but the
                            // empty view covers them.
                            JSONArray jArrayOrder = (JSONArray) PbTradeData.deepCopy(jData).get("data");
                            // closeProgress runs several times on this path; after the first call
                            // mProgress is null, so the repeats do nothing.
                            closeProgress();
                            if(jArrayOrder.size() > 0) {
                                updateViewState(1);
                                dataArray.clear();
                                dataArray.addAll(jArrayOrder);
                                adapter.notifyDataSetChanged();
                                closeProgress();
                            }else{
                                updateViewState(2);
                            }
                            closeProgress();
                        }
                        break;

                        default:
                            // another query's reply (every reply goes to the page on top, e.g.
                            // the eligibility check after a login): not this page's, its list stays
                            break;
                    }
                }
                break;
                // 1003 and 1004 end the wait the same way: the progress dialog closes and the
                // empty view is shown.
                case 1003:
                case 1004:
                    closeProgress();
                    updateViewState(2);
                    break;
                default:

                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        // Only the two date boxes fall through to the picker; the query button and any other view
        // return early.
        int year, month, day;
        boolean startDate;
        switch (v.getId()) {
            case R.id.xgsg_zq_cx:
                onSearchClick();
                return;

            case R.id.xgsg_startdate:
                startDate = true;
                year = mStartYear;
                month = mStartMonth;
                day = mStartDay;
                break;

            case R.id.xgsg_enddate:
                startDate = false;
                year = mEndYear;
                month = mEndMonth;
                day = mEndDay;
                break;

            default:
                return;
        }
        showDatePicker(startDate, year, month, day);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Example: a picked 0-based month 2 and day 5 become month 3, then "03" and "05" are
            // appended after the year to form yyyyMMdd, which PbViewTools.formatDate turns into
            // the box's text.
            if (setstrstarttime) {
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
                String str_mon = mStartMonth < 10 ? "0" + mStartMonth
                        : mStartMonth + "";
                String str_date = mStartDay < 10 ? "0" + mStartDay : mStartDay
                        + "";
                strstarttime = String.format("%d%s%s", mStartYear, str_mon,
                        str_date);
                startDateEdit.setText(PbViewTools.formatDate(strstarttime));
            } else {
                mEndYear = year;
                mEndMonth = monthOfYear + 1;
                mEndDay = dayOfMonth;
                String str_mon = mEndMonth < 10 ? "0" + mEndMonth : mEndMonth + "";
                String str_date = mEndDay < 10 ? "0" + mEndDay : mEndDay + "";
                strendtime = String
                        .format("%d%s%s", mEndYear, str_mon, str_date);
                endDateEdit.setText(PbViewTools.formatDate(strendtime));
            }
        }
    };

    /**
     * DatePickerDialog expects a 0-based month, hence month - 1.
     */
    private void showDatePicker(boolean startDate, int year, int month, int day) {
        setstrstarttime = startDate;
        mDatePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year,
                month - 1, day);
        mDatePickerDialog.show();
    }

    private void initDefaultDates() {
        // The end date is today. The same Calendar is then moved back one week for the start date,
        // which also rolls the month and year back when needed.
        Calendar c = Calendar.getInstance();
        mEndYear = c.get(Calendar.YEAR);
        mEndMonth = c.get(Calendar.MONTH) + 1;
        mEndDay = c.get(Calendar.DAY_OF_MONTH);
        String str_mon = mEndMonth < 10 ? "0" + mEndMonth : mEndMonth + "";
        String str_date = mEndDay < 10 ? "0" + mEndDay : mEndDay + "";
        strendtime = String.format("%d%s%s", mEndYear, str_mon, str_date);

        c.add(Calendar.WEEK_OF_YEAR, -1);
        mStartYear = c.get(Calendar.YEAR);
        mStartMonth = c.get(Calendar.MONTH) + 1;
        mStartDay = c.get(Calendar.DAY_OF_MONTH);
        str_mon = mStartMonth < 10 ? "0" + mStartMonth : mStartMonth + "";
        str_date = mStartDay < 10 ? "0" + mStartDay : mStartDay + "";
        strstarttime = String.format("%d%s%s", mStartYear, str_mon, str_date);

        startDateEdit.setText(PbViewTools.formatDate(strstarttime));
        endDateEdit.setText(PbViewTools.formatDate(strendtime));
    }

    public void queryXG() {
        // Sends the range as a JSON string with keys "171" and "172"; the reply returns to
        // messageHandler as functionNO 9113.
        JSONObject Date = new JSONObject();
        Date.put("171",strstarttime);// 起始日期
        Date.put("172",strendtime);// 截止日期
        String r = Date.toJSONString();
        requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9113, startCode, endCode, -1, r);
    }

    // 1: list shown, 2: empty view shown, 3: both hidden while loading
    private void updateViewState(int loadState) {
        switch (loadState) {
            case 3:
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case 1:
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 2:
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }
    }

    private void onSearchClick() {
        // Hides both views and shows progress before validating, so an invalid range has to undo
        // both.
        updateViewState(3);
        showProgress();
        boolean valid = false;
        // Compares the year, then the month, then the day; a later field decides only when the
        // earlier ones are equal. Example: 2/28 against 3/1 in the same year is valid by month
        // alone, while 3/10 against 3/5 fails on the day.
        valid = mStartYear <= mEndYear;
        if (mStartYear == mEndYear) {
            valid = mStartMonth <= mEndMonth;
            if (mStartMonth == mEndMonth) {
                valid = mStartDay <= mEndDay;
            }
        }
        if (!valid) {
            Toast.makeText(getActivity(), "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
            closeProgress();
            updateViewState(2);
        } else {
            // Redraws the current rows before the new query is sent; the list itself stays hidden
            // until the reply.
            if(adapter!=null)
                adapter.notifyDataSetChanged();
            queryXG();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        closeProgress();
    }

    @Override
    public void onDestroyView() {
        // Detaches rootView from its parent before the base class teardown.
        if(rootView!=null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

}

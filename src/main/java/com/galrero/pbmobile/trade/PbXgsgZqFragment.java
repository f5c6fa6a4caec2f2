/*
 * Shows a date-range query screen with two date fields, a query button, and a list that has an
 * empty-state layout. initView builds the views, fills the fields with a range from one week ago
 * to today, and installs the message handler as mBaseHandler. A query click checks that the start
 * is not after the end, shows a loading dialog, and sends a list request with function number 9115
 * and both dates. The handler later closes the dialog and shows either the returned rows or the
 * empty layout. Dates are kept as year/month/day ints for validation and as yyyyMMdd strings for
 * the request.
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
import com.galrero.pbmobile.trade.adapter.PbXgsgZqListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Calendar;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Implements the click listener itself, so both date fields and the query button share one
 * onClick.
 */
public class PbXgsgZqFragment extends PbBaseFragment implements View.OnClickListener {


    private View rootView;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private String startDate;
    private String endDate;
    private PbXgsgZqListViewAdapter adapter;
    private ListView listView;
    private JSONArray dataArray;
    private RelativeLayout emptyLayout;
    private Button queryButton;
    private int sourceId;
    private int targetId;
    /**
     * Holds the return value of the last list request in slot 0.
     */
    private int[] resultCodes;
    /**
     * Tells the shared dateSetListener which set of date fields to update; showDatePicker sets it
     * just before each dialog opens.
     */
    private boolean isSelectingStartDate = true;
    /**
     * These 1-based year/month/day defaults are replaced in initDefaultDates during initView.
     */
    private int startYear = 2015;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2015;
    private int endMonth = 1;
    private int endDay = 1;

    /**
     * Loading dialog, created lazily by showProgress and reset to null by closeProgress.
     */
    public Dialog mProgress;

    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = null;
            // Handling ends here when the base class's preHandleMessage returns false.
            if (!preHandleMessage(msg)) {
                return;
            }
            bundle = msg.getData();
            if (null == bundle) {
                return;
            }
            // functionNO tells which request a reply answers; only 9115, the function queryXGED
            // sends, can fill the list.
            int functionNO = bundle.getInt("functionNO");
            switch (msg.what) {
                case 1000:

                    final JSONObject jsonObj = (JSONObject) bundle.getSerializable("jData");
                    if (null == jsonObj) {
                        return;
                    }
                    String errorNo = jsonObj.getAsString("1");
                    // A negative value under key "1" takes the error path: the text under key "2"
                    // is shown in a non-cancelable dialog, and confirming it shows the empty
                    // layout.
                    if (PbSTD.StringToInt(errorNo) < 0) {
                        closeProgress();
                        String info = jsonObj.getAsString("2");

                        PbAlertDialog builder = new PbAlertDialog(mActivity).builder();
                        builder.setTitle("委托").setMsg(info).setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        setListState(2);
                                    }
                                }).show();
                        break;
                    } else {
                        if (functionNO == 9115) {
                            JSONArray resultArray = (JSONArray) jsonObj.get("data");
                            closeProgress();

                            // For a non-empty reply, dataArray (the array given to the adapter's
                            // constructor) is cleared and refilled in place, the list is made
                            // visible, and the adapter is notified. An empty reply shows the empty
                            // layout.
                            if (resultArray.size() > 0) {
                                dataArray.clear();
                                dataArray.addAll(resultArray);
                                setListState(1);
                                adapter.notifyDataSetChanged();
                                closeProgress();
                            } else {
                                setListState(2);
                                closeProgress();
                                setListState(2);
                            }

                        } else {
                            closeProgress();
                            setListState(2);
                        }

                    }
                    break;
                // Messages 1003 and 1004 both just close the loading dialog and show the empty
                // layout.
                case 1003:
                    closeProgress();
                    setListState(2);
                    break;
                case 1004:
                    closeProgress();
                    setListState(2);
                    break;
                default:
                    break;

            }
        }
    };
    public DatePickerDialog mDatePickerDialog;

    @Override
    public View initView() {
        rootView = View.inflate(mActivity, R.layout.pb_gg_xgsg_zq_date, null);
        // Order matters: refreshMonitorPage must look up the date fields before initDefaultDates
        // writes text into them.
        openAccountActivity();
        refreshMonitorPage();
        initDefaultDates();
        // Registers this fragment's handler in the base class field mBaseHandler.
        mBaseHandler = handler;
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
        // The list starts empty, and the empty layout is shown until a query returns rows.
        dataArray = new JSONArray();
        adapter = new PbXgsgZqListViewAdapter(getActivity(), dataArray, handler);
        listView.setAdapter(adapter);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.xgxg_wu);
        setListState(2);
    }

    private void openAccountActivity() {
        // sourceId and targetId are passed unchanged to every Request_ListQuery call below.
        sourceId = 802150;
        targetId = 802150;
        mPagerId = 802150;

        resultCodes = new int[5];

    }

    protected void showProgress() {
        if (mProgress == null) {
            mProgress = new Dialog(mActivity, R.style.AlertDialogStyle);
            mProgress.setContentView(R.layout.pb_list_loading);
            final TextView loadingText = (TextView) mProgress.findViewById(R.id.loading_text);
            loadingText.setText("查询中，请稍候......");
            mProgress.setCancelable(false);
        }
        mProgress.show();
    }

    protected void closeProgress() {
        // Acts only on a showing dialog. The field is cleared, so the next showProgress builds a
        // new dialog with its text and non-cancelable setting.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first closes a loading dialog that may still be up.
        closeProgress();
        int id = v.getId();
        if (id == R.id.xgsg_zq_cx) {
            onQueryClicked();
        } else if (id == R.id.xgsg_startdate) {
            showDatePicker(true, startYear, startMonth, startDay);
        } else if (id == R.id.xgsg_enddate) {
            showDatePicker(false, endYear, endMonth, endDay);
        }
    }

    private void showDatePicker(boolean isStartDate, int year, int month, int day) {
        isSelectingStartDate = isStartDate;
        // Months are stored 1-based, but DatePickerDialog takes 0-based months, so 1 is subtracted
        // here and added back in onDateSet.
        mDatePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month - 1, day);
        mDatePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Zero-pads month and day to build a yyyyMMdd string. Picking 7 March 2024 gives month
            // 2 from the picker, startMonth 3, and startDate "20240307"; the field then shows that
            // string passed through PbViewTools.formatDate.
            if (isSelectingStartDate) {
                startYear = year;
                startMonth = month + 1;
                startDay = day;
                String strStartMonth;
                String strStartDay;

                if (startMonth < 10) {
                    strStartMonth = "0" + startMonth;
                } else {
                    strStartMonth = "" + startMonth;
                }

                if (startDay < 10) {
                    strStartDay = "0" + startDay;
                } else {
                    strStartDay = "" + startDay;
                }
                startDate = String.format("%d%s%s", startYear, strStartMonth, strStartDay);
                startDateEdit.setText(PbViewTools.formatDate(startDate));
            } else {
                // The same padding and formatting steps, applied to the end date fields.
                endYear = year;
                endMonth = month + 1;
                endDay = day;

                String strEndMonth;
                String strEndDay;

                if (endMonth < 10) {
                    strEndMonth = "0" + endMonth;
                } else {
                    strEndMonth = "" + endMonth;
                }

                if (endDay < 10) {
                    strEndDay = "0" + endDay;
                } else {
                    strEndDay = "" + endDay;
                }
                endDate = String.format("%d%s%s", endYear, strEndMonth, strEndDay);
                endDateEdit.setText(PbViewTools.formatDate(endDate));
            }
        }
    };

    private void initDefaultDates() {
        Calendar calendar = Calendar.getInstance();
        // The end date defaults to today; Calendar.MONTH is 0-based, hence the +1.
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH) + 1;
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        String strEndMonth;
        String strEndDay;

        if (endMonth < 10) {
            strEndMonth = "0" + endMonth;
        } else {
            strEndMonth = "" + endMonth;
        }

        if (endDay < 10) {
            strEndDay = "0" + endDay;
        } else {
            strEndDay = "" + endDay;
        }
        endDate = String.format("%d%s%s", endYear, strEndMonth, strEndDay);

        // default start date is one week before today
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        // Calendar.add rolls over month and year, so on 3 January 2024 the start becomes 27
        // December 2023, giving startDate "20231227".
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        String strStartMonth;
        String strStartDay;

        if (startMonth < 10) {
            strStartMonth = "0" + startMonth;
        } else {
            strStartMonth = "" + startMonth;
        }

        if (startDay < 10) {
            strStartDay = "0" + startDay;
        } else {
            strStartDay = "" + startDay;
        }
        startDate = String.format("%d%s%s", startYear, strStartMonth, strStartDay);
        // Both fields are written here, so the date views must already exist.
        startDateEdit.setText(PbViewTools.formatDate(startDate));
        endDateEdit.setText(PbViewTools.formatDate(endDate));
    }

    /**
     * Sends function 9114 with the start date under key "171" and the end date under "172". The
     * handler fills the list only for 9115 replies, so a non-error reply to this request shows the
     * empty layout.
     */
    public void queryXG() {
        JSONObject jObj = new JSONObject();
        jObj.put("171", this.startDate);
        jObj.put("172", this.endDate);
        String data = jObj.toJSONString();
        resultCodes[0] = PbJYDataManager.getInstance().Request_ListQuery(9114, sourceId, targetId, -1, data);
    }

    public void queryXGED() {
        JSONObject jObj = new JSONObject();
        jObj.put("171", this.startDate);
        jObj.put("172", this.endDate);
        String data = jObj.toJSONString();
        // The request's return value is kept in resultCodes[0]; rows are read back only in the
        // handler's functionNO 9115 branch.
        resultCodes[0] = PbJYDataManager.getInstance().Request_ListQuery(9115, sourceId, targetId, -1, data);
    }

    private void onQueryClicked() {
        // Hides both the list and the empty layout while the loading dialog is up.
        setListState(3);
        showProgress();
        boolean isValid = true;
        // Compares year, then month, then day; equal dates pass. Example: start 2024-05-10 and end
        // 2024-05-09 match on year and month, then 10 > 9 marks the range invalid.
        if (startYear > endYear) {
            isValid = false;
        } else if (startYear == endYear) {
            if (startMonth > endMonth) {
                isValid = false;
            } else if (startMonth == endMonth) {
                if (startDay > endDay) {
                    isValid = false;
                }
            }
        }

        // An invalid range shows a toast, undoes the loading state, and sends no request.
        if (!isValid) {
            Toast.makeText(getActivity(), "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
            closeProgress();
            setListState(2);
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        queryXGED();
    }

    // 1: show list, 2: show empty view, 3: hide both
    private void setListState(int type) {
        // Any other value leaves visibility unchanged.
        switch (type) {
            case 1:
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                break;
            case 2:
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog when the fragment stops, so it does not remain on screen.
        closeProgress();
    }

    @Override
    public void onDestroyView() {
        // Detaches the inflated root from its parent before the base class tears the view down.
        if (rootView != null) {

            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }
}

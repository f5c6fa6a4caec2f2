package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Click listener of the cancel button in the option and stock order lists: asks the page's
 * handler to cancel the order of that row, as message 100011 with the row position in arg1.
 */
public class OptionCancelTransactionListener implements View.OnClickListener {

    /** Message the order pages handle to start cancelling an order. */
    public static final int MSG_CANCEL_TRANSACTION = 100011;

    private final int position;
    private final Context context;
    private final Handler handler;

    public OptionCancelTransactionListener(int position, Context context, Handler handler) {
        this.position = position;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Without a handler the click does nothing.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = MSG_CANCEL_TRANSACTION;
        // The row position, not the order itself: the page looks the order up again in its current
        // list when the message arrives, and ignores it when it is out of range.
        msg.arg1 = position;
        handler.sendMessage(msg);
    }
}

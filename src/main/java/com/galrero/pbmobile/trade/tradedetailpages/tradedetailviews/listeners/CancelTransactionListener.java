package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.EntrustListItem;

/**
 * Click listener of an order row's cancel button: asks the page's handler to cancel the order,
 * as message 100011 with the row position in arg1 and the row in obj.
 */
public class CancelTransactionListener implements View.OnClickListener {

    /** Message the page handles to start cancelling an order. */
    public static final int MSG_CANCEL_TRANSACTION = 100011;

    private final int position;
    private final EntrustListItem item;
    private final Handler handler;

    public CancelTransactionListener(int position, EntrustListItem item, Handler handler) {
        this.position = position;
        this.item = item;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Without a handler the click does nothing.
        if (handler == null) {
            return;
        }
        // obtainMessage reuses a pooled Message already aimed at this handler; position and item
        // are the values captured when the row was bound.
        Message msg = handler.obtainMessage();
        msg.what = MSG_CANCEL_TRANSACTION;
        msg.arg1 = position;
        msg.obj = item;
        handler.sendMessage(msg);
    }
}

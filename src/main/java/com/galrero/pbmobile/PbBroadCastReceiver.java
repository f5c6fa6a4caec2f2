/*
 * Reacts to connectivity broadcasts by querying the active network through the foreground activity
 * and storing the result in PbGlobalData. It then either triggers a trade reconnect or shows an
 * offline toast.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.galrero.uimanager.data.PbGlobalData;

// 用于检测网络状态改变的 BroadcastReceiver
public class PbBroadCastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The current activity is needed for both the system service and the toast. With no
        // activity on the stack the broadcast is ignored and the stored status stays unchanged.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null)
            return;
        ConnectivityManager connectMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null)
            return;
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        // A null active network counts as disconnected, while a connection that is still being set
        // up counts as connected.
        boolean isConnected = false;
        if (mNetworkInfo != null)
        {
            isConnected = mNetworkInfo.isConnectedOrConnecting();
        }
        PbGlobalData.getInstance().setNetWorkStatus(isConnected);
        if (isConnected)
        {
            PbGlobalData.getInstance().jyReconnect();
        }
        else
        {
            Toast.makeText(activity, "网络不给力", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Stand-in for the XG push SDK's com.tencent.android.tpush.XGPushShowedResult. The app reads none of its
 * members, so it has none.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}

package cn.priderex.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.priderex.authsdk.http.RequestManager;

/**
 * SDK 页面模板：顶部标题栏（返回键 + 标题），下方为页面内容；带一个等待框。
 * setContentView(int) puts the page's layout below the title bar, so setTitle may be called before
 * or after it.
 */
public class TemplatedActivity extends Activity {

    /** 标题栏 */
    protected View mActionLayout;
    /** 标题 */
    protected TextView mTitle;
    /** 网络请求等待框 */
    protected ProcessDialog processDialog;
    protected RequestManager requestManager;

    private FrameLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.priderex_templated_layout);
        mActionLayout = findViewById(R.id.priderex_action_layout);
        mTitle = (TextView) findViewById(R.id.priderex_title);
        mContent = (FrameLayout) findViewById(R.id.priderex_content);
        findViewById(R.id.priderex_back).setOnClickListener(v -> finish());
        processDialog = new ProcessDialog(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        mContent.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContent, true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 等待框：转圈 + 一行文字，不可取消
     */
    public static class ProcessDialog extends Dialog {

        private final TextView label;

        public ProcessDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(context));
            label = new TextView(context);
            label.setPadding(pad, 0, 0, 0);
            layout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(layout);
        }

        public void setLabel(String text) {
            label.setText(text);
        }
    }
}

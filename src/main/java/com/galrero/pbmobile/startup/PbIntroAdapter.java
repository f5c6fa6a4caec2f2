/*
 * Supplies intro pages to a ViewPager, one per image id, built in code: an image that fills the
 * spare height, an optional caption from the matching texts entry, and, on the final page, two
 * buttons that report 1 or 2 to the listener. Each page view is its own key object, which
 * isViewFromObject and destroyItem rely on.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * 新版本指引页：每页一张图片和一段说明，最后一页有"登录/注册"(按钮1)和"立即体验"(按钮2)
 */
public class PbIntroAdapter extends PagerAdapter {

    /**
     * 指引页按钮回调
     */
    public interface OnBtnClickedListener {
        /**
         * @param btnId 1: 登录/注册  2: 进入程序
         */
        void onBtnClicked(int btnId);
    }

    private final Context context;
    private final int[] resIds;
    private final String[] texts;
    /**
     * Read at click time, so it can be set or changed after pages exist; a click with no listener
     * does nothing.
     */
    private OnBtnClickedListener listener;

    public PbIntroAdapter(Context context, int[] resIds, String[] texts) {
        this.context = context;
        // Null arrays become empty; with no images getCount is 0 and no page is built.
        this.resIds = resIds == null ? new int[0] : resIds;
        this.texts = texts == null ? new String[0] : texts;
    }

    public void setOnBtnClickedListener(OnBtnClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The page count follows the images only, and texts may be shorter.
        return resIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(resIds[position]);
        // Zero height with weight 1 gives the image all the height left after the caption and
        // buttons.
        page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // A missing or null caption just leaves the text view out; 3 images with 2 texts give page
        // 2 no caption.
        if (position < texts.length && texts[position] != null) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setText(texts[position]);
            page.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // With a single image, page 0 is also the last and gets the buttons.
        if (position == resIds.length - 1) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.CENTER);
            buttons.addView(createButton(R.string.IDS_intro_login_register, 1));
            buttons.addView(createButton(R.string.IDS_intro_enter_app, 2));
            page.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    private Button createButton(int textRes, final int btnId) {
        Button button = new Button(context);
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBtnClicked(btnId);
                }
            }
        });
        return button;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Shows a paged new-features screen built from the asset images listed in the app info, with a
 * skip button and a row of dot indicators. The constructor inflates the layout and the dots on the
 * calling thread. It then decodes the images on a single background thread and posts them as one
 * message to FeaturesHandler, which installs the pager adapter. The page listener highlights the
 * dot of the selected page. A null or empty asset list means nothing is inflated or loaded.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewFutresManager implements ViewPager.OnPageChangeListener {
	/**
	 * The code the background task sends, and the only one FeaturesHandler acts on.
	 */
	private static final int MSG_FEATURES_READY = -9999;

	private ViewGroup container;
	private LinearLayout indicatorContainer;
	private Activity activity;
	private String[] assetNames;
	/**
	 * Filled on the background thread, one slot per asset name; a slot stays null when its asset
	 * fails to open or decode.
	 */
	private Drawable[] drawables;

	private View.OnClickListener skipListener;
	private View.OnClickListener pageListener;

	private Handler handler;

	public NewFutresManager(Activity activity, ViewGroup container,
	                        View.OnClickListener pageListener,
	                        View.OnClickListener skipListener) {
		this.activity = activity;
		this.container = container;
		this.skipListener = skipListener;
		this.pageListener = pageListener;
		this.loadFeatures();
	}

	private void loadFeatures() {
		//load from assets
		assetNames = PbGlobalData.getInstance().getPbAppInfo().getAppLoadArr();
		if (assetNames == null ) {
			return;
		}else if(assetNames.length<1){
			return;
		}

		// setupViews runs before the task is submitted because it assigns handler; the task
		// dereferences handler, so reversing these steps would let the task run against a null
		// field.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		setupViews();
		executorService.execute(() -> {
			decodeDrawables();

			Message msg = handler.obtainMessage();
			msg.what = MSG_FEATURES_READY;
			msg.obj = drawables;
			msg.sendToTarget();
		});
	}

	private void setupViews() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View featuresLayout = inflater.inflate(R.layout.pb_new_features, null, false);
		featuresLayout.findViewById(R.id.iv_skip_features).setOnClickListener(skipListener);

		final ViewPager vp = (ViewPager) featuresLayout.findViewById(R.id.new_features_container);
		// Created on the thread running the constructor and bound to that thread's looper, so the
		// adapter is set on that same thread.
		handler = new NewFutresManager.FeaturesHandler(activity, vp, pageListener);

		container.addView(featuresLayout);

		this.indicatorContainer = (LinearLayout) featuresLayout.findViewById(R.id.vp_indicator_container);
		indicatorContainer.setVisibility(View.VISIBLE);
		// One dot per asset name, so the dot count matches the page count; only the first dot
		// starts checked.
		for (int i = 0; i < assetNames.length; i++) {
			ImageView indicator = new ImageView(activity);
			indicator.setImageResource(i == 0 ?
					R.drawable.pb_new_features_dot_checked : R.drawable.pb_new_features_dot_unchecked);
			indicatorContainer.addView(indicator);
			// addView has already given the dot LinearLayout params, so this cast holds; they are
			// then set to wrap content with 15-pixel side margins.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.leftMargin = 15;
			params.rightMargin = 15;
			indicator.setLayoutParams(params);
		}
		vp.addOnPageChangeListener(this);
	}

	//heavy method, need to async
	private void decodeDrawables() {
		//load from assets
		this.drawables = new Drawable[assetNames.length];
		// Each asset is handled on its own: an exception is printed and the loop moves on, and the
		// stream is closed in finally whether or not decoding succeeded.
		for (int i = 0; i < assetNames.length; i++) {
			InputStream is = null;
			String name = assetNames[i];
			try {
				is = new BufferedInputStream(activity.getAssets().open(name));
				drawables[i] = Drawable.createFromStream(is, name);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				PbHttpUtils.closeStream(is);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Re-marks every dot; for example, with four dots and position 2, only the third dot gets
		// the checked image.
		for (int i = 0, m = indicatorContainer.getChildCount(); i < m; i++) {
			ImageView imageView = (ImageView) indicatorContainer.getChildAt(i);
			imageView.setImageResource(i == position ? R.drawable.pb_new_features_dot_checked
					: R.drawable.pb_new_features_dot_unchecked);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Static, so it holds no reference to the manager, only the pager, context and click listener
	 * it needs.
	 */
	private static class FeaturesHandler extends Handler {
		private final Context context;
		private ViewPager vp;
		private final View.OnClickListener clickListener;

		private FeaturesHandler(Context context, ViewPager vp, View.OnClickListener clickListener) {
			this.context = context;
			this.vp = vp;
			this.clickListener = clickListener;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_FEATURES_READY:
					// msg.obj carries the drawables array, so any null slot from a failed decode
					// reaches the adapter as it is.
					vp.setAdapter(new NewFeaturePagerAdapter(
							context, (Drawable[]) msg.obj, clickListener));
					break;
			}
		}
	}
}

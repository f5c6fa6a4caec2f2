/*
 * Loads the startup advertisement image off the main thread and shows it on the given view, unless
 * dismiss has already hidden that view. A file saved under the app's config directory takes
 * precedence; otherwise a bundled drawable is used. Loading starts in the constructor.
 */
package com.galrero.pbmobile.startup.startupadv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartupImgLoader {
	private Context context;
	private final ExecutorService loadExecutor;
	private final Handler mainHandler;
	private final View advView;

	private final String advFileName = "pbadv.png";
	private Drawable advDrawable;
	/**
	 * Written and read only inside tasks posted to mainHandler, so both run on the main thread in
	 * the order they were posted.
	 */
	private boolean dismissed;

	public StartupImgLoader(Context context, View advView) {
		this.context = context;
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.advView = advView;
		this.loadExecutor = Executors.newSingleThreadExecutor();
		startLoading();
	}

	private void loadAdvDrawable() {
		if(advView == null ){
			return ;
		}

		final String dataPath = context.getFilesDir().getAbsolutePath();
		// The path has the form filesDir/CONF_PATH/pbadv.png.
		File file = new File(dataPath + "/" + PbGlobalData.CONF_PATH + "/" + advFileName);
		if (file.exists()) {
			advDrawable = Drawable.createFromPath(file.getAbsolutePath());
		} else {
			// Used whenever no saved image exists, so the view always gets some background.
			advDrawable = context.getResources().getDrawable(R.drawable.pb_loading);
		}

	}

	public void dismiss() {
		// Posted rather than run directly so the flag and the visibility change happen on the main
		// thread, whatever thread calls this.
		mainHandler.post(() -> {
			if(advView == null ){
				return ;
			}
			dismissed = true;
			advView.setVisibility(View.GONE) ;
		});
	}

	private void startLoading() {
		this.loadExecutor.execute(() -> {
			loadAdvDrawable();

			// The drawable is applied on the main thread after the load completes. It is skipped
			// if a dismiss has already run.
			mainHandler.post(()->{
				if(advView == null || dismissed){
					return ;
				}
				advView.setVisibility(View.VISIBLE);
				advView.setBackground(getAdvDrawable());
			});

		});
	}

	public Drawable getAdvDrawable() {
		return advDrawable;
	}
}

/*
 * Captures preview frames from a legacy android.hardware.Camera device into a small pool of
 * reusable byte arrays that a consumer pulls one at a time. The expected call order is initByDevId
 * to open a device, then startCap to apply size, format and frame rate, register this object as
 * preview callback, set display orientation and start preview, and finally stopCap or destroy.
 * onPreviewFrame keeps the two newest frames in two slots; getRawData lends the older one to the
 * caller and returns the previously lent array to the camera queue. A read-write lock guards the
 * buffer array and the slots, while static helpers report devices and capabilities as colon and
 * semicolon separated strings.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint({"NewApi", "DefaultLocale"})
public class VideoCatch implements AutoFocusCallback, PreviewCallback{
	
	private static final String TAG = "VideoCatch";
	
	private static final boolean SHOW_FPS = false;
	
	// Texture name given to the SurfaceTexture that the camera previews into; frame data itself
	// arrives through onPreviewFrame, not through this texture.
	private static final int MAGIC_TEXTURE_ID = 10;
	private static final int PRE_DATA_COUNT = 4;
	// Camera fps ranges are expressed in frames per second times 1000, so 30000 means 30 fps; this
	// factor converts both ways.
	private static final int RATE_SCALE = 1000;
	
	// Shared by every instance; when set before construction, the new instance previews into it
	// instead of its own texture.
	private static SurfaceTexture mPreviewTexture; 
	
	public SurfaceTexture mSurfaceTexture; // 预览的SurfaceTexture
	private Camera mCamera; // 预览的Camera设备
	private ReentrantReadWriteLock mBuffersLock;
	private byte mBufferDatas[][]; // 保存帧数据,给JNI和Java使用的数据
	// mCurData1 holds the older pending frame, mCurData2 the newest, and mJniUseData the array
	// currently lent out by getRawData.
	private byte mCurData1[], mCurData2[], mJniUseData[];
	private boolean mBPreview; // 预览是否开启
	private boolean mBPreviewCallback; // 是否采集数据中
	private BaseHelper mBaseHelper;
	
	private CameraInfo mCameraInfo; // 当前设备
	
	private int mFpsCount, mGetFpsCount, mGetDataFpsCount; // fps计数
	private long mTime; // fps计时
	
	// ==============================================
	
	public static SurfaceTexture getPreviewTexture() { // 获取预览纹理
		return mPreviewTexture;
	}

	public static void setPreviewTexture(SurfaceTexture surfaceTexture) { // 设置预览纹理
		VideoCatch.mPreviewTexture = surfaceTexture;
	}
	
	public VideoCatch(BaseHelper baseHelper){
		mSurfaceTexture= new SurfaceTexture(MAGIC_TEXTURE_ID); // 预览的SurfaceTexture
		mCamera = null; // 预览的Camera设备
		mBuffersLock = new ReentrantReadWriteLock(); // 帧数据的锁
		mBufferDatas = new byte[PRE_DATA_COUNT][]; // 帧数据
		mCurData1 = null; mCurData2 = null; mJniUseData = null; // 帧数据缓存
		mBPreview = false; // 是否预览中
		mBPreviewCallback = false; // 是否正在采集数据中
		mBaseHelper = null; // BaseHelper类
		mCameraInfo = null; // 当前设备
		
		mFpsCount = 0; // 每间隔时间的采集和获取数据计数
		mGetFpsCount = 0; // 帧率计算:获取多少帧
		mGetDataFpsCount = 0; // 采集数据帧率:每次Open累计采集多少帧
		mTime = 0; // fps计时
		
		mBaseHelper = baseHelper; // BaseHelper类
		mBPreview = false;
		mCamera = null;
		
		// A static texture set through setPreviewTexture takes precedence, replacing the texture
		// created above.
		if (null != mPreviewTexture) {
			mSurfaceTexture = mPreviewTexture;
		}
	}
	
	// ==============================================
	
	public static String EnumerateDeviceNames() {
		// Builds "index:facing;" entries, for example
		// "0:CAMERA_FACING_BACK;1:CAMERA_FACING_FRONT;" for two cameras, or an empty string when
		// there are none.
		int devNum = Camera.getNumberOfCameras();
		StringBuffer devNames = new StringBuffer("");
		if (devNum > 0) {
			for (int devIndex = 0; devIndex < devNum; devIndex++) { // 遍历设备
				CameraInfo camInfo = new CameraInfo();
				Camera.getCameraInfo(devIndex, camInfo);
				String devName = getDevName(camInfo.facing);
				devNames.append(devIndex).append(":").append(devName).append(";");
			}
		}
		return devNames.toString();
	}
	
	/* 获取支持的分辨率，编码格式，fps   格式为：宽:高:编码格式:fps;宽:高:编码格式:fps;... */
	public static String GetDeviceCapabilities(int devIndex) {
		Log.d(TAG, "GetDeviceCapabilities  begin  " + devIndex);
		Camera camera = null;
		String ret = "";
		try {
			// A single open attempt; the camera is released right after reading, and an empty
			// string is returned if opening fails or throws.
			camera = openCamera(devIndex, 1);
			if (null != camera) {
				ret = CameraDeviceCapabilities(camera);
				closeCamera(camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "GetDeviceCapabilities  end  " + devIndex);
		return ret;
	}
	
	// 获取摄像头信息
	private static String CameraDeviceCapabilities(Camera mCamera) {
		if (mCamera == null) {
			return "";
		}
		/* 获取支持的分辨率，编码格式，fps   格式为：宽:高:编码格式:fps;宽:高:编码格式:fps;... */
		StringBuffer sb = new StringBuffer("");
		try {
			int minFps = 0, maxFps = 0;
			List<int[]> supportVideoFps = mCamera.getParameters().getSupportedPreviewFpsRange();
			if (supportVideoFps.size() > 0) {
				minFps = supportVideoFps.get(0)[0];
				maxFps = supportVideoFps.get(0)[1];
			}
			// Reduces all supported ranges to one overall minimum and maximum.
			for (int i = 1; i < supportVideoFps.size(); i++) {
				int []cur = supportVideoFps.get(i);
				if (cur[0] < minFps) {
					minFps = cur[0];
				}
				if (cur[1] > maxFps) {
					maxFps = cur[1];
				}
			}
			/* 获取支持的分辨率 */
			List<Size> supportVideoSize = mCamera.getParameters().getSupportedPreviewSizes();
			/* 获取支持的格式 */
			List<Integer> supportVideoFormat = mCamera.getParameters().getSupportedPreviewFormats();
			/* 每个分辨率和格式的组合都附上最大fps */
			for (int j = 0; j < supportVideoSize.size(); j++) {
				Size videoSize = supportVideoSize.get(j);
				for (int k = 0; k < supportVideoFormat.size(); k++) {
					Integer format = supportVideoFormat.get(k);
					// Every size and format pair gets the same overall maximum fps, for example
					// sizes 640x480 and 320x240 with format 17 and max 30000 give
					// "640:480:17:30;320:240:17:30;".
					sb.append(videoSize.width).append(":").append(videoSize.height).append(":").append(format).
					append(":").append(maxFps / RATE_SCALE).append(";");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	// 获取摄像头信息
	public String GetDeviceCapabilities() {
		// Reads from the camera opened by initByDevId; returns an empty string when none is open.
		return CameraDeviceCapabilities(mCamera);
	}
	
	static boolean VideoRoot(int index) { // 摄像头权限
		String devPath = "/dev/video" + index;
		// If the device node is not both readable and writable, the result depends on the chmod
		// run through AndroidTool.suCommand.
		if (new File(devPath).canWrite() && new File(devPath).canRead()) {
			return true;
		}
		return AndroidTool.suCommand("chmod 777 " + devPath);
	}

	public boolean bNeedUpsideDown() { // 是否需要旋转
		WindowManager wmManager = (WindowManager) mBaseHelper.GetAppContext().getSystemService(Context.WINDOW_SERVICE);
		int curUpside;
		// Display rotations of 180 and 270 count as upside down (1), all others as 0.
		switch (curUpside = wmManager.getDefaultDisplay().getRotation()) {
		default:
		case Surface.ROTATION_0:
		case Surface.ROTATION_90:
			curUpside = 0;
			break;
		case Surface.ROTATION_180:
		case Surface.ROTATION_270:
			curUpside = 1;
			break;
		}
		boolean ret = (mCameraInfo != null ? mCameraInfo.orientation % 360 / 90 : 0) == 2;
		// Boolean exclusive-or of sensor mounted at 180 degrees and display upside down: sensor
		// 180 with display 0 gives true, sensor 180 with display 180 gives false.
		return (ret ? ~0 : 0) != (curUpside != 0 ? ~0 : 0);
	}
	
	// Requires mCameraInfo to be set by a successful initByDevId. Example: front camera
	// orientation 270 with display 90 gives (270+90)%360 = 0; back camera orientation 90 with
	// display 0 gives 90.
	public int rotateDegree() { // 旋转角度
		CameraInfo camInfo = mCameraInfo;
		WindowManager wmManager = (WindowManager) mBaseHelper.GetAppContext().getSystemService(Context.WINDOW_SERVICE);
		int degrees = 0;
		switch (wmManager.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0: { degrees = 0; break; } // 手机竖屏时
			case Surface.ROTATION_90: { degrees = 90; break; } // 手机横屏时
			case Surface.ROTATION_180: { degrees = 180; break; }
			case Surface.ROTATION_270: { degrees = 270; break; }
		}
		int result;
	    if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
	        result = (camInfo.orientation + degrees) % 360;
	    } else {
	        result = (camInfo.orientation - degrees + 360) % 360; // back-facing
	    }
	    return result;
	}
	
	// Returns false only when the camera rejects size or format; frame-rate failures are absorbed
	// and still yield true.
	public boolean updateFrameInfo(final int frameRate, final int encodeFormat, final int frameWidth, final int frameHeight) {
		if (null != mCamera) {
			try {
				Camera.Parameters params = mCamera.getParameters();
				params.setPreviewSize(frameWidth, frameHeight); // 分辨率
				params.setPreviewFormat(encodeFormat); // 格式
				mCamera.setParameters(params);
			} catch (Exception e) {
				return false;
			}
			
			int minFps = 0, maxFps = 0;
			int calcRate = frameRate;
			List<int[]> supportVideoFps = mCamera.getParameters().getSupportedPreviewFpsRange();
			int[] curFps = supportVideoFps.get(0), maxBoundFps = new int[]{0, 0};
			if (supportVideoFps.size() > 0) {
				maxBoundFps[0] = supportVideoFps.get(0)[0];
				maxBoundFps[1] = supportVideoFps.get(0)[1];
			}
			// curFps ends as the last later range containing the requested rate; the overall
			// bounds are widened at the same time.
			for (int i = 1; i < supportVideoFps.size(); i++) {
				int []temp = supportVideoFps.get(i);
				if (temp[0] <= calcRate * RATE_SCALE && temp[1] >= calcRate * RATE_SCALE) {
					curFps = temp;
				}
				if (temp[0] < maxBoundFps[0]) {
					maxBoundFps[0] = temp[0];
				}
				if (temp[1] > maxBoundFps[1]) {
					maxBoundFps[1] = temp[1];
				}
			}
			minFps = maxBoundFps[0] / RATE_SCALE;
			maxFps = maxBoundFps[1] / RATE_SCALE;
			// Clamps the request into the overall bounds: with ranges [15000,15000] and
			// [7000,30000], a request of 60 becomes 30 and curFps becomes [7000,30000].
			if (calcRate < minFps) {
				calcRate = minFps;
			} else if (calcRate > maxFps) {
				calcRate = maxFps;
			}
			// Three fallbacks in turn: the legacy single frame rate, then an exact fixed range,
			// then the chosen supported range; a failure of all three is ignored.
			try {
				Camera.Parameters params = mCamera.getParameters();
				params.setPreviewFrameRate(calcRate); // 帧率(有的手机不支持)
				mCamera.setParameters(params);
			} catch (Exception e) {
				try {
					Camera.Parameters params = mCamera.getParameters();
					params.setPreviewFpsRange(calcRate * RATE_SCALE, calcRate * RATE_SCALE);
					mCamera.setParameters(params);
				} catch (Exception e2) {
					try {
						Camera.Parameters params = mCamera.getParameters();
						params.setPreviewFpsRange(curFps[0], curFps[1]);
						mCamera.setParameters(params);
					} catch (Exception e3) {
						
					}
				}
			}
		} else {
			if (mCamera.getParameters().getPreviewFormat() != encodeFormat) {
				return false;
			}
		}
		return true;
	}
	
	// ==============================================
	
	public boolean checkSession() {
		return true;
	}
	
	/**
	 * 播放摄像头的图像
	 */
	public boolean startCap(final int frameRate, final int encodeFormat, final int frameWidth, final int frameHeight){
		try {
			// Stopping first clears any previous callback before parameters change.
			stopCap();
			if (null != mCamera) {
				StringBuffer sb = new StringBuffer("");
				sb.append("startCap  rate:").append(frameRate).append("  format:").append(encodeFormat).
					append("  width:").append(frameWidth).append("  height:").append(frameHeight);
				if (updateFrameInfo(frameRate, encodeFormat, frameWidth, frameHeight)) {
					// With OEM key "BEXA" no buffers are allocated here, so if none were allocated
					// earlier setPreviewCallback uses the plain, non-buffered callback.
					if (!"BEXA".equals(mBaseHelper.GetOemKey())) {
						// Buffer size comes from the format actually applied, for example 640x480
						// at 12 bits per pixel gives 640*480*12/8 = 460800 bytes.
						initBuffers(frameWidth * frameHeight  * ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat()) / 8);
					}
					setFocusMode(mCamera);
					// Registered after buffer allocation so that every buffer is queued to the
					// camera before preview starts.
					setPreviewCallback(this);
					updateRotation();
					mCamera.setPreviewTexture(mSurfaceTexture);
					mCamera.startPreview();
					mBPreview = true;
					
					clearCountFps(); // 排除之前的干扰
					// onAutoFocus then switches to continuous-video focus and cancels this
					// one-shot focus.
					mCamera.autoFocus(this);
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	// Buffer mode is decided solely by whether the first array exists; the write lock is
	// reentrant, so callers already holding it can call this.
	private boolean bUseUseBuffers() {
		boolean result = false;
		mBuffersLock.writeLock().lock();
		result = null != mBufferDatas[0];
		mBuffersLock.writeLock().unlock();
		return result;
	}
	
	private void initBuffers(int capacity) {
		mBuffersLock.writeLock().lock();
		
		for (int i = 0; i < PRE_DATA_COUNT; i ++) {
			mBufferDatas[i] = new byte[capacity]; // capacity根据图像大小确定
		}
		mBuffersLock.writeLock().unlock();
		// Clears the slots so no array of the old size is handed out or requeued.
		initBufferState();
	}
	
	private void initBufferState() {
		mBuffersLock.writeLock().lock();
		mCurData1 = null;
		mCurData2 = null;
		mJniUseData = null;
		mBuffersLock.writeLock().unlock();
	}
	
	private void updateRotation() {
		try {
			if (null == mCamera) {
				return;
			}
			if (null == mCameraInfo) {
				return;
			}
			int degrees = 0;
			WindowManager wmManager = (WindowManager) mBaseHelper.GetAppContext().getSystemService(Context.WINDOW_SERVICE);
			switch (wmManager.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0: { degrees = 0; break; }
				case Surface.ROTATION_90: { degrees = 90; break; }
				case Surface.ROTATION_180: { degrees = 180; break; }
				case Surface.ROTATION_270: { degrees = 270; break; }
			}
			int result;
			// Front camera result is mirrored: orientation 270 with display 0 gives 270, then
			// (360-270)%360 = 90. Back camera orientation 90 with display 0 gives 90.
			if (mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				result = (mCameraInfo.orientation + degrees) % 360;
				result = (360 - result) % 360;
			} else {
				result = (mCameraInfo.orientation - degrees + 360) % 360;
			}
			mCamera.setDisplayOrientation(result);
		 } catch (Exception e) { 
			 e.printStackTrace();
		 }
	}
	
	/** 结束摄像 */
	public void stopCap(){
		try {
			if (null != mCamera) {
				// The callback is removed before stopping; errors are ignored and both flags are
				// reset even without a camera.
				setPreviewCallback(null);
				mCamera.stopPreview();
			}
		} catch (Exception e) {
			
		}
		mBPreview = false;
		mBPreviewCallback = false;
	}
	
	public void destroy() {
		// Releases the camera, so initByDevId must run again before startCap.
		stopCap();
		closeCamera(mCamera);
		mCamera = null;
		mCameraInfo = null;
	}
	
	public boolean isRunning() { 
		return mBPreview;
	}
	
	// ==============================================
	
	private static String getDevName(int facing) {
		String camDevName = "";
		if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			camDevName = "CAMERA_FACING_BACK";
		} else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			camDevName = "CAMERA_FACING_FRONT";
		} else {
			camDevName = "CAMERA_FACING_UNKNOW";
		}
		return camDevName;
	}
	
	// Makes up to tryCount attempts with 200 ms pauses; with 15 tries that is up to 14 pauses,
	// about 2.8 s. An interrupt ends retrying and null means failure.
	private static Camera openCamera(int devIndex, int tryCount) {
		Log.d(TAG, "openCamera dev:" + devIndex + "  tryCount:" + tryCount);
		Camera camera = null;
		while (true) {
			try {
				camera = Camera.open(devIndex);
				Log.d(TAG, "openCamera camera:" + camera);
				break;
			} catch (Exception e) {
				camera = null;
				Log.i(TAG, "openCamera fail");
				if (--tryCount <= 0) {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					break;
				}
			}
		}
		Log.d(TAG, "openCamera rslt:" + (null != camera));
		return camera;
	}
	
	private static void closeCamera(Camera camera) {
		if (camera == null) {
			return;
		}
		try {
			camera.release();
			Log.d(TAG, "closeCamera camera:" + camera);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean initByDevId(int devIndex) {
		Log.d(TAG, "initByDevId:" + devIndex);
		// Releases any current camera first; CameraInfo is stored only when the device was opened.
		destroy();
		CameraInfo camInfo = new CameraInfo();
		Camera.getCameraInfo(devIndex, camInfo);
		mCamera = openCamera(devIndex, 15);
		boolean ret = initDevParameters();
		if (ret) {
			mCameraInfo = camInfo;
		}
		Log.d(TAG, "initByDevId rslt:" + ret);
		return ret;
	}
	
	private boolean initDevParameters() {
		if (null == mCamera) {
			return false;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			// Sets a vendor parameter string; any rejection is ignored and still counts as
			// success.
			params.set("orientation", "landscape");
			mCamera.setParameters(params);
		} catch (Exception e) {
		}
		return true;
	}
	
	private void setPreviewCallback(PreviewCallback callback) {
		if (null == mCamera)  {
			return;
		}
		mBuffersLock.writeLock().lock();
		// The flag is set before queuing because addCallbackBuffer only queues while it is true.
		mBPreviewCallback = callback != null;
		if (bUseUseBuffers()) {
			mCamera.setPreviewCallbackWithBuffer(callback);
			if (mBPreviewCallback) {
				for (byte[] data : mBufferDatas) {
					addCallbackBuffer(data);
				}
			}
		} else {
			mCamera.setPreviewCallback(callback);
		}
		mBuffersLock.writeLock().unlock();
		// Resetting the slots drops any pending frames and the lent array.
		initBufferState();
	}
	
	// ==============================================
	
	public byte[] getRawData() {
		// Hands the previously lent array back to the camera queue first, so a caller must be
		// finished with it before calling again. Returns the older pending frame, or null when no
		// new frame has arrived.
		byte[] result = null;
		if (null != mJniUseData) {
			addCallbackBuffer(mJniUseData);
			mJniUseData = null;
		}
		mBuffersLock.readLock().lock();
		if (null != mCurData1) {
			mJniUseData = mCurData1;
			mCurData1 = null;
		} else if (null != mCurData2) {
			mJniUseData = mCurData2;
			mCurData2 = null;
		}
		result = mJniUseData;
		mBuffersLock.readLock().unlock();
		return result;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		mBuffersLock.writeLock().lock();
		addCallbackBuffer(mCurData1);
		mCurData1 = mCurData2;
		mCurData2 = data;
		mBuffersLock.writeLock().unlock();
		countFps();
	}
	
	private void addCallbackBuffer(byte[] buffer) {
		if (buffer == null) {
			return;
		}
		// Requeues only while callbacks are active in buffer mode; otherwise the array is simply
		// dropped.
		if (mBPreviewCallback && bUseUseBuffers()) {
			mCamera.addCallbackBuffer(buffer);
		}
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		try {
			setFocusMode(camera);
			camera.startPreview();
			camera.cancelAutoFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Any rejected setting, such as an unsupported focus mode, leaves all parameters unchanged
	// because the exception skips setParameters.
	private void setFocusMode(Camera camera) {
		try {
			Camera.Parameters params = camera.getParameters();
			{
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			camera.setParameters(params);
		} catch (Exception e) {
			
		}
	}
	
	private void countFps() {
	}
	
	private void clearCountFps() {
	}
	
	public void deviceOrientationChanged() {}
	
}

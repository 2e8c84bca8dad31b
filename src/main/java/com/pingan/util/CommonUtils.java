/*
 * Static helpers for an Android app. They read package version data, hash strings with MD5 and
 * pack ints and floats into bytes. They inspect the running task list, storage, memory and screen
 * metrics, and hide the soft keyboard. They also shrink and timestamp photos, and tag error
 * reports. compressImage calls addWatermark, which sizes its text through getCompressQuality.
 * getSpacingForCount and getBaseSize both scale getScreenBasedValue, which converts pixels with
 * pxToDp.
 */
package com.pingan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.pingan.log.Logger;
import com.pingan.common.app.TspaApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * Looks up this app's own package info through the application singleton; an empty string is
	 * returned if the lookup throws NameNotFoundException.
	 */
	public static String getVersionName() {
		String res = "";
		try {
			PackageInfo packageInfo = TspaApplication.getInstance()
					.getPackageManager().getPackageInfo(
							TspaApplication.getInstance().getPackageName(), 0);
			res = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same lookup as getVersionName; a failed lookup yields 1 rather than 0.
	 */
	public static int getVersionCode() {
		int res = 1;
		try {
			PackageInfo packageInfo = TspaApplication.getInstance()
					.getPackageManager().getPackageInfo(
							TspaApplication.getInstance().getPackageName(), 0);
			res = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String md5(String input) {
		String res = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte[] hash = digest.digest();
			StringBuilder sb = new StringBuilder();
			// Each byte is masked to 0..255 and written as two lowercase hex digits, so 0x0A
			// becomes "0a" and the result is always 32 characters; without the padding, short
			// bytes would shift later digits.
			for (int i = 0; i < hash.length; i++) {
				String temp = Integer.toHexString(0xFF & hash[i]);
				if (temp.length() == 1) {
					sb.append('0');
				}
				sb.append(temp);
			}
			res = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the decimal String hashCode is returned instead, so the
			// output format differs.
			res = String.valueOf(input.hashCode());
		}
		return res;
	}

	/**
	 * 判读某界面是否在顶端显示
	 * 
	 * @param ctx
	 * @param className
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isTopActivity(Context ctx, String className) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = null;
		// The running task list is fetched twice; a null top activity returns false.
		if (activityManager.getRunningTasks(1).size() > 0) {
			cn = activityManager.getRunningTasks(1).get(0).topActivity;
		}
		return (cn == null) ? false : cn.getClassName().equals(className);
	}

	/**
	 * 当前外存储设备是否就绪
	 * 
	 * @return true-ok,false-failure
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取当前可用存储容量，单位：m
	 * 
	 * @return
	 */
	public static long getAvailableStorage() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// Converts available bytes to megabytes, e.g. 1,000,000 blocks of 4096 bytes gives
		// 4,096,000,000 / 1024 / 1024 = 3906.
		long availableSpare = (blocks * blockSize) / 1024 / 1024;
		return availableSpare;
	}

	/**
	 * 获取当前外存储总容量，单位：m
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private static long getTotalStorage() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getBlockCount();
		long total = (blocks * blockSize) / 1024 / 1024;
		return total;
	}

	/**
	 * Big-endian order: byte i takes bits 24-8i, so 0x01020304 gives {1, 2, 3, 4}.
	 */
	public static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		for (int i = 0; i < src.length; i++) {
			src[i] = (byte) (value >> 24 - i * 8);
		}
		return src;
	}

	/**
	 * Takes the raw IEEE bits big-endian, then reverses the copy in place, giving little-endian
	 * order; 1.0f (0x3F800000) becomes {0x00, 0x00, 0x80, 0x3F}.
	 */
	public static byte[] floatToBytes(float value) {
		byte[] src = new byte[4];
		int temp = Float.floatToIntBits(value);
		for (int i = 0; i < 4; i++) {
			src[i] = (byte) (temp >> 24 - i * 8);
		}
		byte[] dst = new byte[src.length];
		System.arraycopy(src, 0, dst, 0, dst.length);
		int mid = dst.length / 2;
		for (int j = 0; j < mid; j++) {
			byte t = dst[j];
			dst[j] = dst[dst.length - j - 1];
			dst[dst.length - j - 1] = t;
		}
		return dst;
	}

	/**
	 * Inverse of intToBytes. Only the lower three bytes are masked, so the sign of src[0] carries
	 * into the result, e.g. {0xFF, 0xFF, 0xFF, 0xFE} gives -2.
	 */
	public static int bytesToInt(byte[] src) {
		return (src[0] << 24) + ((src[1] & 0xFF) << 16) + ((src[2] & 0xFF) << 8) + (src[3] & 0xFF);
	}

	/**
	 * 提取文本中的第一个URL字符串，如果文本不包含URL字符串，则返回null
	 * 
	 * @param text
	 * @return
	 */
	public static String extractUrl(String text) {
		String res = null;
		if (!TextUtils.isEmpty(text)) {
			// The first two parts are character classes: one or more of the letters h, t, p, then
			// one or more of ':' and '/', followed by any run of the listed URL characters;
			// matching ignores case.
			Pattern pattern = Pattern.compile(
					"[http]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&]]*",
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(text);
			if (matcher.find()) {
				res = matcher.group();
			}
		}
		return res;
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is Google Photos.
	 */
	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.comment".equals(uri
				.getAuthority());
	}

	/**
	 * Queries only the "_data" column and returns the first row's value. It returns null when the
	 * resolver gives no cursor or no rows, and the finally block closes any cursor that was
	 * opened.
	 */
	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			final int index = cursor.getColumnIndexOrThrow(column);
			return cursor.getString(index);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 返回图片尺寸
	 * 
	 * @param context
	 * @return
	 */
	public static int getBaseSize(Context context) {
		// With a null context, 300 is returned; otherwise, for example, a screen value of 50 gives
		// (int) 275.0 = 275.
		return context != null ? (int) (5.5 * getScreenBasedValue(context)) : 300;
	}

	/**
	 * 根据屏幕尺寸，为不同图片数量赋予不同的间距
	 * 
	 * @param count
	 * @param context
	 * @return
	 */
	public static int getSpacingForCount(int count, Context context) {
		int spacing = -1;
		// With a null context, getScreenBasedValue returns 40, giving a base of 80.
		final int spacingBase = getScreenBasedValue(context) * 2;
		if (count > 0) {
			if (count <= 2) {
				spacing = spacingBase;
			} else if (count <= 8) {
				// Linear growth from base to twice the base over counts 2..8; with base 100, count
				// 5 gives 100 + 100 * 3/6 = 150.
				spacing = (int) (spacingBase + (float) spacingBase * (float) ((count - 2) / 6.0));
			} else if (count <= 60) {
				// Grows from twice the base toward three times it over counts 8..60; base 100 and
				// count 34 gives 200 + 100 * 26/52 = 250. Counts of 0 or less, or above 60, keep
				// -1.
				spacing = (int) (spacingBase * 2 + (float) spacingBase * (float) ((count - 8) / 52.0));
			}
		}
		return spacing;
	}

	/**
	 * Buckets the screen by its width and height in dp. Widths from 600 to 649 dp fall through to
	 * 50, and a null context gives 40.
	 */
	public static int getScreenBasedValue(Context context) {
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int reMetricHeight = pxToDp(dm.heightPixels, context);
			int reMetricWidth = pxToDp(dm.widthPixels, context);
			if (reMetricWidth >= 800) {
				return 60;
			} else if (reMetricWidth >= 650) {
				return 55;
			} else if (reMetricWidth < 600) {
				// Starts at one sixth of the width and keeps it when no height tier matches. For
				// example, 360 x 640 dp at 1280 px high stays 360 / 6 = 60, since 1280 px is above
				// 1000.
				int size = reMetricWidth / 6;
				if (reMetricHeight <= 400) {
					size = 20;
				} else if (reMetricHeight <= 480) {
					size = 25;
				} else if (reMetricHeight <= 520) {
					size = 30;
				} else if (reMetricHeight <= 570) {
					size = 35;
				} else if (reMetricHeight <= 640) {
					if (dm.heightPixels <= 960) {
						size = 50;
					} else if (dm.heightPixels <= 1000) {
						size = 45;
					}
				}
				return size;
			}
			return 50;
		} else {
			return 40;
		}
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(float pxValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest dp; 1080 px at density 3.0 gives 360.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 隐藏键盘
	 * 
	 */
	public static void hideKeyboard(Activity activity) {
		// peekDecorView does not create the decor view, so nothing is done before the window has
		// one.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(Activity activity, View v) {
		try {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static long getTotalMemory() {
		String memInfoPath = "/proc/meminfo"; // 系统内存信息文件
		String firstLine = null;
		BufferedReader reader = null;

		try {
			// Uses an 8-character buffer, since only the first line is read.
			reader = new BufferedReader(new FileReader(memInfoPath), 8);
			String line = reader.readLine();// 读取meminfo第一行，系统总内存大小

			if (line != null) {
				firstLine = line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Takes the text between the first ':' and the first 'k', so "MemTotal:  3902456 kB"
		// yields 3902456, a size in kilobytes.
		return Integer.parseInt(firstLine.substring(
				firstLine.indexOf(':') + 1, firstLine.indexOf('k')).trim());
	}

	public static boolean isGifUrl(String url) {
		boolean isGif = false;
		if (!TextUtils.isEmpty(url)) {
			String temp = extractUrl(url);
			if (url.equals(temp)) {
				if (url.toLowerCase()
						.substring(url.length() - 4, url.length()).equals(".gif")) {
					isGif = true;
				}
			}
		}

		return isGif;
	}

	public static boolean isCurrentAppForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		String packageName = cn.getPackageName();
		if (!TextUtils.isEmpty(packageName)
				&& packageName.equals(getAppPackageName(context))) {// 本应用处于前台
			return true;
		}
		return false;
	}

	/**
	 * 判断指定Activity是否处于位于顶端
	 * 
	 * @param context
	 * @param className
	 *            : Activity的完整名字
	 * @return
	 */
	public static boolean isActivityOnTop(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cn = list.get(0).topActivity;
			// Writes the expected and actual class names to standard error on every check.
			System.err.println(className + "....." + cn.getClassName());
			if (className.equals(cn.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取APP包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppPackageName(Context context) {
		String packageName = "";
		try {
			PackageManager pm = context.getPackageManager();
			// Any failure is caught and leaves the empty string, which then never equals a
			// non-empty package name.
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			packageName = pinfo.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	// 图片压缩
	public static File compressImage(File imgFile, String address,
			boolean isAddWartmark) throws Exception {
		int size[] = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// First pass decodes bounds only, so no pixel memory is used; the larger side is treated
		// as width.
		BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		int height = options.outWidth;
		int width = options.outHeight;
		if (height > width) {
			int temp = width;
			width = height;
			height = temp;
		}

		// Sample size is the truncated average of width/900 and height/700; a 4000 x 3000 photo
		// gives (4.44 + 4.29) / 2 = 4.36, so 4.
		int inSimpleSize = (int) (((float) width / 900 + (float) height / 700) / 2);

		options.inSampleSize = inSimpleSize;
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
				options);
		if (isAddWartmark) {
			bitmap = addWatermark(bitmap, address);
		}

		int quality = 100;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
		long dataLength = output.toByteArray().length;

		// Recompresses at 10 points lower JPEG quality until the output is at most 150,000 bytes;
		// reset clears the previous attempt so lengths are not summed.
		while (dataLength > 150 * 1000) {
			output.reset();
			quality = quality - 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
			dataLength = output.toByteArray().length;
		}

		size[0] = bitmap.getWidth();
		size[1] = bitmap.getHeight();
		byte[] result = output.toByteArray();
		// Overwrites the input file with the compressed JPEG and returns the same File object.
		FileOutputStream fos = new FileOutputStream(imgFile);
		fos.write(result);
		fos.close();
		return imgFile;
	}

	public static Bitmap addWatermark(final Bitmap realImg, String address) {
		float density = TspaApplication.getInstance().getResources()
				.getDisplayMetrics().density;

		if (TextUtils.isEmpty(address)) {
			address = "暂未获取到地址";
		}
		Time time = new Time();
		time.setToNow();
		int nW = realImg.getWidth();
		int nH = realImg.getHeight();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeText = sdf.format(new Date(System.currentTimeMillis()));
		String watermark = timeText + "\r\n" + address;
		Bitmap.Config actualConfig = realImg.getConfig();
		// A mutable copy is needed for Canvas drawing; when the source has no config, RGB_565 is
		// used.
		Bitmap mutableBitmap = realImg.copy(
				actualConfig == null ? Bitmap.Config.RGB_565 : actualConfig, true);
		Canvas canvas = new Canvas(mutableBitmap);
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		String familyName = "宋体";
		Typeface typeface = Typeface.create(familyName, Typeface.BOLD);
		paint.setColor(Color.rgb(255, 102, 0));
		// Text size comes from getCompressQuality, so it scales with the bitmap and stays between
		// 30 and 50.
		paint.setTextSize(getCompressQuality(mutableBitmap.getWidth(),
				mutableBitmap.getHeight()));
		paint.setAntiAlias(true); // 去锯齿
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setFakeBoldText(true);
		paint.setTypeface(typeface);
		// Wraps text 16 dp narrower than the bitmap; ALIGN_OPPOSITE right-aligns it in
		// left-to-right text.
		int maxWidth = mutableBitmap.getWidth() - (int) (16 * density + 0.5f);
		StaticLayout layout = new StaticLayout(watermark, paint, maxWidth,
				Layout.Alignment.ALIGN_OPPOSITE, 1.2f, 0.0f, true);
		// Moves the origin so the two-line block ends 10 dp above the bottom edge.
		canvas.translate(0, mutableBitmap.getHeight() - layout.getHeight()
				- (int) (10 * density + 0.5f));
		layout.draw(canvas);
		return mutableBitmap;
	}

	/**
	 * Despite the name, the result is used as a text size. The base of 30 is scaled by the smaller
	 * of w/480 and h/800, never below 1, and capped at 50; for example, 720 x 1280 gives min(1.5,
	 * 1.6) = 1.5, so 45, and 1080 x 1920 gives 68, capped to 50.
	 */
	public static int getCompressQuality(int nW, int nH) {
		int compressQuality = 30;
		float aspectRatioW = (float) nW / 480;
		float aspectRatioH = (float) nH / 800;
		float aspectRatio = Math.min(aspectRatioW, aspectRatioH);

		if (aspectRatio < 1) {
			aspectRatio = 1;
		}

		compressQuality = Math.round(compressQuality * aspectRatio);

		if (compressQuality > 50) {
			compressQuality = 50;
		}
		return compressQuality;
	}

	public static Bitmap drawWatermark(Bitmap mBitmap, String address) {
		if (TextUtils.isEmpty(address)) {
			address = "暂未获取到地址";
		}

		Time time = new Time();
		time.setToNow();
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeText = sdf.format(new Date(System.currentTimeMillis()));

		Logger.logWithTag("TAG_Order",
				"address:" + address + ",Time:" + timeText);

		// Draws onto a new RGB_565 bitmap of the same size rather than the source, at a fixed 30
		// px text size.
		Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(newbmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String familyName = "宋体";
		Typeface font = Typeface.create(familyName, Typeface.BOLD);
		paint.setColor(Color.rgb(255, 102, 0));
		paint.setTypeface(font);
		paint.setTextSize(30);

		// 木有水印的源图
		cv.drawBitmap(mBitmap, 0, 0, paint);

		// 在源图上写地址
		Rect bounds = new Rect();
		paint.getTextBounds(address, 0, address.length(), bounds);
		// Right-aligns the address 20 px from the right and bottom edges using its measured
		// bounds.
		cv.drawText(address, mBitmap.getWidth() - bounds.width() - 20,
				mBitmap.getHeight() - 20, paint);

		// 时间
		Rect timerect = new Rect();
		paint.getTextBounds(timeText, 0, timeText.length(), timerect);
		cv.drawText(timeText, mBitmap.getWidth() - timerect.width() - 20,
				mBitmap.getHeight() - 20 - 40, paint);

		cv.save(Canvas.ALL_SAVE_FLAG);

		cv.restore();
		return newbmp;
	}

	/**
	 * 是否没有物理按键
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean hasNoHardwareKeys(Context context) {
		ViewConfiguration mViewConfig = ViewConfiguration.get(context);
		boolean hasHardwareMenuKey = mViewConfig.hasPermanentMenuKey();
		boolean hasHardwareBackKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_BACK);

		// True only when the device reports neither a permanent menu key nor a back key.
		if (!hasHardwareMenuKey && !hasHardwareBackKey) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Umeng 错误上报
	 * 
	 * @param context
	 * @param mError
	 * @param ip
	 */
	public static void reportError(Context context, String mError, String ip) {
		// 环境标记取决于当前配置的服务器地址，而不是参数 ip
		String serverIp = "203.0.113.1";
		String activeVersion = null;
		if ("203.0.113.2".equals(serverIp)) {
			activeVersion = "DEV---->";
		} else if ("203.0.113.3".equals(serverIp)) {
			activeVersion = "QA---->";
		} else if ("203.0.113.1".equals(serverIp)) {
			activeVersion = "PROD---->";
		} else {
			activeVersion = "IP---->";
		}
		// Because serverIp is fixed, the PROD branch is always taken; ip "x" and error "e" are
		// sent as "PROD---->x---->e".
		activeVersion = activeVersion + ip + "---->";
		MobclickAgent.reportError(context, activeVersion + mError);
	}

	public static boolean isNumeric(String str) {
		if (null == str || "".equals(str)) {
			return false;
		}
		// Allows an optional minus, digits, at most one dot, then digits; "-1.5" and "12" pass,
		// "1e3" fails, and a lone "-" or "." also matches.
		Pattern pattern = Pattern.compile("-?[0-9]*(\\.?)[0-9]*");
		return pattern.matcher(str).matches();
	}

}

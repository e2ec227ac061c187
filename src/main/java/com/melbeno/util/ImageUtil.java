package com.melbeno.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.ActivityAlert;
import com.melbeno.constant.HttpConstant;
import com.melbeno.constant.PathConstant;
import com.melbeno.constant.StringConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 图片工具: decoding at a suitable size, the sdcard picture caches and the head picture loaders.
 */
public class ImageUtil {

	/** Side in px of the picture handed to the crop screen. */
	private static final int PHOTO_ZOOM_SIZE = 480;
	/** Side in dp of a head picture (the crop screen makes them 70 px). */
	private static final int HEAD_PIC_SIZE = 70;
	/** Side in dp of a telbook icon (the crop screen makes them 100 px). */
	private static final int TEL_BOOK_ICON_SIZE = 100;
	/** Side in dp of a photo shown in a list. */
	private static final int PIC_SIZE = 160;
	/** Side in px of a watch face picture. */
	private static final int BIAOPAN_PIC_SIZE = 240;

	/**
	 * Puts an empty ".nomedia" file in dir so the gallery does not list its pictures.
	 */
	public static void makeNomediaFile(File dir) {
		try {
			new File(dir, ".nomedia").createNewFile();
		} catch (IOException e) {
		}
	}

	/**
	 * The cached file storeDir/fileName under the sdcard root, or null (see VoiceUtil.getCache).
	 */
	public static File getCache(String storeDir, String fileName) {
		return VoiceUtil.getCache(storeDir, fileName);
	}

	/**
	 * Copies file to storeDir/fileName under the sdcard root, so a picture just uploaded is
	 * found in the cache under the name the server gave it.
	 */
	public static void copyPicTo(File file, String storeDir, String fileName) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + storeDir);
		if (!dir.exists()) {
			dir.mkdirs();
			makeNomediaFile(dir);
		}
		File dest = new File(dir, fileName);
		try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			dest.delete();
		}
	}

	/**
	 * The file path of a picture picked from the gallery: a file Uri gives its path, a content
	 * Uri the MediaStore DATA column; null when the provider has none.
	 */
	public static String getImagePathFromLocal(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * A photo (camera or gallery) decoded small enough to hand to the crop screen; null when
	 * path is null or the file can't be decoded.
	 */
	public static Bitmap getPhotoZoomSuitableBitmap(String path) {
		if (path == null) {
			return null;
		}
		return decodeFile(path, PHOTO_ZOOM_SIZE, PHOTO_ZOOM_SIZE, 0);
	}

	/** A terminal's or parent's head picture, decoded for the screen density. */
	public static Bitmap getTerminalHeadPicBitmap(File file, int densityDpi) {
		return decodeFile(file.getPath(), HEAD_PIC_SIZE, HEAD_PIC_SIZE, densityDpi);
	}

	/** A custom telbook icon, decoded for the screen density. */
	public static Bitmap getTelBookIconBitmap(File file, int densityDpi) {
		return decodeFile(file.getPath(), TEL_BOOK_ICON_SIZE, TEL_BOOK_ICON_SIZE, densityDpi);
	}

	/** A watch photo shown in a list, decoded for the screen density. */
	public static Bitmap getPicBitmap(File file, int densityDpi) {
		return decodeFile(file.getPath(), PIC_SIZE, PIC_SIZE, densityDpi);
	}

	/** A watch photo shown full screen, decoded for the screen density to about the screen's size. */
	public static Bitmap getPicShowBitmap(File file, int densityDpi) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int width = dm.widthPixels * DisplayMetrics.DENSITY_DEFAULT / densityDpi;
		int height = dm.heightPixels * DisplayMetrics.DENSITY_DEFAULT / densityDpi;
		return decodeFile(file.getPath(), width, height, densityDpi);
	}

	/** A watch face picture. */
	public static Bitmap getBiaoPanPicBitmap(File file) {
		return decodeFile(file.getPath(), BIAOPAN_PIC_SIZE, BIAOPAN_PIC_SIZE, 0);
	}

	/**
	 * bitmap scaled to width x height; with keepRatio it keeps its proportions and fits inside.
	 */
	public static Bitmap getSuitableBitmapAll(Bitmap bitmap, int height, int width, boolean keepRatio) {
		if (keepRatio) {
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The picture in file scaled as getSuitableBitmapAll(Bitmap, ..) does. */
	public static Bitmap getSuitableBitmapAll(File file, int height, int width, boolean keepRatio) {
		return getSuitableBitmapAll(decodeFile(file.getPath(), width, height, 0), height, width, keepRatio);
	}

	/**
	 * A copy of bitmap with its corners rounded by roundPx (a radius of half the side or more
	 * gives a circle).
	 */
	public static Bitmap getRCB(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
		return output;
	}

	/**
	 * Shows a terminal's head picture: a system one from the app's drawables; a custom one from
	 * the cache, else the default picture and, with needDownload, a download after which the
	 * picture is shown and callBack (may be null) gets the file (null if it failed).
	 */
	public static void setTerminalHeadPic(ImageView iv, String icon, int iconType, ActivityAlert alert,
			boolean needDownload, ImageHttpCallBack callBack) {
		if (iconType == StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM) {
			iv.setImageResource(StringConstant.getIconResource(icon));
		} else if (icon == null || icon.length() < 1) {
			iv.setImageResource(R.drawable.headpic_default);
		} else {
			setCustomPic(iv, PathConstant.TERMINAL_HEAD_PIC_PATH, icon, HttpConstant.getTerminalHeadPicUrl(icon),
					alert, needDownload, R.drawable.headpic_default, HEAD_PIC_SIZE, callBack);
		}
	}

	/** Shows a parent's custom head picture as setTerminalHeadPic does; none gives the default. */
	public static void setParentHeadPic(ImageView iv, String customIcon, ActivityAlert alert, boolean needDownload) {
		if (customIcon == null || customIcon.length() < 1) {
			iv.setImageResource(R.drawable.headpic_default);
		} else {
			setCustomPic(iv, PathConstant.PARENT_HEAD_PIC_PATH, customIcon,
					HttpConstant.getParentHeadPicUrl(customIcon), alert, needDownload, R.drawable.headpic_default,
					HEAD_PIC_SIZE, null);
		}
	}

	/** Shows a custom telbook icon of the terminal, cached under /ibaby/tbip/terminalId. */
	public static void setTelBookIcon(ImageView iv, int terminalId, String icon, ActivityAlert alert,
			boolean needDownload) {
		if (icon == null || icon.length() < 1) {
			iv.setImageResource(R.drawable.telbook_default);
		} else {
			setCustomPic(iv, PathConstant.TELBOOK_ICON_PATH + "/" + terminalId, icon,
					HttpConstant.getTelBookIconUrl(terminalId, icon), alert, needDownload, R.drawable.telbook_default,
					TEL_BOOK_ICON_SIZE, null);
		}
	}

	/**
	 * Shows storeDir/fileName from the cache, else defaultRes and, with needDownload and a url,
	 * downloads it on a thread and shows it on the main thread.
	 */
	private static void setCustomPic(final ImageView iv, final String storeDir, final String fileName, final String url,
			final ActivityAlert alert, boolean needDownload, int defaultRes, final int sizeDp,
			final ImageHttpCallBack callBack) {
		final int densityDpi = alert.getActivity().getResources().getDisplayMetrics().densityDpi;
		File file = getCache(storeDir, fileName);
		if (file != null) {
			iv.setImageBitmap(decodeFile(file.getPath(), sizeDp, sizeDp, densityDpi));
			return;
		}
		iv.setImageResource(defaultRes);
		if (!needDownload || url == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File f;
				synchronized (fileName.intern()) {
					// another loader may have fetched it meanwhile
					f = getCache(storeDir, fileName);
					if (f == null) {
						f = new GKHttp(alert).getReFile(url, new HashMap<String, String>(), storeDir, fileName, null,
								alert.getActivity());
					}
				}
				final File downloaded = f;
				alert.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (downloaded != null) {
							iv.setImageBitmap(decodeFile(downloaded.getPath(), sizeDp, sizeDp, densityDpi));
						}
						if (callBack != null) {
							callBack.onImageReturn(downloaded);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Decodes path with the largest power-of-two inSampleSize that keeps it at least reqWidth x
	 * reqHeight (long side to long side). With densityDpi > 0 each remaining pixel counts as one
	 * dp and is scaled to that density. Null if the file can't be decoded.
	 */
	private static Bitmap decodeFile(String path, int reqWidth, int reqHeight, int densityDpi) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int reqLong = Math.max(reqWidth, reqHeight);
		int reqShort = Math.min(reqWidth, reqHeight);
		int outLong = Math.max(opts.outWidth, opts.outHeight);
		int outShort = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (outLong / (sample * 2) >= reqLong && outShort / (sample * 2) >= reqShort) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		if (densityDpi > 0) {
			opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			opts.inTargetDensity = densityDpi;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Told when a head picture download started by setTerminalHeadPic has ended.
	 */
	public static interface ImageHttpCallBack {

		public void onImageReturn(File imageFile);
	}
}

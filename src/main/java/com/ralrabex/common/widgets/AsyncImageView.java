/*
 * Shows the placeholder picId at once, then downloads and decodes the image at url on a new thread
 * for each call. The bitmap is posted back to the main thread. The url field holds the latest
 * request, so a slow download for an older url is dropped when it finishes.
 */
package com.ralrabex.common.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片的ImageView，加载完成前(或失败时)显示默认图片picId
 */
public class AsyncImageView extends ImageView {
	public int picId = 0;
	private String url = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(final String url) {
		// Must be set before the thread starts, because the posted runnable compares against it to
		// discard stale results.
		this.url = url;
		setImageResource(picId);
		// Null, empty and "-1" leave only the placeholder, with no download.
		if (url == null || url.length() == 0 || url.equals("-1")) {
			return;
		}
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				// A failed connection or undecodable data leaves bitmap null, so the placeholder
				// simply stays.
				if (result != null) {
					mHandler.post(new Runnable() {
						public void run() {
							// 列表复用时只显示最后一次设置的图片
							if (url.equals(AsyncImageView.this.url)) {
								setImageBitmap(result);
							}
						}
					});
				}
			}
		}.start();
	}
}

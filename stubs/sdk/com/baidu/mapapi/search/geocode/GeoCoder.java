// Stand-in for the map SDK's GeoCoder: asks Android's Geocoder on a background thread for the address of a point
// and answers on the main thread; not the real library.
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private static Geocoder last;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Geocoder geocoder = last = new Geocoder(ActivityThread.currentApplication());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	/** Test hook: the Android Geocoder of the GeoCoder made last. */
	public static Geocoder lastGeocoder() {
		return last;
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Releases the searcher: a lookup still running answers nobody. */
	public void destroy() {
		listener = null;
	}

	/**
	 * This stub asks Android's Geocoder rather than the SDK's map service, and a failed lookup
	 * still calls back, with a null address instead of the SDK's error code.
	 */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread() {
			public void run() {
				String address = null;
				try {
					List<Address> list = geocoder.getFromLocation(
							option.location.latitude, option.location.longitude, 1);
					if (list != null && list.size() > 0 && list.get(0).getMaxAddressLineIndex() >= 0) {
						address = list.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}
}

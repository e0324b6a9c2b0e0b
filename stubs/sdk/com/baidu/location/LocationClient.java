// Stand-in for the location SDK's LocationClient: hands on to Android's LocationManager (last GPS fix when GPS is
// opened, else the network fix) and passes it to the listeners on the main thread; not the real library.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Delivers one fix per call and ignores scanSpan, unlike the real client, which repeats at
	 * that interval; with no last known fix, no listener is called at all.
	 */
	public void requestLocation() {
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
				if (fix == null) {
					fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (fix != null) {
					BDLocation location = new BDLocation(fix);
					for (BDLocationListener listener : listeners) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}
}

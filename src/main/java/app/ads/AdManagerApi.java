/*
 * Binder interface for app-wide ad settings. It covers volume and mute state, app, publisher and
 * user identity, initialization, adapter creator, callback and video controller registration, and
 * queries for the version string and loaded adapters.
 */
package app.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzblr;
import com.google.android.gms.internal.ads.zzbox;

import java.util.List;

public interface AdManagerApi extends IInterface {
	/**
	 * Only methods declared with throws RemoteException may surface that checked exception to
	 * callers. Methods without it, such as setAppVolume or getVersionString, cannot throw it, so
	 * implementations must handle binder failures inside them.
	 */
	float getAppVolume() throws RemoteException;

	List getLoadedAdapters() throws RemoteException;

	String getVersionString();

	void initialize() throws RemoteException;

	void initializeWithContext(IObjectWrapper context, String appId);

	boolean isMuted() throws RemoteException;

	void onAppEvent(String event, IObjectWrapper context) throws RemoteException;

	void resetSettings() throws RemoteException;

	void setAdapterCreator(zzbox adapterCreator) throws RemoteException;

	void setAdEventCallback(AdEventCallback callback);

	void setAdSize(AdSize size) throws RemoteException;

	void setAdsEnabled(boolean enabled);

	void setAppName(String name);

	void setAppVolume(float volume);

	void setMuted(boolean muted) throws RemoteException;

	void setPublisherId(String publisherId);

	void setUserId(String userId) throws RemoteException;

	void setVideoController(zzblr controller) throws RemoteException;
}

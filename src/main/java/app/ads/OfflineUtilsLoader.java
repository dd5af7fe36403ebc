/*
 * Loader that yields a zzbsp. Locally it loads a creator class named by a fixed string through
 * RemoteCreatorLoader and calls zze with the wrapped context, the adapter creator and a fixed int.
 * Remotely it goes through ClientCreator. Its fallback is null, so a caller that falls back
 * receives no object.
 */
package app.ads;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbox;
import com.google.android.gms.internal.ads.zzbsp;
import com.google.android.gms.internal.ads.zzbsr;
import com.google.android.gms.internal.ads.zzbss;

import java.util.Objects;

import z4.RemoteCreatorException;
import z4.RemoteCreatorLoader;

public final class OfflineUtilsLoader extends AdLoadTask {
	public final Context context;
	public final zzbox adapterCreator;

	public OfflineUtilsLoader(AdFactory adFactory, Context context, zzbox adapterCreator) {
		this.context = context;
		this.adapterCreator = adapterCreator;
		// The factory is null-checked but not kept, because no hook here uses it.
		Objects.requireNonNull(adFactory);
		super();
	}

	@Override
	public final Object createFallback() {
		// Returns null rather than a placeholder object, unlike the ad loaders' zzfk fallback, so
		// callers must handle null.
		return null;
	}

	@Override
	public final Object createLocal() {
		Context context = this.context;
		zzbsp offlineUtils = null;
		IObjectWrapper wrapper = ObjectWrapper.wrap(context);
		try {
			zzbss creator = (zzbss)RemoteCreatorLoader.load(context, "com.google.android.gms.ads.DynamiteOfflineUtilsCreatorImpl", binder -> zzbsr.zzb((IBinder)binder));
			offlineUtils = creator.zze(wrapper, this.adapterCreator, 253410000);
		}
		catch(RemoteCreatorException | RemoteException | NullPointerException ignored) {
		}
		// Null if loading the creator failed or zze threw a RemoteException or
		// NullPointerException; all three are swallowed by the catch above.
		return offlineUtils;
	}

	@Override
	public final Object createRemote(ClientCreator clientCreator) throws RemoteException {
		return clientCreator.createRewardedVideoAd(ObjectWrapper.wrap(this.context), this.adapterCreator, 253410000);
	}
}

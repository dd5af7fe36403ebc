/*
 * Loader that produces an H5 ads manager tied to an AdEventListener. Locally it loads the creator
 * class named by a fixed string through RemoteCreatorLoader and asks it for a zzbko. Remotely it
 * goes through ClientCreator, and its fallback is a new zzbkv. Unlike the ad loaders, it keeps no
 * factory and reports no fallback.
 */
package app.ads;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbki;
import com.google.android.gms.internal.ads.zzbko;
import com.google.android.gms.internal.ads.zzbkq;
import com.google.android.gms.internal.ads.zzbkr;
import com.google.android.gms.internal.ads.zzbkv;
import com.google.android.gms.internal.ads.zzbox;

import java.util.Objects;

import r4.AdEventListener;
import z4.RemoteCreatorException;
import z4.RemoteCreatorLoader;

public final class H5AdsManagerLoader extends AdLoadTask {
	public final Context context;
	public final zzbox adapterCreator;
	public final AdEventListener callback;

	public H5AdsManagerLoader(AdFactory adFactory, Context context, zzbox adapterCreator, AdEventListener callback) {
		this.context = context;
		this.adapterCreator = adapterCreator;
		this.callback = callback;
		// The factory is only null-checked, not stored, since none of the hooks uses it.
		Objects.requireNonNull(adFactory);
		super();
	}

	@Override
	public final Object createFallback() {
		return new zzbkv();
	}

	@Override
	public final Object createLocal() {
		Context context = this.context;
		zzbko manager = null;
		IObjectWrapper wrapper = ObjectWrapper.wrap(context);
		try {
			// The lambda turns the loaded binder into a zzbkr through zzbkq.zzb.
			zzbkr creator = (zzbkr)RemoteCreatorLoader.load(context, "com.google.android.gms.ads.DynamiteH5AdsManagerCreatorImpl", binder -> zzbkq.zzb((IBinder)binder));
			// Each call wraps the listener in a new zzbki, so the local and remote paths never
			// share a wrapper.
			manager = creator.zze(wrapper, this.adapterCreator, 253410000, new zzbki(this.callback));
		}
		catch(RemoteCreatorException | RemoteException | NullPointerException ignored) {
		}
		// A RemoteCreatorException, RemoteException or NullPointerException leaves manager at
		// null, so the caller gets null rather than an exception.
		return manager;
	}

	@Override
	public final Object createRemote(ClientCreator clientCreator) throws RemoteException {
		return clientCreator.createAdLoaderBuilder(ObjectWrapper.wrap(this.context), this.adapterCreator, 253410000, new zzbki(this.callback));
	}
}

/*
 * App-open loader that overrides the three AdLoadTask hooks. The remote hook calls
 * createAppOpenAdManager on ClientCreator. The local hook asks the factory's AdManagerCreator,
 * passing 4. The fallback reports "app_open" through AdFactory and returns a new zzfk.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzfk;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbox;

import java.util.Objects;

public final class AppOpenLoader extends AdLoadTask {
	public final Context context;
	public final AdRequestConfig requestConfig;
	public final String adUnitId;
	public final zzbox adapterCreator;
	public final AdFactory factory;

	public AppOpenLoader(AdFactory adFactory, Context context, AdRequestConfig requestConfig, String adUnitId, zzbox adapterCreator) {
		this.context = context;
		this.requestConfig = requestConfig;
		this.adUnitId = adUnitId;
		this.adapterCreator = adapterCreator;
		// Fails fast on a null factory, because createLocal dereferences it later.
		Objects.requireNonNull(adFactory);
		this.factory = adFactory;
		super();
	}

	@Override
	public final Object createFallback() {
		AdFactory.reportFallback(this.context, "app_open");
		return new zzfk();
	}

	@Override
	public final Object createLocal() {
		// The trailing int distinguishes this loader: app open passes 4, while banner,
		// interstitial and search pass 1, 2 and 3.
		return this.factory.getAdManagerCreator().createAdManager(this.context, this.requestConfig, this.adUnitId, this.adapterCreator, 4);
	}

	@Override
	public final Object createRemote(ClientCreator clientCreator) throws RemoteException {
		// The context crosses the binder boundary wrapped in an ObjectWrapper. The int 253410000
		// is passed unchanged, as in the other loaders.
		return clientCreator.createAppOpenAdManager(ObjectWrapper.wrap(this.context), this.requestConfig, this.adUnitId, this.adapterCreator, 253410000);
	}
}

/*
 * Search loader that takes no adapter creator. Its local path passes null for that argument
 * together with the int 3, and its remote path omits it entirely. The fallback reports "search"
 * before returning a new zzfk.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzfk;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.Objects;

public final class SearchLoader extends AdLoadTask {
	public final Context context;
	public final AdRequestConfig requestConfig;
	public final String adUnitId;
	public final AdFactory factory;

	public SearchLoader(AdFactory adFactory, Context context, AdRequestConfig requestConfig, String adUnitId) {
		this.context = context;
		this.requestConfig = requestConfig;
		this.adUnitId = adUnitId;
		// Only the factory is validated; context, config and ad unit id are stored as given.
		Objects.requireNonNull(adFactory);
		this.factory = adFactory;
		super();
	}

	@Override
	public final Object createFallback() {
		AdFactory.reportFallback(this.context, "search");
		return new zzfk();
	}

	@Override
	public final Object createLocal() {
		return this.factory.getAdManagerCreator().createAdManager(this.context, this.requestConfig, this.adUnitId, null, 3);
	}

	@Override
	public final Object createRemote(ClientCreator clientCreator) throws RemoteException {
		// This remote call has one argument fewer than the other loaders' calls, since no adapter
		// creator exists here.
		return clientCreator.createSearchAdManager(ObjectWrapper.wrap(this.context), this.requestConfig, this.adUnitId, 253410000);
	}
}

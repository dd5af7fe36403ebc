/*
 * Interstitial loader following the same pattern as the other AdLoadTask loaders. The remote hook
 * goes through ClientCreator with the wrapped context. The local hook asks the factory's
 * AdManagerCreator, passing 2. The fallback reports "interstitial" and returns a new zzfk.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzfk;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbox;

import java.util.Objects;

public final class InterstitialLoader extends AdLoadTask {
	public final Context context;
	public final AdRequestConfig requestConfig;
	public final String adUnitId;
	public final zzbox adapterCreator;
	public final AdFactory factory;

	public InterstitialLoader(AdFactory adFactory, Context context, AdRequestConfig requestConfig, String adUnitId, zzbox adapterCreator) {
		this.context = context;
		this.requestConfig = requestConfig;
		this.adUnitId = adUnitId;
		this.adapterCreator = adapterCreator;
		// Checks the factory before storing it, so a null factory fails at construction rather
		// than later inside createLocal.
		Objects.requireNonNull(adFactory);
		this.factory = adFactory;
		super();
	}

	@Override
	public final Object createFallback() {
		AdFactory.reportFallback(this.context, "interstitial");
		return new zzfk();
	}

	@Override
	public final Object createLocal() {
		// The int 2 is this loader's value; other loaders pass 1, 3 or 4 in the same slot.
		return this.factory.getAdManagerCreator().createAdManager(this.context, this.requestConfig, this.adUnitId, this.adapterCreator, 2);
	}

	@Override
	public final Object createRemote(ClientCreator clientCreator) throws RemoteException {
		return clientCreator.createInAppPurchaseManager(ObjectWrapper.wrap(this.context), this.requestConfig, this.adUnitId, this.adapterCreator, 253410000);
	}
}

/*
 * Proxy for MuteThisAdListener that forwards muteThisAd through zzdf as transaction 1. The request
 * carries only what zza() prepares.
 */
package app.ads;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzaxz;

public final class MuteThisAdListenerProxy extends zzaxz implements MuteThisAdListener {
	public MuteThisAdListenerProxy(IBinder binder) {
		super(binder, "com.google.android.gms.ads.internal.client.IMuteThisAdListener");
	}

	@Override  // app.ads.MuteThisAdListener
	public final void muteThisAd() throws RemoteException {
		this.zzdf(1, this.zza());
	}
}

/*
 * Runnable that calls zzc(1) on whatever the wrapped zzfk's b3() returns. It does nothing when
 * b3() gives null, and a RemoteException is logged as a warning instead of being rethrown.
 */
package app.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzfk;

import java.util.Objects;

import z4.AdLog;

public final class AdFailureNotifier implements Runnable {
	public final zzfk ad;

	public AdFailureNotifier(zzfk ad) {
		Objects.requireNonNull(ad);
		this.ad = ad;
	}

	@Override
	public final void run() {
		if(this.ad.b3() != null) {
			try {
				this.ad.b3().zzc(1);
			}
			catch(RemoteException e) {
				AdLog.warn("Could not notify onAdFailedToLoad event.", e);
			}
		}
	}
}

/*
 * Runnable that calls zzf(1) on an optional zzbwh. It does nothing when that reference is null,
 * and a RemoteException is logged with code #007 instead of being thrown.
 */
package app.ads;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzbwh;

import z4.AdLog;

public final class RemoteFailureRunnable implements Runnable {
	public final zzbwh listener;

	public RemoteFailureRunnable(zzbwh listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if(this.listener != null) {
			try {
				this.listener.zzf(1);
			}
			catch(RemoteException e) {
				AdLog.warnWithCode("#007 Could not call remote method.", e);
			}
		}
	}
}

/*
 * Proxy that fetches a mute reason's title with transaction 1 and its description with transaction
 * 2. Each call makes one round trip and recycles the reply after reading it.
 */
package app.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzaxz;

public final class MuteReasonProxy extends zzaxz implements MuteReason {
	public MuteReasonProxy(IBinder binder) {
		super(binder, "com.google.android.gms.ads.internal.client.IMuteThisAdReason");
	}

	@Override  // app.ads.MuteReason
	public final String getDescription() throws RemoteException {
		Parcel parcel = this.zzde(2, this.zza());
		// Parcel.readString returns null if the other side wrote a null string, so callers may
		// receive null.
		String description = parcel.readString();
		parcel.recycle();
		return description;
	}

	@Override  // app.ads.MuteReason
	public final String getTitle() throws RemoteException {
		Parcel parcel = this.zzde(1, this.zza());
		String title = parcel.readString();
		parcel.recycle();
		return title;
	}
}

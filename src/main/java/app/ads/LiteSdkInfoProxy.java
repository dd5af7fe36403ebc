/*
 * Client-side proxy for LiteSdkInfo. Each method builds a request with zza(), sends it through
 * zzde under a transaction code, unmarshals the reply and then recycles it.
 */
package app.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzaxz;
import com.google.android.gms.internal.ads.zzayb;
import com.google.android.gms.internal.ads.zzbow;
import com.google.android.gms.internal.ads.zzbox;

public final class LiteSdkInfoProxy extends zzaxz implements LiteSdkInfo {
	public LiteSdkInfoProxy(IBinder binder) {
		super(binder, "com.google.android.gms.ads.internal.client.ILiteSdkInfo");
	}

	@Override  // app.ads.LiteSdkInfo
	public final zzbox getAdapterCreator() throws RemoteException {
		// Transaction 2 replies with a strong binder, which zzbow.zzf turns into a zzbox.
		Parcel parcel = this.zzde(2, this.zza());
		zzbox adapterCreator = zzbow.zzf(parcel.readStrongBinder());
		parcel.recycle();
		return adapterCreator;
	}

	@Override  // app.ads.LiteSdkInfo
	public final LiteSdkVersion getLiteSdkVersion() throws RemoteException {
		Parcel parcel = this.zzde(1, this.zza());
		// The object is built from the reply before recycle, since a recycled parcel can no longer
		// be read.
		LiteSdkVersion version = (LiteSdkVersion)zzayb.zzb(parcel, LiteSdkVersion.CREATOR);
		parcel.recycle();
		return version;
	}
}

/*
 * Proxy over the IMobileAdsSettingManagerCreator binder. Its one call writes a wrapped object and
 * an int into the request, sends it as transaction 1 and returns the binder from the reply.
 */
package app.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzaxz;
import com.google.android.gms.internal.ads.zzayb;

public final class MobileAdsSettingManagerCreator extends zzaxz implements IInterface {
	public MobileAdsSettingManagerCreator(IBinder binder) {
		super(binder, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
	}

	// The fixed client version is sent; the version argument is not used.
	public final IBinder createSettingManager(IObjectWrapper wrapper, int version) throws RemoteException {
		Parcel parcel = this.zza();
		zzayb.zze(parcel, wrapper);
		parcel.writeInt(253410000);
		Parcel reply = this.zzde(1, parcel);
		// Returned as a raw IBinder, not wrapped in any typed interface.
		IBinder binder = reply.readStrongBinder();
		reply.recycle();
		return binder;
	}
}

/*
 * Binder proxy that hands the given IBinder and a fixed interface descriptor to its zzaxz
 * superclass and adds no members.
 */
package app.ads;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.zzaxz;

public final class CorrelationIdProviderProxy extends zzaxz implements IInterface {
    public CorrelationIdProviderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.ICorrelationIdProvider");
    }
}

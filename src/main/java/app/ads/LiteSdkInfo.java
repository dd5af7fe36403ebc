/*
 * Binder interface returning an adapter creator and a LiteSdkVersion; either call may fail with
 * RemoteException.
 */
package app.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzbox;

public interface LiteSdkInfo extends IInterface {
	zzbox getAdapterCreator() throws RemoteException;

	LiteSdkVersion getLiteSdkVersion() throws RemoteException;
}

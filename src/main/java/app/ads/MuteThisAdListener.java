/*
 * Binder callback interface with a single muteThisAd call, which may fail with RemoteException.
 */
package app.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface MuteThisAdListener extends IInterface {
	void muteThisAd() throws RemoteException;
}

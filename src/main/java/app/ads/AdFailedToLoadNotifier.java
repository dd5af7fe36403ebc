/*
 * Runnable that reads the listener held in the loader's adListener field and, if its c3() result
 * is non-null, calls zzc(1) on that result, logging a warning instead of letting a RemoteException
 * escape.
 */
package app.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzfi;

import java.util.Objects;

import z4.AdLogger;

public final class AdFailedToLoadNotifier implements Runnable {
  public final AdLoaderState loader;

  public AdFailedToLoadNotifier(AdLoaderState loader) {
    // Rejects a null loader at construction, so run() never dereferences one.
    Objects.requireNonNull(loader);
    this.loader = loader;
  }

  @Override
  public final void run() {
    zzfi adListener = this.loader.adListener;
    if (adListener.c3() != null) {
      try {
        adListener.c3().zzc(1);
      } catch (RemoteException e) {
        AdLogger.warn("Could not notify onAdFailedToLoad event.", e);
      }
    }
  }
}

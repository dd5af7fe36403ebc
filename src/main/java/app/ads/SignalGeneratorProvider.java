/*
 * AdLoadTask that supplies a zzbye object three ways: createLocal loads a zzbyh creator through
 * DynamiteLoader and calls zze on it, createRemote calls createSignalGenerator on a given
 * ClientCreator, and createFallback returns null without logging. Unlike
 * OutOfContextTesterProvider, neither path checks a flag, so both always attempt creation with the
 * same adapter creator and constant.
 */
package app.ads;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbox;
import com.google.android.gms.internal.ads.zzbye;
import com.google.android.gms.internal.ads.zzbyg;
import com.google.android.gms.internal.ads.zzbyh;

import java.util.Objects;

import z4.AdLogger;
import z4.DynamiteLoadException;
import z4.DynamiteLoader;

public final class SignalGeneratorProvider extends AdLoadTask {
  public final Context context;
  public final zzbox adapterCreator;
  public SignalGeneratorProvider(AdFactory adFactory, Context context, zzbox adapterCreator) {
    this.context = context;
    this.adapterCreator = adapterCreator;
    Objects.requireNonNull(adFactory);
  }

  @Override
  public final Object createFallback() {
    return null;
  }

  @Override
  public final Object createLocal() {
    Context context = this.context;
    IObjectWrapper wrapper = ObjectWrapper.wrap(context);
    zzbye signalGenerator = null;
    try {
      zzbyh creator = (zzbyh) DynamiteLoader.load(
              context,
              "com.google.android.gms.ads.DynamiteSignalGeneratorCreatorImpl",
              binder ->
                      zzbyg.zzb((IBinder) binder));
      // Keep this constant equal to the one in createRemote.
      signalGenerator = creator.zze(wrapper, adapterCreator, 253410000);

    } catch (RemoteException | NullPointerException | DynamiteLoadException e) {
      // Failures are logged as warnings and leave signalGenerator null, so the caller gets null
      // instead of an exception.
      AdLogger.warn("Could not create the signal generator.", e);
    }
    return signalGenerator;
  }

  @Override
  public final Object createRemote(ClientCreator clientCreator) throws RemoteException {
    // Here a RemoteException propagates to the caller, while createLocal catches it.
    return clientCreator.createSignalGenerator(
            ObjectWrapper.wrap(context), adapterCreator, 253410000);
  }

}

/*
 * AdLoadTask that supplies an OutOfContextTester three ways: createLocal loads a creator through
 * DynamiteLoader, createRemote asks a given ClientCreator, and createFallback logs a warning via
 * AdFactory.warn and returns null. The local and remote paths both call zzbci.zza on the context,
 * then read the zzbci.zzkh flag from ClientSettings and return null without creating anything
 * unless it is true. Both pass the same adapter creator and numeric constant.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbci;
import com.google.android.gms.internal.ads.zzbox;
import com.google.android.gms.internal.ads.zzbtt;

import java.util.Objects;

import z4.DynamiteLoadException;
import z4.DynamiteLoader;

public final class OutOfContextTesterProvider extends AdLoadTask {
  public final Context context;
  public final zzbox adapterCreator;

  public OutOfContextTesterProvider(AdFactory adFactory, Context context, zzbox adapterCreator) {
    this.context = context;
    this.adapterCreator = adapterCreator;
    // The factory is only null-checked and never stored.
    Objects.requireNonNull(adFactory);
  }
  @Override
  public final Object createFallback() {
    AdFactory.warn(context, "out_of_context_tester");
    return null;
  }

  @Override
  public final Object createLocal() {
    OutOfContextTester tester = null;
    Context context = this.context;
    IObjectWrapper wrapper = ObjectWrapper.wrap(context);
    zzbci.zza(context);
    if ((Boolean) ClientSettings.getFlags().zzd(zzbci.zzkh)) {
      try {
        OutOfContextTesterCreator creator =
            (OutOfContextTesterCreator) DynamiteLoader.load(
                context,
                "com.google.android.gms.ads.DynamiteOutOfContextTesterCreatorImpl",
                OutOfContextTesterCreatorAdapter.INSTANCE);
        // This constant must stay equal to the one passed in createRemote.
        tester = creator.createOutOfContextTester(wrapper, adapterCreator, 253410000);
      } catch (RemoteException | NullPointerException | DynamiteLoadException e) {
        // A load failure, a RemoteException or any NullPointerException is reported through zzbtt
        // for this context and leaves tester null, so the method returns null rather than
        // throwing.
        zzbtt.zza(context).zzh(e, "ClientApiBroker.getOutOfContextTester");
      }
    }
    return tester;
  }
  @Override
  public final Object createRemote(ClientCreator clientCreator)
      throws RemoteException {
    Context context = this.context;
    IObjectWrapper wrapper = ObjectWrapper.wrap(context);
    zzbci.zza(context);
    if ((Boolean) ClientSettings.getFlags().zzd(zzbci.zzkh)) {
      // Unlike createLocal, a RemoteException here propagates to the caller.
      return clientCreator.createOutOfContextTester(wrapper, adapterCreator, 253410000);
    }
    return null;
  }

}

/*
 * Converter that DynamiteLoader uses, through the shared INSTANCE, to turn the loaded IBinder into
 * an OutOfContextTesterCreator for OutOfContextTesterProvider.createLocal.
 */
package app.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class OutOfContextTesterCreatorAdapter implements z4.ObjectConverter {
  public static final OutOfContextTesterCreatorAdapter INSTANCE;

  static {
    INSTANCE = new OutOfContextTesterCreatorAdapter();
  }

  @Override
  public final Object convert(Object object) {
    IBinder binder = (IBinder) object;
    if (binder != null) {
      // If the binder lives in this process, queryLocalInterface returns the local object, which
      // is reused; otherwise a new proxy wraps the binder. A null binder yields null.
      IInterface queryLocal =
          binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOutOfContextTesterCreator");
      return queryLocal instanceof OutOfContextTesterCreator
                   ? (OutOfContextTesterCreator) queryLocal
                   : new OutOfContextTesterCreator(binder);
    }
    return null;
  }
}

/*
 * Adapts a zzbft delegate and a zzbgq media content to n4.NativeMediaContent. Each query method
 * forwards to one delegate call and, on RemoteException, logs an error with an empty message and
 * returns a neutral default of false, 0 or null, so callers never see the exception.
 */
package app.ads;

import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbft;
import com.google.android.gms.internal.ads.zzbgq;

import z4.AdLogger;

public final class NativeAdWrapper implements n4.NativeMediaContent {
  public final zzbgq mediaContent;
  public final zzbft nativeAd;
  public final n4.AdChoicesHolder adChoicesHolder = new n4.AdChoicesHolder();

  public NativeAdWrapper(zzbft nativeAd, zzbgq mediaContent) {
    this.nativeAd = nativeAd;
    this.mediaContent = mediaContent;
  }

  @Override
  public final boolean hasVideoContent() {
    try {
      return nativeAd.zzk();
    } catch (RemoteException e) {
      AdLogger.error("", e);
      return false;
    }
  }

  @Override
  public final Drawable getAdChoicesDrawable() {
    try {
      IObjectWrapper wrapper = nativeAd.zzg();
      if (wrapper != null) {
        // The delegate returns the drawable inside an IObjectWrapper; unwrap gives back the
        // object, and a null wrapper falls through to the same null result as a failed call.
        return (Drawable) ObjectWrapper.unwrap(wrapper);
      }
    } catch (RemoteException e) {
      AdLogger.error("", e);
    }
    return null;
  }

  @Override
  public final float getAspectRatio() {
    try {
      return nativeAd.zze();
    } catch (RemoteException e) {
      AdLogger.error("", e);
      // A failed call returns 0, which callers cannot tell apart from a delegate that really
      // reports 0.
      return 0;
    }
  }

  @Override
  public final boolean hasAdChoices() {
    try {
      return nativeAd.zzl();
    } catch (RemoteException e) {
      AdLogger.error("", e);
      return false;
    }
  }
  /**
   * Exposes the raw delegate, which is not part of the n4 interface, so a caller using it gets
   * RemoteException unguarded.
   */
  public final zzbft getNativeAdDelegate() {
    return nativeAd;
  }

  @Override
  public final zzbgq getMediaContent() {
    return mediaContent;
  }

}

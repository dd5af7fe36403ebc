/*
 * Binder interface of factory calls, each returning one ad component or manager. Most take the
 * caller's context wrapped as an IObjectWrapper, a client API number and a zzbox adapter creator.
 * OutOfContextTesterProvider and SignalGeneratorProvider receive an implementation in createRemote
 * and call one method on it, passing the same number they pass on their local Dynamite path. Every
 * method except createInterstitialAdManager and createNativeAdMapper declares RemoteException, so
 * callers of the rest must handle a failed cross-process call.
 */
package app.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbga;
import com.google.android.gms.internal.ads.zzbgg;
import com.google.android.gms.internal.ads.zzbkl;
import com.google.android.gms.internal.ads.zzbko;
import com.google.android.gms.internal.ads.zzbox;
import com.google.android.gms.internal.ads.zzbsp;
import com.google.android.gms.internal.ads.zzbsw;
import com.google.android.gms.internal.ads.zzbvk;
import com.google.android.gms.internal.ads.zzbwa;
import com.google.android.gms.internal.ads.zzbye;

public interface ClientCreator extends IInterface {
  /**
   * Besides the adapter creator and API number, this one needs the ad unit string.
   */
  zzbwa createAdUnitManager(IObjectWrapper appContext, String adUnit, zzbox adapterCreator,
                            int clientApi) throws RemoteException;

  /**
   * Takes a second wrapped object for the service broker and no API number or adapter creator.
   */
  zzbga createAdInspector(IObjectWrapper appContext,
                          IObjectWrapper serviceBroker) throws RemoteException;

  zzbye createSignalGenerator(IObjectWrapper appContext,
                              zzbox adapterCreator, int clientApi) throws RemoteException;

  /**
   * The only factory that also receives a zzbkl callback.
   */
  zzbko createAdLoaderBuilder(IObjectWrapper appContext,
                              zzbox adapterCreator, int clientApi,
                              zzbkl callback) throws RemoteException;

  /**
   * Takes only the wrapped caller context, with no API number.
   */
  zzbsw createVersionInfo(IObjectWrapper callerContext) throws RemoteException;

  zzbsp createRewardedVideoAd(IObjectWrapper callerContext,
                              zzbox adapterCreator, int clientApi) throws RemoteException;

  NativeAdManager createNativeAdManager(IObjectWrapper appContext,
                                        zzbox adapterCreator, int clientApi) throws RemoteException;

  /**
   * Declares no RemoteException, so an implementation cannot throw that checked exception from
   * here.
   */
  zzbvk createInterstitialAdManager(IObjectWrapper appContext,
                                    zzbox adapterCreator, int clientApi);

  AdLoader createAdLoaderForUnit(IObjectWrapper appContext,
                                 String adUnit, zzbox adapterCreator, int clientApi) throws RemoteException;

  /**
   * Needs only the context and API number, with no adapter creator.
   */
  AdManagerApi createAdOverlay(IObjectWrapper appContext, int clientApi) throws RemoteException;

  /**
   * Same parameters as createInAppPurchaseManager, createBannerAdManagerSecure and
   * createAppOpenAdManager; only the method called decides which manager comes back.
   */
  AdManager createSearchAdManager(IObjectWrapper appContext,
                                  AdRequestConfig adSize, String adUnit,
                                  zzbox adapterCreator, int clientApi) throws RemoteException;

  /**
   * SignalGeneratorProvider's counterpart: OutOfContextTesterProvider.createRemote calls this only
   * when the zzbci.zzkh flag is true, else it returns null without calling.
   */
  OutOfContextTester createOutOfContextTester(IObjectWrapper appContext,
                                              zzbox adapterCreator, int clientApi) throws RemoteException;

  AdManager createInAppPurchaseManager(IObjectWrapper appContext,
                                       AdRequestConfig adSize, String adUnit,
                                       zzbox adapterCreator, int clientApi) throws RemoteException;

  /**
   * Takes three wrapped objects, no context or API number, and declares no RemoteException.
   */
  zzbgg createNativeAdMapper(IObjectWrapper nativeAdOptions,
                             IObjectWrapper quideTo,
                             IObjectWrapper mediaPlayOn);

  /**
   * The only AdManager factory that takes no adapterCreator, so no adapter creator reaches this call.
   */
  AdManager createBannerAdManager(IObjectWrapper appContext,
                                  AdRequestConfig adSize, String adUnit, int clientApi) throws RemoteException;

  AdManager createBannerAdManagerSecure(IObjectWrapper appContext,
                                        AdRequestConfig adSize, String adUnit,
                                        zzbox adapterCreator, int clientApi) throws RemoteException;

  AdManager createAppOpenAdManager(IObjectWrapper appContext,
                                   AdRequestConfig adSize, String adUnit,
                                   zzbox adapterCreator, int clientApi) throws RemoteException;
}

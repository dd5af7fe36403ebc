/*
 * Converts an IBinder into an AdLoaderBuilderCreator. A null binder maps to null, and otherwise
 * the same-process implementation is preferred over a new proxy. The class has no fields, so the
 * shared INSTANCE can serve every caller.
 */
package app.ads;

import android.os.IBinder;
import android.os.IInterface;

import z4.ObjectConverter;

public final class AdLoaderBuilderCreatorConverter implements ObjectConverter {
	public static final AdLoaderBuilderCreatorConverter INSTANCE;

	static {
		INSTANCE = new AdLoaderBuilderCreatorConverter();
	}

	@Override  // z4.ObjectConverter
	public final Object convert(Object object) {
		AdLoaderBuilderCreator creator;
		// The cast throws ClassCastException for any argument that is neither an IBinder nor null.
		IBinder binder = (IBinder)object;
		if(binder == null) {
			creator = null;
		}
		else {
			// An in-process implementation is used directly, otherwise a proxy is wrapped around the binder.
			IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
			creator = localInterface instanceof AdLoaderBuilderCreator ? ((AdLoaderBuilderCreator)localInterface) : new AdLoaderBuilderCreator(binder);
		}
		return creator;
	}
}

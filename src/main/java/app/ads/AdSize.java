/*
 * Immutable width and height pair sent as a safe parcel, with width as field 1 and height as field
 * 2 to match AdSizeCreator. It can be built from two ints or from an n4.SizeSpec.
 */
package app.ads;

import Y4.AbstractSafeParcelable;
import Y4.SafeParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdSize extends AbstractSafeParcelable {
	public static final Parcelable.Creator<AdSize> CREATOR;
	public final int width;
	public final int height;

	static {
		CREATOR = new AdSizeCreator();
	}

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int parcelFlags) {
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, this.width);
		SafeParcelWriter.writeInt(parcel, 2, this.height);
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}

	/**
	 * Copies both ints once at construction, so later changes seen through the SizeSpec's getters
	 * do not reach this object.
	 */
	public AdSize(n4.SizeSpec sizeSpec) {
		this.width = sizeSpec.getWidth();
		this.height = sizeSpec.getHeight();
	}
}

/*
 * Safe-parcelable holder of one string, written under field id 15, which is the id
 * AdRequestTagCreator looks for. Because of the false flag, a null tag is omitted from the parcel
 * and reads back as null.
 */
package app.ads;

import Y4.SafeParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdRequestTag extends Y4.AbstractSafeParcelable {
	public static final Parcelable.Creator<AdRequestTag> CREATOR;
	public final String tag;

	static {
		CREATOR = new AdRequestTagCreator();
	}

	public AdRequestTag(String tag) {
		this.tag = tag;
	}

	@Override  // Y4.AbstractSafeParcelable
	public final void writeToParcel(Parcel parcel, int parcelFlags) {
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeString(parcel, 15, this.tag, false);
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}
}

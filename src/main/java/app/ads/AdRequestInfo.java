/*
 * Immutable safe-parcelable value holding a text, a type, AdRequestExtras and flags. They are
 * written as fields 1 to 4 and read back by AdRequestInfoCreator through CREATOR. Equality
 * compares text and type directly and compares extras through isSameAs. hashCode hashes the same
 * three fields, so flags take part in neither.
 */
package app.ads;

import Y4.SafeParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class AdRequestInfo extends Y4.AbstractSafeParcelable {
	public static final Parcelable.Creator<AdRequestInfo> CREATOR;
	public final String text;
	public final int type;
	public final AdRequestExtras extras;
	public final int flags;

	static {
		CREATOR = new AdRequestInfoCreator();
	}

	public AdRequestInfo(String text, int type, AdRequestExtras extras, int flags) {
		this.text = text;
		this.type = type;
		this.extras = extras;
		this.flags = flags;
	}

	// The flags field is not part of equality.
	@Override
	public final boolean equals(Object object) {
		return this == object || object instanceof AdRequestInfo && this.text.equals(((AdRequestInfo)object).text) && this.type == ((AdRequestInfo)object).type && this.extras.isSameAs(((AdRequestInfo)object).extras);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(this.text, this.type, this.extras);
	}

	@Override  // Y4.AbstractSafeParcelable
	public final void writeToParcel(Parcel parcel, int parcelFlags) {
		// beginObjectHeader returns the start offset that finishObjectHeader needs to record the
		// object's length. The field ids below must match the cases in AdRequestInfoCreator.
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		// With false, a null text is left out of the parcel instead of written as a null marker,
		// so the reader keeps its default of null.
		SafeParcelWriter.writeString(parcel, 1, this.text, false);
		SafeParcelWriter.writeInt(parcel, 2, this.type);
		SafeParcelWriter.writeParcelable(parcel, 3, this.extras, parcelFlags, false);
		SafeParcelWriter.writeInt(parcel, 4, this.flags);
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}
}

/*
 * Reads an AdRequestTag from a safe parcel. It keeps field 15 as the tag and skips every other
 * field up to the end offset. If field 15 appears twice the last value wins, and if it is absent
 * the tag is null.
 */
package app.ads;

import Y4.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdRequestTagCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String tag = null;
		while(parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			if(SafeParcelReader.getFieldId(header) == 15) {
				tag = SafeParcelReader.createString(parcel, header);
			}
			else {
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new AdRequestTag(tag);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AdRequestTag[size];
	}
}

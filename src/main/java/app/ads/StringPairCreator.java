/*
 * Builds a StringPair from a safe parcel. It reads field 1 as the key and field 2 as the value
 * until the end offset, skipping other ids. A field that is absent stays null.
 */
package app.ads;

import Y4.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPairCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String key = null;
		String value = null;
		while(parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch(SafeParcelReader.getFieldId(header)) {
			case 1: {
				key = SafeParcelReader.createString(parcel, header);
				break;
			}
			case 2: {
				value = SafeParcelReader.createString(parcel, header);
				break;
			}
			default: {
				SafeParcelReader.skipUnknownField(parcel, header);
			}
			}
		}
		// Throws when the read position does not land exactly on end, rejecting a parcel whose
		// declared size disagrees with its contents.
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new StringPair(key, value);
	}

	@Override
	public final Object[] newArray(int size) {
		return new StringPair[size];
	}
}

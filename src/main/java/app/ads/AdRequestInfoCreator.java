/*
 * Rebuilds an AdRequestInfo by reading tagged fields until the object's end offset. Fields may
 * therefore arrive in any order, and a repeated id keeps its last value. Any field that is absent
 * keeps its default: null for text and extras, 0 for type and flags.
 */
package app.ads;

import Y4.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdRequestInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int type = 0;
		String text = null;
		AdRequestExtras extras = null;
		int flags = 0;
		while(parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch(SafeParcelReader.getFieldId(header)) {
			case 1: {
				text = SafeParcelReader.createString(parcel, header);
				break;
			}
			case 2: {
				type = SafeParcelReader.readInt(parcel, header);
				break;
			}
			case 3: {
				extras = (AdRequestExtras)SafeParcelReader.createParcelable(parcel, header, AdRequestExtras.CREATOR);
				break;
			}
			case 4: {
				flags = SafeParcelReader.readInt(parcel, header);
				break;
			}
			default: {
				// Skipping an unrecognized id moves past its payload, so the known fields after it
				// are still read.
				SafeParcelReader.skipUnknownField(parcel, header);
			}
			}
		}
		// Throws unless reading stopped exactly at end, so a length that disagrees with the fields
		// fails here instead of leaving the parcel misaligned.
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new AdRequestInfo(text, type, extras, flags);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AdRequestInfo[size];
	}
}

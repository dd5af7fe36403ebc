/*
 * Parses an AdSize by looping over tagged fields until the end offset. Field 1 becomes width,
 * field 2 becomes height, and other ids are skipped.
 */
package app.ads;

import Y4.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdSizeCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		// Missing fields leave a dimension at 0. For example, a parcel holding only field 1 = 320
		// yields AdSize(320, 0).
		int width = 0;
		int height = 0;
		while(parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch(SafeParcelReader.getFieldId(header)) {
			case 1: {
				width = SafeParcelReader.readInt(parcel, header);
				break;
			}
			case 2: {
				height = SafeParcelReader.readInt(parcel, header);
				break;
			}
			default: {
				SafeParcelReader.skipUnknownField(parcel, header);
			}
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new AdSize(width, height);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AdSize[size];
	}
}

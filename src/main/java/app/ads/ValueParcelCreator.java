/*
 * Parcelable.Creator that rebuilds a LiteSdkVersion: it reads field headers until the object's end
 * offset, maps field 1 to major, 2 to minor and 3 to releaseType, and skips any other id. Absent
 * fields keep defaults of 0, 0 and null.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

public final class ValueParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = Y4.SafeParcelReader.validateObjectHeader(parcel);
    String releaseType = null;
    int major = 0;
    int minor = 0;
    while (parcel.dataPosition() < end) {
      int fieldHeader = Y4.SafeParcelReader.readHeader(parcel);
      int fieldId = Y4.SafeParcelReader.getFieldId(fieldHeader);
      if (fieldId == 1) {
        major = Y4.SafeParcelReader.readInt(parcel, fieldHeader);

      } else if (fieldId == 2) {
        minor = Y4.SafeParcelReader.readInt(parcel, fieldHeader);

      } else if (fieldId != 3) {
        // Skipping unknown ids lets a parcel carrying extra fields still decode.
        Y4.SafeParcelReader.skipUnknownField(parcel, fieldHeader);

      } else {
        releaseType = Y4.SafeParcelReader.createString(parcel, fieldHeader);
      }
    }
    Y4.SafeParcelReader.ensureAtEnd(parcel, end);
    // Constructor order is major, minor, releaseType, whatever order the fields arrived in.
    return new LiteSdkVersion(major, minor, releaseType);
  }

  @Override
  public final Object[] newArray(int size) {
    return new LiteSdkVersion[size];
  }
}

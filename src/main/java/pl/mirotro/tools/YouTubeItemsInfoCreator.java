/*
 * Untyped Parcelable.Creator for YouTubeItemsInfo: the overridden createFromParcel and newArray
 * pass their calls to typed helpers, so a Parcel read yields YouTubeItemsInfo objects and
 * YouTubeItemsInfo arrays.
 */
package pl.mirotro.tools;

import android.os.Parcel;
import android.os.Parcelable;

final class YouTubeItemsInfoCreator implements Parcelable.Creator {

    public YouTubeItemsInfo readItemsInfo(Parcel in) {
        return new YouTubeItemsInfo(in);
    }

    public YouTubeItemsInfo[] newItemsInfoArray(int size) {
        // Elements start as null.
        return new YouTubeItemsInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readItemsInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newItemsInfoArray(size);
    }
}

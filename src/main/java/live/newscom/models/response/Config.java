package live.newscom.models.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds ad placement settings from the config endpoint and can be passed in a Parcel. Only the two
 * ad id strings have getters; the four int settings are carried through parcels but no method in
 * this class reads them.
 */
public class Config implements Parcelable {

    int customAdIndex;
    int customAdInterval;
    int googleAdNativeT1IndexIfNoCustomAd;
    int googleAdNativeT1IndexIfCustomAd;
    String nativeAdIdMal;
    String bannerAdIdMal;

    /**
     * Reads four ints then two strings, the same order writeToParcel writes them; changing one
     * order without the other shifts every later value.
     */
    protected Config(Parcel in) {
        customAdIndex = in.readInt();
        customAdInterval = in.readInt();
        googleAdNativeT1IndexIfNoCustomAd = in.readInt();
        googleAdNativeT1IndexIfCustomAd = in.readInt();
        nativeAdIdMal = in.readString();
        bannerAdIdMal = in.readString();
    }

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        @Override
        public Config[] newArray(int size) {
            // Returns an array of the given size filled with nulls, as Parcelable arrays require.
            return new Config[size];
        }
    };

    public String getNativeAdIdMal() {
        return nativeAdIdMal;
    }

    public String getBannerAdIdMal() {
        return bannerAdIdMal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(customAdIndex);
        dest.writeInt(customAdInterval);
        dest.writeInt(googleAdNativeT1IndexIfNoCustomAd);
        dest.writeInt(googleAdNativeT1IndexIfCustomAd);
        dest.writeString(nativeAdIdMal);
        dest.writeString(bannerAdIdMal);
    }
}

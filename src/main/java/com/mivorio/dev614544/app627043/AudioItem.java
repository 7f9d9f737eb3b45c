/*
 * A Parcelable that carries no fields: nothing is written to the parcel and each read yields a new
 * empty instance, so only the type survives the trip.
 */
package com.mivorio.dev614544.app627043;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

  public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
    @Override public AudioItem createFromParcel(final Parcel source) {
      return new AudioItem();
    }

    @Override public AudioItem[] newArray(final int size) {
      return new AudioItem[size];
    }
  };

  private AudioItem() {
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(final Parcel dest, final int flags) {
  }
}

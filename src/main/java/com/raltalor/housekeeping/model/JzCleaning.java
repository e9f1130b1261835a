/*
 * Carries two strings between Android components as a Parcelable; CREATOR rebuilds it through the
 * Parcel constructor.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JzCleaning implements Parcelable {

  public String cleaning;
  public String consumables;


  public static final Creator<JzCleaning> CREATOR = new Creator<JzCleaning>() {
    @Override
    public JzCleaning createFromParcel(Parcel in) {
      return new JzCleaning(in);
    }

    @Override
    public JzCleaning[] newArray(int size) {
      return new JzCleaning[size];
    }
  };

  /**
   * Reads cleaning before consumables, the order writeToParcel writes them; a null written by
   * writeString comes back as null.
   */
  protected JzCleaning(Parcel in) {
    cleaning = in.readString();
    consumables = in.readString();
  }

  public JzCleaning() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(cleaning);
    dest.writeString(consumables);
  }

}

/*
 * Carries a String-keyed HashMap across a Parcel: writeToParcel writes it with writeMap, and
 * CREATOR builds a new instance whose empty map is replaced by the one readHashMap returns.
 */
package com.zy.student.adapter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class MapEntityParcelable implements Parcelable {

	/**
	 * Public and mutable; whatever map is here when writeToParcel runs is what gets sent.
	 */
	public HashMap<String, Object> hashMap = new HashMap<String, Object>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(this.hashMap);
	}

	public static final Parcelable.Creator<MapEntityParcelable> CREATOR = new Parcelable.Creator<MapEntityParcelable>() {
		public MapEntityParcelable createFromParcel(Parcel in) {
			MapEntityParcelable mapEntityParcelable = new MapEntityParcelable();
			mapEntityParcelable.hashMap = in.readHashMap(HashMap.class
					.getClassLoader());
			return mapEntityParcelable;
		}

		public MapEntityParcelable[] newArray(int size) {
			return null;
		}
	};
}

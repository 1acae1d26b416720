/*
 * Carries a list of maps across a Parcel: writeToParcel writes _listmap with writeList, and
 * CREATOR builds a new instance whose list is replaced by the one readArrayList returns.
 */
package com.zy.student.adapter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

public class WeakSubjectHolder implements Parcelable {

	public ArrayList<Map> _listmap = new ArrayList<Map>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each element is written by its runtime type, so the maps inside must hold values a
		// Parcel can write.
		dest.writeList(_listmap);
	}

	public static final Parcelable.Creator<WeakSubjectHolder> CREATOR = new Parcelable.Creator<WeakSubjectHolder>() {
		public WeakSubjectHolder createFromParcel(Parcel in) {
			WeakSubjectHolder weakSubject = new WeakSubjectHolder();
			weakSubject._listmap = in.readArrayList(ArrayList.class
					.getClassLoader());
			return weakSubject;
		}

		public WeakSubjectHolder[] newArray(int size) {
			return null;
		}
	};
}

/*
 * Holds an x, y position and a value, and packs them into a Parcel as one int array, so lists of
 * them can travel in the Bundle of a transport handler Message.
 */
package com.belralor.board;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntTriple implements Parcelable {
    public int x;
    public int y;
    public int value;
    
    public IntTriple(int x, int y, int value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }

    /**
     * Reads the layout that writeToParcel produces: one three-int array in x, y, value order.
     * Both sides must change together.
     */
    public IntTriple(Parcel parcel) {
        int[] triple = new int[3];
	parcel.readIntArray(triple);
	this.x = triple[0];
	this.y = triple[1];
	this.value = triple[2];
    }

    public final int describeContents() {
	return 0;
    }
    public final void writeToParcel(Parcel out, int flag) {
	out.writeIntArray(new int[] {x, y, value});
    }
    /**
     * Parcelable needs this static CREATOR to rebuild triples when a Bundle's "list" entry is read
     * back from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	public final Object createFromParcel(Parcel in) {
	    return new IntTriple(in);
	}
	public final Object[] newArray(int size) {
	    return new IntTriple[size];
	}
    };
}

package com.belralor.board;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntTriple implements Parcelable {
    public int row;
    public int col;
    public int value;
    
    public IntTriple(int row, int col, int value) {
        this.row = row;
        this.col = col;
        this.value = value;
    }

    /**
     * Reads the layout that writeToParcel produces: one three-int array in row, col, value order.
     * Both sides must change together.
     */
    public IntTriple(Parcel parcel) {
        int[] triple = new int[3];
	parcel.readIntArray(triple);
	this.row = triple[0];
	this.col = triple[1];
	this.value = triple[2];
    }

    public final int describeContents() {
	return 0;
    }
    /**
     * The flag is ignored. The parcel form is only the fixed three-element array.
     */
    public final void writeToParcel(Parcel out, int flag) {
	out.writeIntArray(new int[] {row, col, value});
    }
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	public final Object createFromParcel(Parcel in) {
	    return new IntTriple(in);
	}
	public final Object[] newArray(int size) {
	    return new IntTriple[size];
	}
    };
}

/*
 * Turns bytes into one-line Base64 text for preferences, and readObject reverses it by decoding
 * the stored string and deserializing it with Java serialization.
 */
package com.valririo.util;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/** Keeps serialized objects in preferences as Base64 text. */
public final class PrefsObjectUtils {

	public static String encodeBytes(byte[] bytes) {
		// NO_WRAP keeps the text on one line and matches the flag readObject decodes with.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/** Returns the object stored under key, or null when there is none or it cannot be read. */
	public static Object readObject(SharedPreferences sp, String key) {
		String text = sp.getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).readObject();
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Static helpers for the player's file handling: a case-insensitive .mp3/.wav suffix test, an
 * in-place case-insensitive quicksort of a Vector of Strings, an in-place uniform shuffle drawing
 * from one Random made on first use, and a lowercase equality test. Sort and shuffle rearrange
 * elements only through swap, so they never add or remove any.
 */
package app.evtarex;

import java.util.Random;
import java.util.Vector;

final class MediaUtil {
	// ************************************************************************
	// **** private static fields ***********************************************
	// ************************************************************************
	private static Random random = null;

	// ************************************************************************
	// **** constructors ********************************************************
	// ************************************************************************
	private MediaUtil() {}

	// ************************************************************************
	// **** public utility methods **********************************************
	// ************************************************************************
	public static boolean isMediaFile(final String FILENAME) {
		// A null name throws NullPointerException; only the suffix counts, so "SONG.MP3" passes
		// and "a.mp3.txt" fails.
		final String LOWERCASE = FILENAME.toLowerCase();
		return LOWERCASE.endsWith(".mp3") ||
				LOWERCASE.endsWith(".wav");
	} // end isMediaFile();

	/**
	 * Sorts the inclusive range left..right, so a whole vector takes 0 and size()-1; an empty one
	 * gives right = -1 and returns at once. Every element in range must be a String.
	 */
	public static void quickSort(final Vector v, int left, int right) {
		if (right <= left)
			return;
		int i = left;
		int j = right;
		// make comparisons case-insensitive
		final String pivot =
						((String)v.elementAt((left + right) / 2)).toLowerCase();
		do {
			while (i < right &&
					((String)v.elementAt(i)).toLowerCase().compareTo(pivot) < 0)
				++i;
			while (j > left &&
					((String)v.elementAt(j)).toLowerCase().compareTo(pivot) > 0)
				--j;

			if (i <= j) {
				swap(v, i, j);
				++i;
				--j;
			}
		} while (i <= j);

		if (left < j)
			quickSort(v, left, j);
		if (i < right)
			quickSort(v, i, right);
	} // end quickSort();

	public static void shuffle(final Vector v) {
		if (random == null)
			random = new Random();
		shuffleWith(v, random);
	} // end shuffle();

	private static void shuffleWith(final Vector v, final Random r) {
		// Fisher–Yates: each pass swaps the last unsettled slot n-1 with a uniform k in 0..n-1, so
		// vectors of 0 or 1 elements stay unchanged.
		for (int n = v.size(); n > 1; --n) {
			final int last = n - 1;
			int k;
			if (n <= 0) {
				throw new IllegalArgumentException("n must be positive");
			}
			// For a power of two, the top bits of a 31-bit value give the index: n = 8 takes the
			// top 3 bits.
			if ((n & -n) == n) {
			// i.e., n is a power of 2
				k = (int)((n * (long)(r.nextInt() & Integer.MAX_VALUE)) >> 31);
			} else {
				int bits = 0;
				int val = 0;

				// Rejection sampling: bits - val is the start of the n-wide block holding bits,
				// and if that block would run past Integer.MAX_VALUE the sum overflows negative
				// and a new value is drawn, so every remainder is equally likely.
				do {
					bits = r.nextInt() & Integer.MAX_VALUE;
					val = bits % n;
				} while (bits - val + (n - 1) < 0);
				k = val;
			}

			swap(v, last, k);
		}
	} // end shuffleWith();

	private static void swap(final Vector v, final int i, final int j) {
		final Object o = v.elementAt(i);
		v.setElementAt(v.elementAt(j), i);
		v.setElementAt(o, j);
	} // end swap();

	// ************************************************************************
	// **** utility extensions **************************************************
	// ************************************************************************
	public static boolean equalsIgnoreCase(
							final String STRING, final String OTHER) {
		return STRING.toLowerCase().equals(OTHER.toLowerCase());
	} // end equalsIgnoreCase();
} // end class MediaUtil;

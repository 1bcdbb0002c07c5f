/*
 * Orders strings so that runs of digits compare by their numeric value, putting "page2" before
 * "page10"; subclasses turn each element into a string through stringValue. compare walks both
 * strings together, skips spaces and leading zeros, hands each pair of digit runs to compareRight,
 * and compares any other characters by their char code. charAt returns 0 past the end, and that 0
 * acts as the end marker for both methods.
 */
package kr.co.torvotro.webhard.ebook.comic;

import java.util.Comparator;

public abstract class NaturalOrderComparator implements Comparator {
	/**
	 * The longer digit run is the larger number; for runs of equal length the first differing
	 * digit, held in bias, decides. For example, "123" against "45": 1<4 sets bias to -1, then 3
	 * meets the end of "45", so the method returns +1.
	 */
	int compareRight(String a, String b){
		int bias = 0;
		int ia = 0;
        int ib = 0;

		for (;; ia++, ib++) {
            char ca = charAt(a, ia);
            char cb = charAt(b, ib);

			if (!Character.isDigit(ca)	&& !Character.isDigit(cb)) {
                return bias;
			} else if (!Character.isDigit(ca)) {
                return -1;
			} else if (!Character.isDigit(cb)) {
                return +1;
			} else if (ca < cb) {
				if (bias == 0) {
					bias = -1;
				}
			} else if (ca > cb) {
				if (bias == 0)
					bias = +1;
			} else if (ca == 0 && cb == 0) {
                return bias;
			}
		}
	}

	public int compare(Object o1, Object o2) {
        String a = stringValue(o1);
        String b = stringValue(o2);

        int ia = 0;
        int ib = 0;
		int nza = 0;
		int nzb = 0;
		char ca, cb;

		while (true) {
			// Only count the number of zeroes leading the last number compared
			nza = nzb = 0;

			ca = charAt(a, ia);
			cb = charAt(b, ib);

			// skip over leading spaces or zeros
			while (Character.isSpaceChar(ca) || ca == '0') {
				if (ca == '0') {
					nza++;
				} else {
					// Only count consecutive zeroes
					nza = 0;
				}

				ca = charAt(a, ++ia);
			}

			while (Character.isSpaceChar(cb) || cb == '0') {
				if (cb == '0') {
					nzb++;
				} else {
					// Only count consecutive zeroes
					nzb = 0;
				}

				cb = charAt(b, ++ib);
			}

			// Process run of digits
			if (Character.isDigit(ca) && Character.isDigit(cb)) {
                // compareRight gets the rest of each string from the current index, so it sees
                // only this digit run and whatever follows it.
                int bias = compareRight(a.substring(ia), b.substring(ib));
                if (bias != 0) {
                    return bias;
				}
			}
			// Both strings have ended with no difference found, so the leading zeros of the last
			// number break the tie: "007" against "7" gives 2-0, and "007" sorts after.
			if (ca == 0 && cb == 0) {
				// The strings compare the same.
				return nza - nzb;
			}

            // Characters that are not part of a digit run compare by their char code, so the order
            // is case-sensitive: "B" comes before "a".
            if (ca < cb) {
                return -1;
            } else if (ca > cb) {
                return +1;
			}

			++ia;
			++ib;
		}
	}

    public abstract String stringValue(Object o);

    /**
     * Returns 0 for any index at or past the end, so callers can read beyond the string without
     * bounds checks.
     */
    static char charAt(String s, int i){
		if (i >= s.length()) {
			return 0;
		} else {
			return s.charAt(i);
		}
	}
}

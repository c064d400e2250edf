/*
 * Compares dotted version strings level by level and returns -1, 0 or 1.
 */
package com.ralrelix.internal.util;

public final class VersionComparator {

    /**
     * A null first version is always lower, even against null. The shorter version is padded with
     * zeros, so "4.4" equals "4.4.0"; levels whose text is equal are skipped, and the first
     * differing level decides.
     */
    public static Integer compareVersions(String version1, String version2) {
        if (version1 == null) {
            return -1;
        }

        String[] levels1 = version1.split("\\.");
        String[] levels2 = version2.split("\\.");
        int length = Math.max(levels1.length, levels2.length);

        for (int i = 0; i < length; ++i) {
            String v1 = i < levels1.length ? levels1[i] : "0";
            String v2 = i < levels2.length ? levels2[i] : "0";
            if (!v1.equals(v2)) {
                int compare;

                try {
                    // Compares numerically, so "10" beats "9" and "03" equals "3". Text that is
                    // not an int, such as "3a" or a number past the int range, throws and falls
                    // through to the comparison below.
                    compare = Integer.valueOf(v1).compareTo(Integer.valueOf(v2));
                } catch (NumberFormatException ex) {
                    // Strips every character except digits and dots; dots cannot remain after the
                    // split. So "3a" becomes "3", ties with "3", and the comparison moves on to
                    // the next level.
                    v1 = v1.replaceAll("[^\\d.]", "");
                    v2 = v2.replaceAll("[^\\d.]", "");

                    // natural-order comparison of the digit-only remainders
                    fallback:
                    {
                        if (v1 == null && v2 == null) {
                            compare = 0;
                        } else if (v1 == null) {
                            compare = 1;
                        } else if (v2 == null) {
                            compare = -1;
                        } else {
                            int len1 = v1.length();
                            int len2 = v2.length();
                            int p1 = 0;
                            int p2 = 0;

                            while (p1 < len1 && p2 < len2) {
                                char ch1 = v1.charAt(p1);
                                char ch2 = v2.charAt(p2);
                                if (ch1 >= '0' && ch1 <= '9' && ch2 >= '0' && ch2 <= '9') {
                                    long n1;
                                    // Digit runs are read as longs, so values too large for
                                    // Integer.valueOf still compare by size.
                                    for (n1 = 0L; p1 < len1 && v1.charAt(p1) >= '0' && v1.charAt(p1) <= '9'; ++p1) {
                                        n1 = n1 * 10L + (v1.charAt(p1) - '0');
                                    }

                                    long n2;
                                    for (n2 = 0L; p2 < len2 && v2.charAt(p2) >= '0' && v2.charAt(p2) <= '9'; ++p2) {
                                        n2 = n2 * 10L + (v2.charAt(p2) - '0');
                                    }

                                    if (n1 < n2) {
                                        compare = -1;
                                        break fallback;
                                    }

                                    if (n2 < n1) {
                                        compare = 1;
                                        break fallback;
                                    }
                                } else {
                                    ch1 = Character.toLowerCase(ch1);
                                    ch2 = Character.toLowerCase(ch2);
                                    if (ch1 != ch2) {
                                        compare = ch1 - ch2;
                                        break fallback;
                                    }

                                    ++p1;
                                    ++p2;
                                }
                            }

                            // Reached when every run tied; the side with characters left over is
                            // greater, so the empty remainder of "rc" against "1" gives -1.
                            compare = len1 - p1 - (len2 - p2);
                        }
                    }
                }

                if (compare != 0) {
                    // signum narrows a character difference or length difference to -1 or 1.
                    return Integer.signum(compare);
                }
            }
        }

        return 0;
    }
}

package com.ca.client.model.store;

import java.math.BigInteger;

/**
 * A dotted version such as "2.10.1". Parts made only of digits compare as numbers, other parts as
 * text, and a version that extends another one is newer ("1.2.1" is newer than "1.2"). Two
 * versions are equal when their text is equal.
 */
public final class Version2 {

    /**
     * Version of an installation whose version is unknown. It is older than every other version.
     */
    public static final Version2 UNDEFINED = new Version2("undefined", new String[0]);

    private final String text;
    private final String[] parts;

    private Version2(String text, String[] parts) {
        this.text = text;
        this.parts = parts;
    }

    /**
     * A null, blank or "undefined" text gives UNDEFINED.
     */
    public static Version2 parse(String version) {
        if (version == null || version.trim().isEmpty() || UNDEFINED.text.equalsIgnoreCase(version.trim())) {
            return UNDEFINED;
        }
        String text = version.trim();
        return new Version2(text, text.split("\\."));
    }

    public boolean isNewerThan(Version2 other) {
        for (int i = 0; i < Math.min(parts.length, other.parts.length); i++) {
            int result = comparePart(parts[i], other.parts[i]);
            if (result != 0) {
                return result > 0;
            }
        }
        return parts.length > other.parts.length;
    }

    private static int comparePart(String a, String b) {
        if (a.matches("\\d+") && b.matches("\\d+")) {
            return new BigInteger(a).compareTo(new BigInteger(b));
        }
        return a.compareTo(b);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version2 && text.equals(((Version2) obj).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}

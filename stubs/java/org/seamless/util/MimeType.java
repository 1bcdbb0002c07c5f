// Stand-in for seamless-util's MimeType (not served by Maven Central): a "type/subtype" pair.
package org.seamless.util;

public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    /** Parses "type/subtype" (parameters after ';' are dropped); returns null for anything else. */
    public static MimeType valueOf(String s) {
        // seamless-util's version throws IllegalArgumentException on bad input instead and keeps
        // the parameters.
        if (s == null) return null;
        int semi = s.indexOf(';');
        if (semi >= 0) s = s.substring(0, semi);
        int slash = s.indexOf('/');
        if (slash <= 0 || slash == s.length() - 1) return null;
        return new MimeType(s.substring(0, slash).trim(), s.substring(slash + 1).trim());
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}

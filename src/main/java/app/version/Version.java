/*
 * Stores a three-part version whose parts, each checked to be 0..255, are packed into one int when
 * built; compareTo, equals and hashCode use only that int, and toString rebuilds the dotted text.
 */
package app.version;

public final class Version implements Comparable<Version> {

    public static final Version ZERO;

    static {
        ZERO = VersionFactory.create();
    }

    private final int major, minor, patch, packed;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.packed = pack(major, minor, patch);
    }

    @Override
    public int compareTo(Version other) {
        // Packed values stay within 0..0xFFFFFF, so the difference cannot overflow: 1.2.0 minus
        // 1.1.9 is 0x010200 - 0x010109 = 247.
        return packed - other.packed;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj ||
                (obj instanceof Version && packed == ((Version) obj).packed);
    }

    @Override
    public int hashCode() {
        return packed;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }

    // Packs the three components (each 0..255) into one comparable int.
    private int pack(int major, int minor, int patch) {
        boolean legalRange = true
                && major >= 0 && major <= 0xFF
                && minor >= 0 && minor <= 0xFF
                && patch >= 0 && patch <= 0xFF;
        if (!legalRange) throw new IllegalArgumentException(
                "Version components are out of range: " + major + "." + minor + "." + patch);
        // 1.2.3 packs to 0x010203 = 66051.
        return major << 16 | minor << 8 | patch;
    }
}

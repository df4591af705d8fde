/*
 * Hands out a Version whose three components are all zero.
 */
package app.version;

final class VersionFactory {

    private VersionFactory() {
    }

    static Version create() {
        return new Version(0, 0, 0);
    }
}

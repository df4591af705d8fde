/*
 * Pins down Version's contract: ordering by major, then minor, then patch as numbers; value
 * equality with matching hash codes; a dotted toString; a constructor that rejects components
 * outside 0 to 255; and ZERO as the lowest value.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void ordersByMajorThenMinorThenPatch() {
        // Minor 2 sorts before minor 10, so components compare as numbers, not as text.
        assertTrue(new Version(1, 2, 3).compareTo(new Version(1, 10, 0)) < 0);
        // A higher major wins even against the largest minor and patch, 255.
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        assertTrue(new Version(1, 2, 4).compareTo(new Version(1, 2, 3)) > 0);
    }

    @Test
    public void equalExactlyWhenAllComponentsMatch() {
        assertEquals(new Version(1, 2, 3), new Version(1, 2, 3));
        assertEquals(new Version(1, 2, 3).hashCode(), new Version(1, 2, 3).hashCode());
        assertNotEquals(new Version(1, 2, 3), new Version(3, 2, 1));
        assertEquals("1.2.3", new Version(1, 2, 3).toString());
    }

    @Test
    public void rejectsComponentsOutOfRange() {
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, -1, 0));
    }

    @Test
    public void zeroIsTheLowestVersion() {
        assertEquals(new Version(0, 0, 0), Version.ZERO);
        assertTrue(Version.ZERO.compareTo(new Version(0, 0, 1)) < 0);
    }
}

/*
 * Checks Utils.Format, which shortens counts to a suffix, and Utils.isEmpty, which decides what
 * counts as empty.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;
import java.util.HashSet;

import tj.muhammadali.online_tv_11.utils.Utils;

/** The rules behind the counts shown in the lists and the user-agent choice of the player. */
public class UtilsTest {

    @Test
    public void formatShortensCountsToTwoDecimalsAndASuffix() {
        // Values below 1000 and negatives stay as they are. 1234 becomes 1.23k and 45678 rounds to
        // 45.68k. Trailing zeros are dropped but one digit is kept, so 1000 gives "1.0k" and
        // 1500000 gives "1.5m".
        assertEquals("0", Utils.Format(0));
        assertEquals("999", Utils.Format(999));
        assertEquals("1.0k", Utils.Format(1000));
        assertEquals("1.23k", Utils.Format(1234));
        assertEquals("45.68k", Utils.Format(45678));
        assertEquals("1.5m", Utils.Format(1500000));
        assertEquals("-5", Utils.Format(-5));
    }

    @Test
    public void isEmptyTreatsBlankTextAndEmptyCollectionsAsEmpty() {
        // Null, blank text and empty lists, maps and arrays count as empty, but an empty HashSet
        // does not.
        assertTrue(Utils.isEmpty(null));
        assertTrue(Utils.isEmpty("  "));
        assertTrue(Utils.isEmpty(Collections.emptyList()));
        assertTrue(Utils.isEmpty(Collections.emptyMap()));
        assertTrue(Utils.isEmpty(new Object[0]));
        assertFalse(Utils.isEmpty("agent"));
        assertFalse(Utils.isEmpty(new HashSet<>()));
    }
}

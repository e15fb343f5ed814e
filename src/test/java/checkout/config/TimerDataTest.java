/*
 * Checks that copy$default reads a bit mask. With bit 1 set, the first field is kept from base;
 * with bit 2 set, the second is kept. Mask 3 gives a value equal to base.
 */
package checkout.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimerDataTest {
    @Test
    public void copyDefaultKeepsTheFieldsTheMaskNames() {
        TimerData base = new TimerData(1000L, 5);
        assertEquals(new TimerData(1000L, 9), TimerData.copy$default(base, 42L, 9, 1, null));
        assertEquals(new TimerData(42L, 5), TimerData.copy$default(base, 42L, 9, 2, null));
        assertEquals(base, TimerData.copy$default(base, 42L, 9, 3, null));
    }
}

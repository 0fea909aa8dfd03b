package com.lorviria.loco.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocoAppManagerTest {

    @Test
    public void numbersAreFormattedAsE164OrEmpty() {
        // A national number needs the region ("TR" gives +90). A number with a country code works
        // with an empty region. Without either, the result is "".
        assertEquals("+905321234567", LocoAppManager.getE164Number(RuntimeEnvironment.getApplication(), "0532 123 45 67", "TR"));
        assertEquals("+905321234567", LocoAppManager.getE164Number(RuntimeEnvironment.getApplication(), "+90 532 123 45 67", ""));
        assertEquals("", LocoAppManager.getE164Number(RuntimeEnvironment.getApplication(), "5321234567", ""));
    }

    @Test
    public void distanceTextHasThreeRanges() {
        // Below 1 m the text is "0 m". Up to a kilometre it is metres with one decimal, and above
        // that it is kilometres, so 1500 becomes "1.5 km".
        assertEquals("0 m", LocoAppManager.getDistanceStr(0.5));
        assertEquals("42.0 m", LocoAppManager.getDistanceStr(42));
        assertEquals("1.5 km", LocoAppManager.getDistanceStr(1500));
    }
}

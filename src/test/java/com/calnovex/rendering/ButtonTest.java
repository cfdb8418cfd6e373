/*
 * Checks Button.checkForTap around the centre (360, 252): offsets within 0.08 and 0.05 times 360
 * hit, and y grows downward, as 252 is 360 minus 0.3 × 360.
 */
package com.calnovex.rendering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ButtonTest {

    @Test
    public void tapAreaIsTheHalfSizeAroundThePositionWithScreenYDownward() {
        final Button button = new Button(0.08f, 0.05f) {
            @Override
            public void onTap() {
            }
        };
        button.setSizePosition(720, 360, 1.0f, 0.3f, 0.085f);
        assertTrue(button.checkForTap(360, 252));
        assertTrue(button.checkForTap(360 + 0.07f * 360, 252 + 0.04f * 360));
        assertFalse(button.checkForTap(360 + 0.09f * 360, 252));
        assertFalse(button.checkForTap(360, 252 - 0.06f * 360));
        // y = 108 is where 0.3 would sit measured upward, so it must miss.
        assertFalse(button.checkForTap(360, 108));
    }
}

/*
 * Checks that the first flip counts as 1 of 10, with a balance of 5 or 0 depending on the drawn
 * side. Nine more flips then count up to 10, and an eleventh is refused with the server's toast.
 */
package com.dradalin.emoney;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FlipCoinTest extends AppTestBase {
    @Test
    public void aFlipCreditsTheWinUntilTheDaysFlipsAreUsedUp() throws Exception {
        FlipCoinActivity flip = open(menu("Asha"), R.id.divFlipCoin, FlipCoinActivity.class);
        flip.findViewById(R.id.btnHeads).performClick();
        await(() -> text(flip, R.id.lblFlips).equals("Flips : 1 / 10"));
        boolean won = text(flip, R.id.lblResult).startsWith("Heads");
        assertEquals(won ? "5" : "0", text(flip, R.id.lblCoins));
        for (int i = 2; i <= 10; i++) {
            flip.findViewById(R.id.btnTails).performClick();
            final String flips = "Flips : " + i + " / 10";
            await(() -> text(flip, R.id.lblFlips).equals(flips));
        }
        flip.findViewById(R.id.btnTails).performClick();
        awaitToast("Today's flips are used up");
    }
}

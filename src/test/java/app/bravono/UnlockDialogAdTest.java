/*
 * Runs the 7 x 7 board's unlock flow from a signed-in start. Tapping the right part of the 3 x 3
 * board's holder brings the 7 x 7 board into view. A failed parental gate keeps the dialog shut,
 * and a watched ad that is not prepared leaves the board locked.
 */
package app.bravono;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.SignInTest;
import app.multiplayer2.ResourcesManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.veldenix.lib.ads.AdManager;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import purchase.ShopPurchaseTest;

/** A locked board's unlock dialog: the parental gate first, then a watched rewarded ad unlocks the board. */
@RunWith(RobolectricTestRunner.class)
public class UnlockDialogAdTest {

    @Test
    public void theParentalGateGuardsTheDialogAndOnlyAWatchedAdUnlocksTheBoard() {
        GameDriver g = SignInTest.startOnline();
        g.tap("One player");
        Actor board = g.text("3 x 3").getParent();
        // The point is 80% across the holder's width at half its height, turned into stage
        // coordinates for tapStage.
        Vector2 p = board.localToStageCoordinates(new Vector2(board.getWidth() * 0.8f, board.getHeight() / 2));
        g.tapStage(p.x, p.y);
        assertTrue(g.shows("7 x 7"));

        g.tap(g.image(ResourcesManager.getInstance().unlockPreRegion));
        // A wrong gate answer leaves the unlock dialog closed; a right one opens it.
        ShopPurchaseTest.answerGate(g, false);
        assertFalse(g.shows("Unlock the board by watching a video"));

        g.tap(g.image(ResourcesManager.getInstance().unlockPreRegion));
        ShopPurchaseTest.answerGate(g, true);
        assertTrue(g.shows("Unlock the board by watching a video"));
        g.tap("Watch a video");
        g.wait(200);
        // With no ad prepared, the watch fails and Start stays hidden.
        assertTrue(g.shows("Please try again"));
        assertFalse(g.shows("Start"));

        // Only after AdManager is set to let the next rewarded ad be watched does the same tap
        // unlock the board, so Start shows and the win requirement text is gone.
        AdManager.watchNextRewardedAd();
        g.tap("Watch a video");
        g.wait(600);
        assertFalse(g.shows("Please try again"));
        assertTrue(g.shows("Start"));
        assertFalse(g.shows("wins on 7x7 to unlock"));
    }
}

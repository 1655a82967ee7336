/*
 * Gives every product a price in BillingClient's storeProducts, signs in online and passes the
 * parental gate into the shop. It then checks that a purchase flow with no purchase, and one with
 * a purchase whose signature cannot verify, both leave ads on.
 */
package purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import app.config.SignInTest;
import app.multiplayer2.Features;
import app.multiplayer2.ResourcesManager;
import billing.Product;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shop shows the store's prices; an unpaid purchase and one without a valid signature unlock nothing. */
@RunWith(RobolectricTestRunner.class)
public class ShopPurchaseTest {

    /** Answers the latest parental gate ("a x b = ?"), rightly or wrongly, and continues. */
    public static void answerGate(GameDriver g, boolean right) {
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        // The gate's text is split on spaces as "a x b = ?", so f[0] and f[2] are the factors. For
        // "3 x 4 = ?", a right answer writes 12 and a wrong one 13.
        String[] f = shadowOf(gate).getMessage().toString().split(" ");
        int product = Integer.parseInt(f[0]) * Integer.parseInt(f[2]);
        ((EditText) shadowOf(gate).getView()).setText(String.valueOf(right ? product : product + 1));
        // Clicks OK, then lets the game run 200 ms so the next scene can appear.
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        g.wait(200);
    }

    @Test
    public void pricesLoadAndUnpaidOrUnsignedPurchasesUnlockNothing() throws Exception {
        // Each price is "$" followed by ordinal plus one and ".99", so the product at ordinal 1
        // costs $2.99, the text the shop check looks for.
        for (Product p : Product.values()) BillingClient.storeProducts.add(new ProductDetails(p.name(), "$" + (p.ordinal() + 1) + ".99"));
        GameDriver g = SignInTest.startOnline();
        g.tap(g.image(ResourcesManager.getInstance().cartRegion));
        answerGate(g, true);
        assertTrue(g.texts().toString(), g.shows("2.99") && g.shows("Remove ads"));

        // With storePurchases still empty, the billing flow reports USER_CANCELED and nothing gets
        // unlocked.
        g.tap("Remove ads");
        assertTrue(g.shows("Complete your purchase"));
        assertFalse(Features.INSTANCE.isAdsRemoved());

        // no key is made, so a purchase's signature cannot verify: the purchase is refused
        BillingClient.storePurchases.add(new Purchase(
                "{\"productId\":\"no_ads\",\"purchaseState\":1,\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl"));
        g.tap("Remove ads");
        assertTrue(g.shows("An error occurred"));
        assertFalse(Features.INSTANCE.isAdsRemoved());
        assertTrue(Features.INSTANCE.areAdsShown());
    }
}

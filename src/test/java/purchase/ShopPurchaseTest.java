package purchase;

import static org.junit.Assert.*;

import app.config.SignInTest;
import app.multiplayer2.ResourcesManager;
import billing.Product;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopPurchaseTest {
    @Test
    public void explore() {
        for (Product p : Product.values()) BillingClient.storeProducts.add(new ProductDetails(p.name(), "$" + (p.ordinal() + 1) + ".99"));
        GameDriver g = SignInTest.startOnline();
        System.out.println("MOD " + app.multiplayer2.ServiceManager.getInstance().getConfigStore().getConfig().isParentalControlStrongModeration());
        g.tap(g.image(ResourcesManager.getInstance().cartRegion));
        g.wait(300);
        android.app.AlertDialog gate = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        String q = org.robolectric.Shadows.shadowOf(gate).getMessage().toString();
        System.out.println("GATE " + q);
        String[] f = q.split(" ");
        ((android.widget.EditText) org.robolectric.Shadows.shadowOf(gate).getView()).setText("" + Integer.parseInt(f[0]) * Integer.parseInt(f[2]));
        gate.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        g.wait(300);
        System.out.println("SCENE " + g.scene() + g.texts());
    }
}

/*
 * SignatureVerifier.verifyPurchase must return false for a Base64 signature that does not match
 * the data, a non-Base64 signature, an empty signature, and empty data. It must throw IOException
 * when the key string does not decode to an RSA key.
 */
package app.netstate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchase signatures: anything not signed with the game's key is refused, and a broken key is an error. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSignatureTest {

    @Test
    public void unsignedMissingOrMalformedSignaturesAreRefused() throws Exception {
        String key = SignatureVerifier.INSTANCE.getPublicKey();
        String data = "{\"productId\":\"no_ads\",\"purchaseState\":1}";
        assertFalse(SignatureVerifier.INSTANCE.verifyPurchase(key, data, "c2lnbmF0dXJl"));
        // A signature that is not Base64 gives false rather than an exception.
        assertFalse(SignatureVerifier.INSTANCE.verifyPurchase(key, data, "not base64 !"));
        assertFalse(SignatureVerifier.INSTANCE.verifyPurchase(key, data, ""));
        assertFalse(SignatureVerifier.INSTANCE.verifyPurchase(key, "", "c2lnbmF0dXJl"));
        try {
            SignatureVerifier.INSTANCE.verifyPurchase("a2V5", data, "c2lnbmF0dXJl");
            fail("a key that is no RSA key must not verify");
        } catch (IOException expected) {
        }
    }
}

package app.netstate

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Verifies purchase signatures against an RSA public key given in Base64 as an X.509
 * SubjectPublicKeyInfo.
 */
object SignatureVerifier {

    // constants
    private const val TAG = "IABUtil/Security"

    /**
     * Открытый ключ в кодировке Base64.
    */
    private const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp1Cq0AabMRf+GVOO5lOOOZG52f7SN4Y8CgSygQgfrwTZd1pwl5awEsqbYWNtWonioGdcBFouB0rXHqDrpJ5/YZkKU7o8h7Bxb+WUYPzs5L+g2TxlZzP+w7XjL8MlByhnvI0kBDm17VwV0pMFzB63Ab3Yf+YVhG9MHS7zlHY5xt4HtqUHhXdcUT88cOEBZ11jUppykMjTIG94t8+aJq5grl9SEC/oKlHw7Xp92roNQQ2Lb1PyZCjg392YlVa7ynSFqdqXoXUJ3l/5VjTX7SPFcaOBlCvran4iC+xPoEpb/XOzf/a8p9PeGkUVuvT/CxuQ7ImjIAt5JMhF/znCO3+hzwIDAQAB"
    private const val KEY_ALGORITHM = "RSA"
    /**
     * Signatures are checked with SHA-1 digest and RSA, matching the scheme the signed purchase
     * data uses.
     */
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * Возвращается Base64-кодировка ключа
     *
     * @return Base64-кодировка ключа
     */
    fun getPublicKey() = PUBLIC_KEY

    /**
     * Генерация открытого ключа из кодированного в Base64 закодированного ключа. Открытый ключ используется для проверки приобретения покупки.
     *
     * @param base64PublicKey Строка Base64, которую нужно декодировать, чтобы создать PublicKey.
     * @return PublicKey, представляемый base64PublicKey.
     * @throws IOException Если key является недопустимым.
     */
    private fun parsePublicKey(base64PublicKey: String): PublicKey {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is not
            // caught here and reaches the caller.
            val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing RSA provider is treated as unrecoverable rather than as a bad key.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg = "Invalid key specification: $e"
            Log.w(TAG, msg)
            throw IOException(msg)
        }
    }

    /**
     * Проверка подписи данных.
     *
     * @param publicKey       Открытый ключ для проверки подписи.
     * @param signedData      Подписанные данные.
     * @param signature       Подпись данных в кодировке Base64.
     * @return true, если подпись действительна, иначе false.
     */
    private fun verifySignature(
        publicKey: PublicKey,
        signedData: String,
        signature: String
    ): Boolean {
        val signatureBytes: ByteArray
        try {
            // A signature that is not valid Base64 is a verification failure, not an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Base64 decoding failed.")
            return false
        }

        try {
            val signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM)
            signatureAlgorithm.initVerify(publicKey)
            // The signed text is hashed as UTF-8, so it must be passed exactly as received, with
            // no reformatting.
            signatureAlgorithm.update(signedData.toByteArray(Charsets.UTF_8))
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed...")
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            Log.w(TAG, "Invalid key specification.")
        } catch (e: SignatureException) {
            Log.w(TAG, "Signature exception.")
        }

        // Reached only after an invalid key or signature exception, both treated as failed
        // verification.
        return false
    }

    /**
     * Проверка подписи покупки
     *
     * @param signedData Данные, подписанные подписью
     * @param signature Подпись данных, подписанных ключом
     *
     * @return true, если подпись действительна, иначе false.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Empty or null inputs are rejected before any key parsing, so they return false instead
        // of throwing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(
                signature
            )
        ) {
            Log.w(TAG, "Purchase verification failed: missing data.")
            return false
        }

        // A key that decodes but is not a valid X.509 key surfaces as IOException, declared in the
        // signature.
        val key = parsePublicKey(base64PublicKey)
        return verifySignature(key, signedData, signature)
    }
}

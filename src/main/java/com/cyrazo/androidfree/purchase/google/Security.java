package com.cyrazo.androidfree.purchase.google;

import android.text.TextUtils;
import android.util.Base64;

import com.cyrazo.androidfree.util.LogUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying signed purchase data on the device.
 */
public class Security {

    private static final String LOG_TAG = "Security";

    /**
     * Purchase signatures are checked as RSA over SHA-1.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    /**
     * Verifies that the data was signed with the given signature. An empty signature is rejected.
     *
     * @param base64PublicKey
     *            the base64-encoded public key to use for verifying.
     * @param signedData
     *            the signed JSON string (signed, not encrypted)
     * @param signature
     *            the signature for the data, signed with the private key
     * 
     * @return false if the data is null, the signature is empty or the signature does not match
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null data is rejected before the signature is looked at.
        if (signedData == null) {
            LogUtils.e(LOG_TAG, "data is null");
            return false;
        }

        boolean verified = false;

        // Null or empty signatures are rejected without building a key.
        if (!TextUtils.isEmpty(signature)) {
            // Throws IllegalArgumentException when the key cannot be parsed, rather than returning
            // false.
            PublicKey key = Security.generatePublicKey(base64PublicKey);

            if (!Security.verify(key, signedData, signature)) {
                LogUtils.w(LOG_TAG, "signature does not match data.");
            }
            else {
                verified = true;
            }
        }
        else {
            LogUtils.w(LOG_TAG, "signature is empty.");
        }

        return verified;
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey
     *            Base64-encoded public key
     * 
     * @throws IllegalArgumentException
     *             if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // NO_WRAP decoding expects the key on one line without line breaks.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.NO_WRAP);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);

            // The key must be an X.509 SubjectPublicKeyInfo encoding.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e) {
            LogUtils.e(LOG_TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed signature on the data. Returns true if the data is correctly
     * signed.
     *
     * @param publicKey
     *            public key associated with the developer account
     * @param signedData
     *            signed data from server
     * @param signature
     *            server signature
     * 
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        boolean verified = false;

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // Uses the platform default charset; the bytes must match those that were signed.
            sig.update(signedData.getBytes());

            // A malformed base64 signature throws IllegalArgumentException, which is not caught
            // here.
            if (!sig.verify(Base64.decode(signature, Base64.NO_WRAP))) {
                LogUtils.e(LOG_TAG, "Signature verification failed.");
            }
            else {
                verified = true;
            }
        }
        catch (NoSuchAlgorithmException e) {
            LogUtils.e(LOG_TAG, "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e) {
            LogUtils.e(LOG_TAG, "Invalid key specification.");
        }
        catch (SignatureException e) {
            LogUtils.e(LOG_TAG, "Signature exception.");
        }

        // Any caught exception leaves this false, so errors count as a failed check.
        return verified;
    }

}

package com.melleria.sefirathaomer.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying purchase signatures on the device.
 */
class Security {
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";



    /**
     * RSA public key, Base64-encoded. generatePublicKey decodes it and reads the bytes as an X.509
     * SubjectPublicKeyInfo.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq1G8EU/9reHA9sulqCT5Cvryv2gjlDp8nOehFEv+7DK5v66vx4sOKIQL9/vwjDVJVphvQZOwR2WAMVMlSFzZYEiL3/9IT2w/TLooIplAZN5NXbr8NRrI5EoROHVMbNwtSoYjK7RrwVrAQwPY0HU+s99NW04f4fsCDBRjbJl19gptkn8PtIPQ+E7gwsPq2pEB5M/uIyqebzUKl/zkRmOWIQY5nJMxom3i57K843puoVd8PFgbZQzLGBRJ5SlVk4DbqoOcExlaDG3ZWDBQallLsa8j5QzaHqDkydY9dTXqfoJR4PErqHPWy2IhlTuZo018j6U0d4QJJPEAVa4NWaoAFQIDAQAB";

    /**
     * Verifies that the data was signed with the given signature.
     * @param signedData the signed string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @return true if the data and signature match
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        // TextUtils.isEmpty also treats null as empty. So any missing input rejects the purchase
        // before any key or signature work is done.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) ||
            TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        try {
            // A key that cannot be parsed shows up as IOException. It is reported as a failed
            // verification, so callers only ever see true or false.
            return verify(generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY), signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());
            return false;
        }
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if encodedPublicKey is an invalid key specification
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            // X509EncodedKeySpec expects DER-encoded SubjectPublicKeyInfo bytes. Anything else
            // raises InvalidKeySpecException, which is rethrown below as IOException.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w(TAG, msg);
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey public key to verify with
     * @param signedData signed data
     * @param signature Base64-encoded signature
     * @return true if the data and signature match
     */
    private static Boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Invalid Base64 in the signature counts as a failed verification, not an error.
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // These bytes must match the signed bytes exactly. getBytes() uses the platform
            // default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // As with "RSA" in generatePublicKey, a missing SHA1withRSA provider is treated as
            // unrecoverable.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }
        // Reached only after InvalidKeyException or SignatureException.
        return false;
    }
}

package com.taltavik.riextensions.iap.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Checks that purchase data was signed by the store with the app's key (base64 X.509 RSA public key,
 * SHA1withRSA signature).
 */
class Security {
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// A missing key or data, or an empty signature, fails the check instead of throwing.
		if (base64PublicKey == null || signedData == null || signature == null || signature.isEmpty()) return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The data is verified as its UTF-8 bytes.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.getDecoder().decode(signature));
		} catch (Exception e) {
			return false;
		}
	}
}

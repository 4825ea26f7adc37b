/*
 * Hands out JCA engine objects such as Cipher, Signature, KeyGenerator, KeyPairGenerator,
 * KeyAgreement, Mac, KeyFactory, AlgorithmParameters, MessageDigest and SecureRandom. Most getters
 * follow one pattern: if ProviderConfig reports a configured provider, they ask that named
 * provider; otherwise they use the default JCA provider order. They may then log through
 * SSLLogger, and they turn NoSuchProviderException into an unchecked RuntimeException. The nested
 * CurveProviderMap probes, once, which provider can initialize an EC key pair generator for each
 * curve id, and the ByProviderId getters route requests to that provider. CryptoSelfTest runs a
 * one-time set of lookups whose outcome isSelfTestPassed reports. Log topics, messages and
 * algorithm names come from the strings table, which the static initializer builds before any
 * method can run.
 */
package com.ibm.jsse2;

import com.ibm.security.ec.ECParameters;
import com.ibm.security.ec.NamedCurve;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

/*
 * A catch-all Elliptic Curve Utility Class
 */
final class ECUtil {
	/**
	 * Assigned last in the static initializer from PropertyUtil.getBoolean, with true passed as
	 * the default value.
	 */
	static final boolean fipsEnabled;
	private static Boolean cachedFlag = null;
	/**
	 * Each final text field is filled by decode in the static initializer, in an order that
	 * differs from the declaration order.
	 */
	static final String textC;
	static final String textD;
	static final String textE;
	static final String textF;
	static final String textG;
	static final String textH;
	static final String textI;
	static final String textJ;
	static final String textK;
	static final String textL;
	static final String textM;
	static final String textN;
	static final String textO;
	static final String textP;
	static final String textQ;
	static String textR;
	/**
	 * Fixed-position table with entries 0 to 96; each getter reads its own indices for log topic,
	 * message pieces and algorithm names, so inserting or reordering entries silently changes the
	 * text every method uses.
	 */
	private static final String[] strings;

	static {
		// Every static final field must be assigned exactly once here, and strings must be
		// complete before fipsEnabled and before any getter reads it.
		textQ = decode("");
		textM = decode("");
		textG = decode("");
		textO = decode("");
		textL = decode("");
		textH = decode("");
		textK = decode("");
		textC = decode("");
		textP = decode("");
		textF = decode("");
		textN = decode("");
		textD = decode("");
		textI = decode("");
		textJ = decode("");
		textE = decode("");
		strings = new String[] {
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode("")
		};
		fipsEnabled = PropertyUtil.getBoolean(decode(""), true);
	}

	/**
	 * Static utility only; no instances are created.
	 */
	private ECUtil() {}

	/**
	 * Check whether the provider self tests are passed or not
	 *
	 * @return boolean
	 */
	static boolean isSelfTestPassed() {
		// The first read of CryptoSelfTest.passed triggers that nested class's initializer, so the
		// probe lookups run lazily and only once; later calls return the stored result.
		return CryptoSelfTest.passed;
	}

	/**
	 * Check whether a curveId is supported by the enabled curve providers
	 *
	 * @param curveId, a string ID whose numeric part starts at index 5
	 * @return boolean
	 */
	static boolean isCurveIdSupported(String curveId) {
		// Characters before index 5 are dropped and the rest is parsed as a decimal int: a
		// seven-character ID ending in "23" gives 23. Shorter IDs throw
		// StringIndexOutOfBoundsException, and a non-numeric tail throws NumberFormatException.
		return CurveProviderMap.isSupported(Integer.parseInt(curveId.substring(5)));
	}
	/**
	 * Check whether the curve is supported by the enabled curve providers
	 *
	 * @param curveId The curve ID integer
	 * @return boolean
	 */
	static boolean isCurveSupported(Integer curveId) {
		// The first call initializes CurveProviderMap and runs its probes; a RuntimeException
		// escaping that initializer reaches the caller as ExceptionInInitializerError.
		return CurveProviderMap.isSupported(curveId);
	}

	/**
	 * Return the curve provider name
	 *
	 * @param curveId The curve id integer
	 * @return CurveProvider name or null if no curve provider is enabled
	 */
	static String getCurveProviderName(Integer curveId) {
		// Returns null both for an id that was never probed and for one whose probe found no
		// provider.
		return CurveProviderMap.getProviderName(curveId);
	}

	/**
	 * Returns whether the option is enabled or not
	 *
	 * @return boolean
	 */
	static boolean isOptionEnabled() {
		return OptionFlags.enabled;
	}

	/**
	 * Get the Cipher
	 *
	 * @param algorithm
	 * @return Cipher
	 */
	static Cipher getCipher(String algorithm) throws NoSuchAlgorithmException {
		// NoSuchPaddingException is rethrown as NoSuchAlgorithmException so callers see a single
		// checked type; a missing configured provider becomes an unchecked RuntimeException
		// carrying the provider and algorithm names.
		try {
			Cipher cipher = null;
			if(ProviderConfig.isConfigured()) {
				cipher = Cipher.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				cipher = Cipher.getInstance(algorithm);
			}
			// The static isOn flag is tested first so the topic check and the message
			// concatenation are skipped when logging is off.
			if (SSLLogger.isOn && SSLLogger.isOn(strings[12])) {
				SSLLogger.fine(strings[13] + algorithm + strings[14]);
			}
			return cipher;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[11] + ProviderConfig.getProviderName() + strings[15] + algorithm + " ", e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
	}

	/**
	 * Get the cipher from the configured provider, or else from a fixed
	 * fallback provider.
	 *
	 * @param algorithm
	 * @return Cipher
	 */
	static Cipher getCipherWithDefaultProvider(String algorithm) throws NoSuchAlgorithmException {
		// Unlike getCipher, the unconfigured path names the fixed provider in strings[76], so
		// NoSuchProviderException can also arise when that provider is not installed.
		try {
			Cipher cipher = null;
			if(ProviderConfig.isConfigured()) {
				cipher = Cipher.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				cipher = Cipher.getInstance(algorithm, strings[76]);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[75])) {
				// Logs the provider actually chosen, which differs between the configured and
				// fallback branches.
				SSLLogger.fine(strings[77] + algorithm + strings[79] + cipher.getProvider());
			}
			return cipher;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[78] + ProviderConfig.getProviderName() + strings[80] + algorithm + " ", e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
	}

	/**
	 * Get the Signature
	 *
	 * @param algorithm
	 * @return Signature
	 */
	static Signature getSignature(String algorithm) throws NoSuchAlgorithmException {
		// Same selection pattern as getCipher; Signature.getInstance declares no padding
		// exception, so only the provider case is converted.
		try {
			Signature signature = null;
			if(ProviderConfig.isConfigured()) {
				signature = Signature.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				signature = Signature.getInstance(algorithm);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[36])) {
				SSLLogger.fine(strings[37] + algorithm + strings[39]);
			}
			return signature;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[35] + ProviderConfig.getProviderName() + strings[38] + algorithm + " ", e);
		}
	}
	/**
	 * Walks the installed providers in preference order and stops at the first one with a matching
	 * name that can supply the algorithm; the caught exception means a matching provider that
	 * lacks the algorithm is skipped. If none succeeds, NoSuchAlgorithmException carries just the
	 * algorithm name.
	 */
	private static KeyGenerator findKeyGenerator(String algo) throws NoSuchAlgorithmException {
		if (SSLLogger.isOn && SSLLogger.isOn(strings[61])) {
			SSLLogger.fine(strings[62] + algo + "");
		}
		// only the listed providers are tried; the first one that offers the algorithm wins
        for (Provider p : Security.getProviders()) {
            String pname = p.getName();
            if (strings[63].equalsIgnoreCase(pname) ||
                strings[64].equalsIgnoreCase(pname) ||
                strings[60].equalsIgnoreCase(pname) ||
                strings[65].equalsIgnoreCase(pname)
            ) {
                // Any exception from this provider is swallowed so the loop can continue with the
                // next listed provider.
                try {
                    return KeyGenerator.getInstance(algo, pname);
                } catch (Exception exc) {}
            }
        }
        throw new NoSuchAlgorithmException(algo);
    }

	/**
	 * Get the KeyGenerator
	 *
	 * @param algorithm
	 * @return KeyGenerator
	 */
	static KeyGenerator getKeyGenerator(String algorithm) throws NoSuchAlgorithmException {
		// With a configured provider, that provider is used and the request is logged twice, once
		// in the branch and once after it. Without one, only the algorithm equal to strings[27],
		// ignoring case, is restricted to findKeyGenerator's provider list; every other algorithm
		// uses default JCA order.
		try {
			KeyGenerator generator = null;
			if (ProviderConfig.isConfigured()) {
				generator = KeyGenerator.getInstance(algorithm, ProviderConfig.getProviderName());

				if (SSLLogger.isOn && SSLLogger.isOn(strings[34])) {
					SSLLogger.fine(strings[28] + algorithm + strings[29]);
				}
			} else {
				if (algorithm.equalsIgnoreCase(strings[27])) {
					generator = findKeyGenerator(algorithm);
				} else {
					generator = KeyGenerator.getInstance(algorithm);
				}
			}

			if (SSLLogger.isOn && SSLLogger.isOn(strings[32])) {
				SSLLogger.fine(strings[30] + algorithm + strings[26]);
			}
			return generator;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[31] + ProviderConfig.getProviderName() + strings[33] + algorithm + " ", e);
		}
	}

	/*
	 * Get the KeyGenerator
	 *
	 * @param algo
	 *
	 * @return KeyGenerator
	 */
	static KeyGenerator getKeyGeneratorWithProvider(String algo) throws NoSuchAlgorithmException {
		// Differs from getKeyGenerator in that, without a configured provider, every algorithm
		// goes through findKeyGenerator's restricted provider list, not just one.
		try {
			KeyGenerator kg = null;
			if (ProviderConfig.isConfigured()) {
				kg = KeyGenerator.getInstance(algo, ProviderConfig.getProviderName());
			} else {
				kg = findKeyGenerator(algo);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[4])) {
				SSLLogger.fine(strings[3] + algo + strings[0] + kg.getProvider());
			}
			return kg;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[1] + ProviderConfig.getProviderName() + strings[2] + algo + " ", e);
		}
	}

	/**
	 * Get the KeyPairGenerator
	 *
	 * @param algorithm
	 * @return KeyPairGenerator
	 */
	static KeyPairGenerator getKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException {
		// Same configured-or-default selection as getCipher, with no padding case.
		try {
			KeyPairGenerator generator = null;
			if(ProviderConfig.isConfigured()) {
				generator = KeyPairGenerator.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				generator = KeyPairGenerator.getInstance(algorithm);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[49])) {
				SSLLogger.fine(strings[52] + algorithm + strings[50]);
			}
			return generator;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[51] + ProviderConfig.getProviderName() + strings[53] + algorithm + " ", e);
		}
	}

	/**
	 * Bypasses ProviderConfig and asks the provider recorded in CurveProviderMap for this id; the
	 * int is boxed to Integer for the map lookup. The name is declared outside the try so the
	 * error message can report it.
	 */
	static KeyPairGenerator getKeyPairGeneratorByProviderId(String algorithm, int curveProviderId) throws NoSuchAlgorithmException {
		String name = null;
		try {
			name = getCurveProviderName(curveProviderId);
			// A null name, meaning the curve had no provider, makes KeyPairGenerator.getInstance
			// throw IllegalArgumentException rather than NoSuchProviderException.
			return KeyPairGenerator.getInstance(algorithm, name);
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[71] + name + strings[72] + algorithm + " ", e);
		}
	}

	/**
	 * Get the KeyAgreement
	 *
	 * @param algorithm
	 * @return KeyAgreement
	 */
	static KeyAgreement getKeyAgreement(String algorithm) throws NoSuchAlgorithmException {
		// Same selection pattern; the log line also names the provider that supplied the
		// agreement.
		try {
			KeyAgreement agreement = null;
			if(ProviderConfig.isConfigured()) {
				agreement = KeyAgreement.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				agreement = KeyAgreement.getInstance(algorithm);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[87])) {
				SSLLogger.fine(strings[91] + algorithm + strings[89] + agreement.getProvider());
			}
			return agreement;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[88] + ProviderConfig.getProviderName() + strings[90] + algorithm + " ", e);
		}
	}

	/**
	 * Mirrors getKeyPairGeneratorByProviderId for KeyAgreement, including the
	 * IllegalArgumentException raised when the curve provider name is null.
	 */
	static KeyAgreement getKeyAgreementByProviderId(String algorithm, int curveProviderId) throws NoSuchAlgorithmException {
		String name = null;
		try {
			name = getCurveProviderName(curveProviderId);
			return KeyAgreement.getInstance(algorithm, name);
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[74] + name + strings[73] + algorithm + " ", e);
		}
	}

	/**
	 * Get the Mac
	 *
	 * @param algorithm
	 * @return Mac
	 */
	static Mac getMac(String algorithm) throws NoSuchAlgorithmException {
		// Same configured-or-default selection as the other getters; only NoSuchProviderException
		// is converted.
		try {
			Mac mac = null;
			if(ProviderConfig.isConfigured()) {
				mac = Mac.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				mac = Mac.getInstance(algorithm);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[94])) {
				SSLLogger.fine(strings[93] + algorithm + strings[95]);
			}
			return mac;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[96] + ProviderConfig.getProviderName() + strings[92] + algorithm + " ", e);
		}
	}

	/**
	 * Get the KeyFactory
	 *
	 * @param algorithm
	 * @return KeyFactory
	 */
	static KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException {
		// Same selection pattern; the log line includes the provider that was chosen.
		try {
			KeyFactory factory = null;
			if(ProviderConfig.isConfigured()) {
				factory = KeyFactory.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				factory = KeyFactory.getInstance(algorithm);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[7])) {
				SSLLogger.fine(strings[10] + algorithm + strings[9] + factory.getProvider());
			}
			return factory;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[8] + ProviderConfig.getProviderName() + strings[6] + algorithm + " ", e);
		}
	}

	/**
	 * Looks up the curve provider inline, so a null name for an unsupported id ends in
	 * IllegalArgumentException from KeyFactory.getInstance.
	 */
	static KeyFactory getKeyFactoryByProviderId(String algorithm, int curveProviderId) throws NoSuchAlgorithmException {
		try {
			KeyFactory factory = KeyFactory.getInstance(algorithm, getCurveProviderName(curveProviderId));
			if (SSLLogger.isOn && SSLLogger.isOn(strings[58])) {
				SSLLogger.fine(strings[55] + algorithm + strings[57] + factory.getProvider());
			}
			return factory;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[59] + ProviderConfig.getProviderName() + strings[56] + algorithm + " ", e);
		}
	}

	/**
	 * Get the AlgorithmParameters
	 *
	 * @param algorithm
	 * @return AlgorithmParameters
	 */
	static AlgorithmParameters getAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException {
		// Same configured-or-default selection; parameters are returned uninitialized.
		try {
			AlgorithmParameters params = null;
			if(ProviderConfig.isConfigured()) {
				params = AlgorithmParameters.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				params = AlgorithmParameters.getInstance(algorithm);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[69])) {
				SSLLogger.fine(strings[67] + algorithm + strings[70] + params.getProvider());
			}
			return params;
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[68] + ProviderConfig.getProviderName() + strings[66] + algorithm + " ", e);
		}
	}

	/**
	 * Get the default MessageDigest
	 *
	 * @return MessageDigest
	 */

	static MessageDigest getDefaultDigest() {
		// Delegates to getDigest with the algorithm in strings[54], so failures arrive unchecked.
		return getDigest(strings[54]);
	}

	/**
	 * Get the alternate MessageDigest
	 *
	 * @return MessageDigest
	 */

	static MessageDigest getAlternateDigest() {
		// Delegates to getDigest with the algorithm in strings[5].
		return getDigest(strings[5]);
	}

	/**
	 * Get a MessageDigest
	 *
	 * @param algorithm
	 * @return MessageDigest
	 */
	static MessageDigest getDigest(String algorithm) {
		// Both checked exceptions become RuntimeException, so this method declares none and
		// callers cannot fall back by catching NoSuchAlgorithmException.
		try {
			MessageDigest digest = null;
			if(ProviderConfig.isConfigured()) {
				digest = MessageDigest.getInstance(algorithm, ProviderConfig.getProviderName());
			} else {
				digest = MessageDigest.getInstance(algorithm);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[46])) {
				SSLLogger.fine(strings[41] + algorithm + strings[42] + digest.getProvider());
			}
			return digest;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(strings[40] + algorithm + strings[43], e);
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[47] + algorithm + strings[45] + ProviderConfig.getProviderName() + strings[44], e);
		}
	}

	/**
	 * For a modulus n with 2^2047 <= n < 2^2048, bitLength returns 2048. A key that cannot be
	 * converted to an RSA spec ends in the RuntimeException thrown by getRsaPublicKeySpec.
	 */
	static int getKeyBitLength(PublicKey pk) {
		BigInteger n;
		if (pk instanceof RSAPublicKey)
			n = ((RSAPublicKey) pk).getModulus();
		else
			n = getRsaPublicKeySpec(pk).getModulus();
		return n.bitLength();
	}

	/**
	 * An RSAPublicKey is copied straight into a spec. Any other key is translated through a
	 * KeyFactory, from the configured provider with strings[83] or from default order with
	 * strings[84]. This path does not reuse getKeyFactory, so its log topic and messages are
	 * separate.
	 */
	static RSAPublicKeySpec getRsaPublicKeySpec(PublicKey key) {
		RSAPublicKey rsaPublicKey = null;
		if (key instanceof RSAPublicKey) {
			rsaPublicKey = (RSAPublicKey)key;
			return new RSAPublicKeySpec(rsaPublicKey.getModulus(), rsaPublicKey.getPublicExponent());
		} else {
			KeyFactory factory = null;
			try {
				if(ProviderConfig.isConfigured()) {
					factory = KeyFactory.getInstance(strings[83],ProviderConfig.getProviderName());
				} else {
					factory = KeyFactory.getInstance(strings[84]);
				}
				if (SSLLogger.isOn && SSLLogger.isOn(strings[85])) {
					SSLLogger.fine(strings[81] + factory.getProvider());
				}
			    return factory.getKeySpec(key, RSAPublicKeySpec.class);
			} catch (NoSuchProviderException e) {
				throw new RuntimeException(strings[86] + ProviderConfig.getProviderName() + strings[82], e);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the ECParameterSpec for a given named curve.
	 *
	 * @param curveName Elliptic Curve name
	 * @return ECParameterSpec
	 */
	static ECParameterSpec getNamedCurveSpec(String curveName) {
		// Delegates directly to NamedCurve; no provider selection applies here.
		return NamedCurve.getECParameterSpec(curveName);
	}

	/**
	 * Returns the curve name for a given ECParameterSpec.
	 *
	 * @param params ECParameterSpec
	 * @return String curve name
	 */
	static String getCurveName(ECParameterSpec params) {
		return ECParameters.getCurveName(params);
	}

	/**
	 * Decodes an elliptic curve point.
	 *
	 * @param data   byte[] Elliptic curve point encoding
	 * @param curve  EllipticCurve to define the field params
	 * @return ECPoint
	 * @throws IOException
	 */
	static ECPoint decodeECPoint(byte[] data, EllipticCurve curve) throws IOException {
		// The curve is passed so the field size needed to split the encoded coordinates is known.
		return ECParameters.decodePoint(data, curve);
	}

	/**
	 * Encodes the ECPoint.
	 *
	 * @param w ECPoint The public value
	 * @param  curve  EllipticCurve to define the field params
	 * @return byte[]
	 */
	static byte[] encodeECPoint(ECPoint w, EllipticCurve curve) {
		return ECParameters.encodePoint(w, curve);
	}

	/**
	 * Get the SecureRandom
	 *
	 * @return SecureRandom
	 */
	static SecureRandom getSecureRandom() {
		// The configured branch requests strings[16], while the default branch and both error
		// messages use strings[17], so the messages name strings[17] even when the configured
		// request failed. Each call returns a new instance.
		String algorithm = strings[17];
		try {
			SecureRandom random = null;
			if(ProviderConfig.isConfigured()) {
				random = SecureRandom.getInstance(strings[16], ProviderConfig.getProviderName());
			} else {
				random = SecureRandom.getInstance(algorithm);
			}
			if (SSLLogger.isOn && SSLLogger.isOn(strings[20])) {
				SSLLogger.fine(strings[23] + random.getAlgorithm() + strings[25] + random.getProvider());
			}
			return random;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(strings[19] + algorithm + strings[21], e);
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(strings[18] + algorithm + strings[22] + ProviderConfig.getProviderName()
					+ strings[24], e);
		}
	}

	/**
	 * Only initializes the generator for the named curve and never generates a key. Any exception,
	 * including the unchecked ones the helper getters throw, is reported as false.
	 */
	static boolean canGenerateEcKeyPair(String stdName) {
		try {
			KeyPairGenerator kpg = getKeyPairGenerator(strings[48]);
			kpg.initialize(new ECGenParameterSpec(stdName), getSecureRandom());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// XOR each character with a rotating five-value key
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		int i = 0;
		while (i < chars.length) {
			// Position i selects key i % 5; for example, index 7 uses case 2 and index 10 uses
			// case 0 again. XOR is its own inverse, so applying this twice restores the input.
			switch (i % 5) {
			case 0:  chars[i] ^= 25; break;
			case 1:  chars[i] ^= 120; break;
			case 2:  chars[i] ^= 73; break;
			case 3:  chars[i] ^= 7; break;
			default: chars[i] ^= 52; break;
			}
			i++;
		}
		// Interning makes equal results share one String instance.
		return (new String(chars)).intern();
	}

	/**
	 * The initializer runs once, on the first read of passed, and performs six lookups through the
	 * outer getters. Any Exception, including the RuntimeExceptions those getters throw for a
	 * missing provider, records false; an Error propagates instead.
	 */
	private static class CryptoSelfTest {
		private static final boolean passed;
		static {
			boolean result = true;
			try {
				getSignature(decode(""));
				getSignature(decode(""));
				getKeyAgreement(decode(""));
				getKeyFactory(decode(""));
				getKeyPairGenerator(decode(""));
				getAlgorithmParameters(decode(""));
			} catch (Exception e) {
				result = false;
			}
			passed = result;
		}
		/**
		 * Same rotating-XOR scheme as the outer decode but with a different key set, so inputs
		 * meant for one decoder cannot be used with the other.
		 */
		private static String decode(String str) {
			char[] chars = str.toCharArray();
			int i = 0;
			while (i < chars.length) {
				switch (i % 5) {
				case 0:  chars[i] ^= 'y'; break;
				case 1:  chars[i] ^= 'M'; break;
				case 2:  chars[i] ^= '\b'; break;
				case 3:  chars[i] ^= ')'; break;
				default: chars[i] ^= '~'; break;
				}
				i++;
			}
			return (new String(chars)).intern();
		}
	}

	private static class CurveProviderMap {
		/**
		 * Filled once by the static initializer and then replaced by an unmodifiable view; a null
		 * value means the curve was probed but no provider is recorded.
		 */
		private static Map<Integer, String> providerNames;
		/**
		 * Used only when the EC key pair algorithm itself is unavailable, which aborts the whole
		 * map build.
		 */
		private static final String failureMessage = decode("");

		static {
			// For each curve id, a generator is obtained from the configured or default provider
			// and initialized with that id; the provider in use afterwards becomes the mapped
			// name.
			Map<Integer, String> map = new HashMap<>();
			Integer[] curveIds = {};

			for (int i = 0; i < curveIds.length; i++) {
				String name = null;
				try {
					KeyPairGenerator generator;
					if(ProviderConfig.isConfigured()) {
						generator = KeyPairGenerator.getInstance(decode(""), ProviderConfig.getProviderName());
					} else {
						generator = KeyPairGenerator.getInstance(decode(""));
					}
					// The id goes to initialize(int), which treats it as a key size; getProvider
					// is read only afterwards, so the name reflects the provider in effect after
					// initialization.
					generator.initialize(curveIds[i].intValue());
					name = generator.getProvider().getName();
				} catch (InvalidParameterException e) {
					if(ProviderConfig.isConfigured()) {
						name = null;
					} else {
						if (isOptionEnabled()) {
							name = decode("");
						} else {
							name = null;
						}
					}
				} catch (NoSuchAlgorithmException e) {
					throw new RuntimeException(failureMessage, e);
				} catch (NoSuchProviderException e) {
					name = null;
				} catch (RuntimeException e) {
					// the error is only tolerated when both the system property and the exception type match
					String property = System.getProperty(decode(""));
					if (!property.contains(decode(""))) {
						throw e;
					}
					// The exact class name is compared, so subclasses of the expected exception
					// type are rethrown.
					property = e.getClass().getName();
					if (!property.equals(decode(""))) {
						throw e;
					}
					if (SSLLogger.isOn && SSLLogger.isOn(decode(""))) {
						SSLLogger.fine(decode("") + curveIds[i]);
					}

					// Third condition: the exception's text must contain a given fragment; the
					// result is logged before deciding.
					String ename = e.toString();
					boolean found = ename.indexOf(decode("")) != -1;
					if (SSLLogger.isOn && SSLLogger.isOn(decode(""))) {
						SSLLogger.fine(decode("") + found + decode("") + ename);
					}

					if (!found) {
						if (SSLLogger.isOn && SSLLogger.isOn(decode(""))) {
							SSLLogger.fine(decode(""));
						}
						throw e;
					}

					if (SSLLogger.isOn && SSLLogger.isOn(decode(""))) {
						SSLLogger.fine(decode(""));
					}
					// Once tolerated, the error is treated like InvalidParameterException in the
					// unconfigured case: the fallback name is used only when the option is
					// enabled.
					if (isOptionEnabled()) {
						name = decode("");
					} else {
						name = null;
					}
				}

				// Every probed id gets an entry, possibly null; isSupported and getProviderName
				// treat a null entry the same as an absent key.
				map.put(curveIds[i], name);
			}
			// The unmodifiable view means no code can change the mapping after initialization.
			providerNames = Collections.unmodifiableMap(map);
		}

		static boolean isSupported(Integer curveId) {
			// Reduces to a null check on the stored name, so ids never probed also report false.
			return (null != providerNames.get(curveId) ? true : false);
		}

		/**
		 * Return the curve provider name
		 *
		 * @param curveId The integer ID of the curve
		 * @return CurveProvider name or null if no curve provider is enabled
		 */
		static String getProviderName(Integer curveId) {
			return providerNames.get(curveId);
		}

		private static String decode(String str) {
			char[] chars = str.toCharArray();
			// a single-character string carries an extra mask on its only character
			if (chars.length == 1) {
				// The single character is masked with 0x46 here and again by case 0 below, so its
				// effective mask is both keys combined.
				chars[0] ^= 0x46;
			}
			int i = 0;
			// Same positional rotation as the other decoders, using this class's own five keys.
			while (i < chars.length) {
				switch (i % 5) {
				case 0:  chars[i] ^= 'u'; break;
				case 1:  chars[i] ^= '\023'; break;
				case 2:  chars[i] ^= '\005'; break;
				case 3:  chars[i] ^= ':'; break;
				default: chars[i] ^= 'F'; break;
				}
				i++;
			}
			return (new String(chars)).intern();
		}
	}
}

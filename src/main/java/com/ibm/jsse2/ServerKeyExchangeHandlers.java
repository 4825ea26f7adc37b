/*
 * Builds, signs, parses and verifies the ECDHE server key exchange handshake message and wires it
 * into the handshake through a shared producer and consumer. The producer takes a client context,
 * creates the message from the ECDH server parameters and optional signature credentials in its
 * extension list, then writes it to the output stream. The consumer takes a server context, parses
 * and verifies the message from a buffer, checks the peer key against algorithm constraints and
 * stores a key agreement credential for later steps. Both sides feed the same byte sequence into
 * the signature through one helper, so signing and verifying agree.
 */
package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.CryptoPrimitive;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

final class ServerKeyExchangeHandlers {
    /**
     * Stateless singletons; every handshake reuses these two instances, so they must keep no
     * per-connection state.
     */
    final static HandshakeProducer producer = new ServerKeyExchangeProducer();
    final static HandshakeConsumer consumer = new ServerKeyExchangeConsumer();
    
    private final static class ServerKeyExchangeConsumer implements HandshakeConsumer {
        @Override
        public void consume(final HandshakeContext context, final ByteBuffer buffer) throws IOException {		
            final ServerHandshakeContext shc = (ServerHandshakeContext)context;
      		// Parsing, curve validation and signature verification all happen inside this
      		// constructor, so a message that gets past this line is already verified.
      		final ECDHEServerKeyExchange skm = new ECDHEServerKeyExchange(shc, buffer);
    		if (SSLLogger.isOn) {
    			if (SSLLogger.isOn(strings[1])) {
    				SSLLogger.fine(strings[0], skm);
    			}
    		}
    		// Checked after parsing because only then does a decoded public key exist to test
    		// against the constraints.
    		if (!shc.algorithmConstraints.permits(EnumSet.of(CryptoPrimitive.KEY_AGREEMENT), skm.publicKey)) {
    			throw shc.conContext.fatal(Alert.INSUFFICIENT_SECURITY, strings[2]);
    		}    
    		// The key agreement credential is appended to the context's extensions, where later
    		// handshake steps can look it up by type.
    		shc.extensions.add(new ECDHKeyExchange.ECDHKeyAgreement(skm.publicKey, skm.namedCurve));
        }
        
        private static final String strings[];
        static {
            int[] key = {2, 55, 20, 95, 75};
            String[] encoded = {"", "", ""};
            strings = new String[encoded.length];
            for (int index = 0; index < encoded.length; index++) {
                strings[index] = decode(encoded[index], key);
            }
    	}
    }
        
    private final static class ServerKeyExchangeProducer implements HandshakeProducer {
        @Override
        public byte[] produce(final HandshakeContext context, final HandshakeType.HandshakeMessage message) throws IOException {
            final ClientHandshakeContext chc = (ClientHandshakeContext)context;
      		// This constructor selects the curve key and, when signature credentials are present,
      		// computes the signature, so the message is complete before sending.
      		final ECDHEServerKeyExchange skm = new ECDHEServerKeyExchange(chc);
    		if (SSLLogger.isOn) {
    			if (SSLLogger.isOn(strings[0])) {
    				SSLLogger.fine(strings[1], skm);
    			}
    		}    
    		// The message is written and flushed here, which is why null is returned rather than
    		// encoded bytes.
    		skm.send(chc.output);
    		chc.output.flush();
    		return null;
        }          
    	private static final String strings[];
        static {
            int[] key = {65, 30, 77, 64, 115};
            String[] encoded = {"", ""};
            strings = new String[encoded.length];
            for (int index = 0; index < encoded.length; index++) {
                strings[index] = decode(encoded[index], key);
            }
    	}
    }

	/**
	 * One constructor assembles an outgoing message from context credentials; the other decodes an
	 * incoming one from a buffer, so every field is final and set exactly once on either path.
	 */
	private static final class ECDHEServerKeyExchange extends HandshakeType.HandshakeMessage {

		
		private final ECPublicKey publicKey;
		private final byte[] publicPoint;
		/**
		 * Written as the first byte of the message and also fed into the signed data, so both uses
		 * must stay the same value.
		 */
		private final static byte namedCurveType = 3;
		private final SupportedGroups.NamedGroup namedCurve;
		private final SignatureScheme signatureScheme;
		private final byte[] signature;
		private final boolean useSignatureScheme;

		ECDHEServerKeyExchange(final HandshakeContext context) throws IOException {
			super(context);
			final ClientHandshakeContext chc = (ClientHandshakeContext)context;

			ECDHKeyExchange.ECDHServerParams ecdh = null;
			Authentication.SignatureAlgorithmsExtension sags = null;

			// Stops as soon as both kinds are found; until then a later entry of the same kind
			// replaces an earlier one, so with only one kind present the last match wins.
			for (HandshakeCredentials he : chc.extensions) {
				if (he instanceof ECDHKeyExchange.ECDHServerParams) {
					ecdh = (ECDHKeyExchange.ECDHServerParams) he;
					if (sags != null) {
						break;
					}
				} else if (he instanceof Authentication.SignatureAlgorithmsExtension) {
					sags = (Authentication.SignatureAlgorithmsExtension) he;
					if (ecdh != null) {
						break;
					}
				}
			}
			// ECDH parameters are mandatory, while the signature credentials are optional and
			// decide whether the message is signed.
			if (ecdh == null) {
				throw chc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[23]);
			}

			publicKey = ecdh.publicKey;
			ECParameterSpec params = publicKey.getParams();
			ECPoint w = publicKey.getW();
			publicPoint = ECUtil.encodeECPoint(w, params.getCurve());
			namedCurve = SupportedGroups.NamedGroup.fromSpec(params);
			// A curve without a known group or object identifier cannot be encoded by id, so it is
			// rejected before any signing.
			if (namedCurve == null || namedCurve.oid == null) {
				throw chc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[21] + params);
			}

			// Without signature credentials the message carries only curve and point, and
			// getLength and write skip the signature part.
			if (sags == null) {
				this.signature = null;
				this.signatureScheme = null;
				this.useSignatureScheme = false;
				return;
			}

			// The negotiated version decides whether a two-byte scheme id precedes the signature
			// on the wire.
			this.useSignatureScheme = chc.negotiatedVersion.usesSignatureScheme();
			TlsSignatureWrapper signer;
			if (useSignatureScheme) {
				Map.Entry<SignatureScheme, TlsSignatureWrapper> me = SignatureScheme.select(chc.algorithmConstraints,
						chc.localSchemes, sags, chc.negotiatedVersion);

				if (me == null) {
					throw chc.conContext.fatal(Alert.INTERNAL_ERROR,
							strings[19] + sags.publicKey.getAlgorithm() + strings[24]);
				} else {
					this.signatureScheme = me.getKey();
					signer = me.getValue();
				}
			} else {
				this.signatureScheme = null;
				try {
					signer = createSigner(sags.publicKey.getAlgorithm(), sags.publicKey);
				} catch (NoSuchAlgorithmException | InvalidKeyException ex) {
					throw chc.conContext.fatal(Alert.INTERNAL_ERROR,
							strings[20] + sags.publicKey.getAlgorithm(), ex);
				}
			}
			try {
				// Client random, server random, then curve parameters; the verifying constructor
				// uses the same order.
				updateSignature(signer, chc.clientRandom.randomBytes, chc.serverRandom.randomBytes, namedCurve.id,
						publicPoint);
				this.signature = signer.sign();
			} catch (SignatureException ex) {
				throw chc.conContext.fatal(Alert.INTERNAL_ERROR,
						strings[22] + sags.publicKey.getAlgorithm(), ex);
			}
		}

		ECDHEServerKeyExchange(final HandshakeContext context, final ByteBuffer m) throws IOException {
			super(context);
			final ServerHandshakeContext shc = (ServerHandshakeContext)context;

		
			// Wire order read here is curve type, two-byte curve id, length-prefixed point, then
			// an optional scheme id and the signature.
			byte type = (byte) RecordInput.readUInt8(m);
			if (type != namedCurveType) {
				throw shc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[34] + type);
			}
			int id = RecordInput.readUInt16(m);
			namedCurve = SupportedGroups.NamedGroup.fromId(id);
			if (namedCurve == null) {
				throw shc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[27] + id);
			}

			// Each check narrows the id to a curve whose parameters are actually available; a
			// failure at any step is an illegal parameter alert.
			if (!SupportedGroups.NamedGroupSpec.isSupported(namedCurve)) {
				throw shc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[30] + namedCurve);
			}
			if (namedCurve.oid == null) {
				throw shc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[35] + namedCurve);
			}
			ECParameterSpec parameters = ECUtil.getNamedCurveSpec(namedCurve.oid);
			if (parameters == null) {
				throw shc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[32] + namedCurve);
			}

			publicPoint = RecordInput.readVector(m);
			// An empty point cannot be decoded, so it is rejected with its own alert before
			// decoding is tried.
			if (publicPoint.length == 0) {
				throw shc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[25] + namedCurve);
			}

			ECPublicKey key;
			try {
				ECPoint point = ECUtil.decodeECPoint(publicPoint, parameters.getCurve());
				KeyFactory factory = ECUtil.getKeyFactory(strings[39]);
				// Decoding and key generation failures are all reported as an illegal parameter,
				// attributed to the named curve.
				key = (ECPublicKey) factory.generatePublic(new ECPublicKeySpec(point, parameters));
			} catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException ex) {
				throw shc.conContext.fatal(Alert.ILLEGAL_PARAMETER, strings[28] + namedCurve, ex);
			}
			publicKey = key;

			// Is it a signed ServerKeyExchange message?
			
			Authentication.SignatureSchemesExtension spext = null;
			// Only the first signature credential is used; its public key verifies the message.
			for (HandshakeCredentials e : shc.extensions) {
				if (e instanceof Authentication.SignatureSchemesExtension) {
					spext = (Authentication.SignatureSchemesExtension) e;
					break;
				}
			}


			if (spext == null) {
				// With no credential to verify against, any leftover bytes mean an unexpected
				// signature, so the handshake fails rather than ignoring them.
				if (m.hasRemaining()) {
					throw shc.conContext.fatal(Alert.HANDSHAKE_FAILURE, strings[29]);
				}
				this.signatureScheme = null;
				this.signature = null;
				this.useSignatureScheme = false;
				return;
			}


			this.useSignatureScheme = shc.negotiatedVersion.usesSignatureScheme();
			if (useSignatureScheme) {
				id = RecordInput.readUInt16(m);
				signatureScheme = SignatureScheme.fromId(id);
				if (signatureScheme == null) {
					throw shc.conContext.fatal(Alert.HANDSHAKE_FAILURE, strings[31] + id + strings[36]);
				}
				// The scheme must be one this side offered locally, not merely one that is known.
				if (!shc.localSchemes.contains(signatureScheme)) {
					throw shc.conContext.fatal(Alert.HANDSHAKE_FAILURE,
							strings[37] + signatureScheme.name + strings[26]);
				}
			} else {
				signatureScheme = null;
			}

			// Everything left in the buffer is taken as the signature.
			signature = RecordInput.readRemaining(m);
			TlsSignatureWrapper verifier;
			if (useSignatureScheme) {
				try {
					verifier = signatureScheme.createSignature(spext.publicKey);
				} catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException ex) {
					throw shc.conContext.fatal(Alert.INTERNAL_ERROR,
							strings[40] + signatureScheme.name, ex);
				}
			} else {
				try {
					verifier = createSigner(spext.publicKey.getAlgorithm(), spext.publicKey);
				} catch (NoSuchAlgorithmException | InvalidKeyException ex) {
					throw shc.conContext.fatal(Alert.INTERNAL_ERROR,
							strings[33] + spext.publicKey.getAlgorithm(), ex);
				}
			}

			try {
				updateSignature(verifier, shc.clientRandom.randomBytes, shc.serverRandom.randomBytes, namedCurve.id,
						publicPoint);
				// A false result and a SignatureException both end in a handshake failure alert.
				if (!verifier.verify(signature)) {
					throw shc.conContext.fatal(Alert.HANDSHAKE_FAILURE, strings[38]);
				}
			} catch (SignatureException ex) {
				throw shc.conContext.fatal(Alert.HANDSHAKE_FAILURE, strings[41], ex);
			}

		}

		@Override
		public HandshakeType getType() {
			return HandshakeType.SERVER_KEY_EXCHANGE;
		}

		@Override
		public int getLength() {
			// Example: a 65-byte point and a 72-byte signature without a scheme id give 1 + 2 + 1
			// + 65 + (2 + 72) = 143 bytes.
			int len = 0;
			if (signature != null) {
				len = 2 + signature.length;
				if (useSignatureScheme) {
					len += SignatureScheme.getEncodedLength();
				}
			}
			return 1 + 2 + 1 + publicPoint.length + len;
		}

		@Override
		public void write(HandshakeOutputStream s) throws IOException {
			// Field order and sizes must match getLength and the parsing constructor.
			s.putInt8(namedCurveType);
			s.putInt16(namedCurve.id);
			s.putBytes8(publicPoint);
			if (signature != null) {
				if (useSignatureScheme) {
					s.putInt16(signatureScheme.id);
				}
				s.putBytes16(signature);
			}
		}

		@Override
		public String toString() {
			Object[] messageFields;
			MessageFormat messageFormat;
			HexDumpEncoder hd = new HexDumpEncoder();
			// Three layouts: with scheme name and signature, with signature only, or curve and
			// point alone for an unsigned message.
			if (useSignatureScheme) {
				messageFormat = new MessageFormat(strings[6], Locale.ENGLISH);
				messageFields = new Object[] { namedCurve.name,
						Utilities.toHexString(hd.encodeBuffer(publicPoint), strings[3]),
						signatureScheme.name,
						Utilities.toHexString(hd.encodeBuffer(signature), strings[4]) };
			} else if (signature != null) {
				messageFormat = new MessageFormat(strings[5], Locale.ENGLISH);
				messageFields = new Object[] { namedCurve.name,
						Utilities.toHexString(hd.encodeBuffer(publicPoint), strings[0]),
						Utilities.toHexString(hd.encodeBuffer(signature), strings[1]) };
			} else {
				messageFormat = new MessageFormat(strings[7], Locale.ENGLISH);
				messageFields = new Object[] { namedCurve.name,
						Utilities.toHexString(hd.encodeBuffer(publicPoint), strings[2]) };
			}
			return messageFormat.format(messageFields);
		}

		private static TlsSignatureWrapper createSigner(String algorithm, Key key)
				throws NoSuchAlgorithmException, InvalidKeyException {
			// Select the signature algorithm by the key algorithm name
			int choice = -1;
			// Switches on the hash code and then confirms with equals, since different names can
			// share a hash code; an unmatched name leaves choice at -1 and throws.
			switch (algorithm.hashCode()) {
			case 2206:
				if (algorithm.equals(strings[13])) {
					choice = 0;
				}
				break;
			case 81440:
				if (algorithm.equals(strings[8])) {
					choice = 1;
				}
				break;
			default:
				break;
			}
			TlsSignatureWrapper signer;
			switch (choice) {
			case 0:
				signer = new TlsSignatureWrapper(strings[12]);
				break;
			case 1:
				signer = new TlsSignatureWrapper(strings[17]);
				break;
			default:
				throw new NoSuchAlgorithmException(strings[15] + algorithm);
			}

			if (signer != null) {
				// A public key prepares the wrapper for verification and any other key is cast for
				// signing, so a non-private, non-public key throws ClassCastException.
				if (key instanceof PublicKey) {
					signer.initVerify((PublicKey) key);
					if (SSLLogger.isOn && SSLLogger.isOn(strings[14])) {
						SSLLogger.fine(strings[10] + signer + strings[11]
								+ signer.getProvider());
					}
				} else {
					signer.initSign((PrivateKey) key);
					if (SSLLogger.isOn && SSLLogger.isOn(strings[9])) {
						SSLLogger.fine(strings[16] + signer + strings[18]
								+ signer.getProvider());
					}
				}
			}	
			return signer;
		}

		/**
		 * Appends the signed data: both randoms, the curve type byte, the curve id as two
		 * big-endian bytes, a one-byte point length, then the point.
		 */
		private static void updateSignature(TlsSignatureWrapper signer,
				byte[] clntRandom, byte[] svrRandom, int curveId, byte[] pubPoint)
				throws SignatureException {
			signer.updateBytes(clntRandom);
			signer.updateBytes(svrRandom);
			signer.updateByte(namedCurveType);
			// Example: curve id 0x0017 yields the bytes 0x00 then 0x17.
			signer.updateByte((byte) ((curveId >> 8) & 0xFF));
			signer.updateByte((byte) (curveId  & 0xFF));
			signer.updateByte((byte) pubPoint.length);
			signer.updateBytes(pubPoint);
		}
    	private static final String strings[];
        static {
            int[] key = {114, 66, 124, 41, 119};
            String[] encoded = {
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "" };
            strings = new String[encoded.length];
            for (int index = 0; index < encoded.length; index++) {
                strings[index] = decode(encoded[index], key);
            }
    	}
    }

    // String constants are stored XOR-ed with a repeating five-value key and decoded at class load.
    private static String decode(String encoded, int[] key) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            // The key repeats every five characters, so index 7 uses key[2].
            chars[index] = (char) (chars[index] ^ key[index % 5]);
            index++;
        }
        // Interned so decoded constants compare equal by reference to matching literals.
        return new String(chars).intern();
    }
}

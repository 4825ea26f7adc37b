/*
 * Handles the client key exchange step of a TLS handshake in both directions through one shared
 * sequence. The consumer builds key exchange material from the incoming message and the first
 * ExtensionData found in the context's extensions. The producer builds it from the first SNI host
 * name, or else the session's peer host, and writes the message out at once. Both then store the
 * material's first and second keys on the session and add its secret as a KeyHolder to the
 * context's extensions. They then derive the master key through the KeyExchange chosen for the
 * cipher suite and version, and install a version-specific key derivation on the context.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;

import com.ibm.jsse2.Extensions.ExtensionData;
import com.ibm.jsse2.HandshakeType.HandshakeMessage;
import com.ibm.jsse2.KeyHolders.KeyHolder;

final class KeyExchangeHandlers {

    /**
     * The handlers have no instance fields, so these single shared objects can be reused across
     * calls.
     */
    static final HandshakeConsumer clientKeyExchangeConsumer = new ClientKeyExchangeConsumer();

    static final HandshakeProducer clientKeyExchangeProducer = new ClientKeyExchangeProducer();

    private static final class ClientKeyExchangeConsumer implements HandshakeConsumer {

        private static final String[] messages;
        /**
         * Decodes the text table once at class load. Each char is XORed with a key chosen by its
         * index modulo 5, so index 7 gives 7 % 5 = 2 and key 13. Applying the same XOR again
         * restores the char.
         */
        static
        {
            // Each string is stored XOR-encoded with a five-byte repeating key.
            String[] encoded = { "", "", "", "", "", "", "" };
            String[] decoded = new String[encoded.length];
            for (int n = 0; n < encoded.length; n++) {
                char[] ca = encoded[n].toCharArray();
                int i = 0;
                while (i < ca.length) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 36; break;
                        case 1: key = 9; break;
                        case 2: key = 13; break;
                        case 3: key = 3; break;
                        default: key = 28; break;
                    }
                    ca[i] = (char) (ca[i] ^ key);
                    i++;
                }
                // intern returns the pooled instance, so equal decoded texts share one String
                // object.
                decoded[n] = new String(ca).intern();
            }
            messages = decoded;
        }


        @Override
        public void consume(HandshakeContext context, ByteBuffer message) throws IOException {
            ExtensionData extensionData = null;

            ClientHandshakeContext chc = (ClientHandshakeContext)context;
            // Only the first ExtensionData in the list is used and any later one is ignored;
            // finding none ends the handshake below.
            for(HandshakeCredentials ext : chc.extensions) {
                if(ext instanceof ExtensionData) {
                    extensionData = (ExtensionData)ext;
                    break;
                }
            }
            // The result of fatal is thrown, so control never goes on with a null extensionData.
            if(extensionData == null) throw chc.conContext.fatal(Alert.ILLEGAL_PARAMETER,messages[0]);

            // The material is built from the received message, the negotiated and raw versions, a
            // secure random source, the security context and the extension payload.
            KeyExchangeMaterial material = new KeyExchangeMaterial(chc.negotiatedVersion,
                    ProtocolVersion.of(chc.rawVersion),
                    chc.randomSource.secureRandom(),
                    message, chc.conContext.securityContext,
                    extensionData.payload);

            ClientKeyExchangeMessage clientKeyExchange = new ClientKeyExchangeMessage(chc,material);
            // The global isOn flag is tested first, so the per-category lookup and the logging
            // call happen only when logging is enabled.
            if(SSLLogger.isOn && SSLLogger.isOn(messages[5])) SSLLogger.fine(messages[1],clientKeyExchange);

            // Both session keys are copied from the material before the secret is wrapped and the
            // master key is derived.
            chc.session.setFirstKey(material.firstKey());
            chc.session.setSecondKey(material.secondKey());

            byte[] keyBytes = material.getSecret();
            // The raw secret bytes are wrapped as a SecretKeySpec, with its algorithm name taken
            // from the decoded table. They reach later steps through a KeyHolder in the extensions
            // list.
            SecretKeySpec premasterSecret = new SecretKeySpec(keyBytes,messages[2]);
            chc.extensions.add(new KeyHolder(premasterSecret));

            // A null lookup means no KeyExchange exists for this cipher suite's key exchange at
            // the negotiated version, and it is reported as an internal error alert.
            KeyExchange keyExchange = KeyExchange.of(chc.cipherSuite.keyExchange, chc.negotiatedVersion);
            if(keyExchange == null) throw chc.conContext.fatal(Alert.INTERNAL_ERROR,messages[3]);

            KeyDerivation keyDerivationFactory = keyExchange.createKeyDerivation(chc);
            // The derivation is created from the whole context after the KeyHolder was added, and
            // the derived key becomes the session's master key.
            SecretKey key = keyDerivationFactory.deriveKey(messages[4],null);
            chc.session.setMasterKey(key);

            KeyDerivationProvider keyDerivationProvider = KeyDerivationProvider.of(chc.negotiatedVersion);
            // The alert text is suffixed with the negotiated version that had no provider.
            if(keyDerivationProvider == null) throw chc.conContext.fatal(Alert.INTERNAL_ERROR,messages[6]+chc.negotiatedVersion);
            chc.keyDerivation = keyDerivationProvider.createKeyDerivation(chc, key);
        }
    }

    private static final class ClientKeyExchangeProducer implements HandshakeProducer {

        private static final String[] messages;
        /**
         * Decodes with the same index-modulo-5 XOR scheme as the consumer's table, but with its
         * own five keys.
         */
        static
        {
            // Each string is stored XOR-encoded with a five-byte repeating key.
            String[] encoded = { "", "", "", "", "", "", "", "", "" };
            String[] decoded = new String[encoded.length];
            for (int n = 0; n < encoded.length; n++) {
                char[] ca = encoded[n].toCharArray();
                int i = 0;
                while (i < ca.length) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 117; break;
                        case 1: key = 126; break;
                        case 2: key = 93; break;
                        case 3: key = 106; break;
                        default: key = 16; break;
                    }
                    ca[i] = (char) (ca[i] ^ key);
                    i++;
                }
                decoded[n] = new String(ca).intern();
            }
            messages = decoded;
        }

        @Override
        public byte[] produce(HandshakeContext context, HandshakeMessage message) throws IOException {
            ServerHandshakeContext shc = (ServerHandshakeContext)context;

            String hostName = null;    // Look through the server names for a host name.
            // Only the first SNIHostName among the server names counts, and other SNIServerName
            // kinds are skipped.
            for(SNIServerName serverName : shc.serverNames) {
                if(serverName instanceof SNIHostName) {
                    hostName = ((SNIHostName)serverName).getAsciiName();
                    break;
                }
            }
            KeyExchangeMaterial material = null;
            if(hostName != null) {
                // A failure to build material for the SNI name is fatal only under strictSni.
                // Otherwise a warning is logged and material stays null, so the peer host is
                // tried.
                try { material = new KeyExchangeMaterial(hostName,
                        shc.conContext.securityContext, shc.negotiatedVersion, shc.randomSource.secureRandom());
                } catch (IOException exception) {
                    if(shc.strictSni) throw exception;
                    if(SSLLogger.isOn && SSLLogger.isOn(messages[4])) SSLLogger.warning(messages[2]+ exception.getMessage());
                }
            }
            // Reached with null material both when no host name was sent and when the SNI attempt
            // failed leniently. An exception from this second attempt is not caught.
            if(material == null) {
                String host = shc.session.getPeerHost();
                // With neither an SNI result nor a peer host there is nothing to build material
                // for, so a plain IOException ends the step.
                if(host == null) throw new IOException(messages[1]);
                material = new KeyExchangeMaterial(host,
                        shc.conContext.securityContext, shc.negotiatedVersion, shc.randomSource.secureRandom());
            }
            shc.session.setFirstKey(material.firstKey());
            shc.session.setSecondKey(material.secondKey());
            ClientKeyExchangeMessage clientKeyExchange = new ClientKeyExchangeMessage(shc,material);
            if(SSLLogger.isOn && SSLLogger.isOn(messages[6])) SSLLogger.fine(messages[0], clientKeyExchange);
            // The message is written to the context output and flushed here, before the secret is
            // wrapped and the keys are derived.
            clientKeyExchange.send(shc.output);
            shc.output.flush();
            byte[] secret = material.getSecret();
            SecretKeySpec premasterSecret = new SecretKeySpec(secret,messages[8]);
            shc.extensions.add(new KeyHolder(premasterSecret));

            KeyExchange keyExchange = KeyExchange.of(shc.cipherSuite.keyExchange, shc.negotiatedVersion);
            if(keyExchange == null) throw shc.conContext.fatal(Alert.INTERNAL_ERROR,messages[5]);
            KeyDerivation keyDerivationFactory = keyExchange.createKeyDerivation(shc);
            SecretKey key = keyDerivationFactory.deriveKey(messages[3],null);
            shc.session.setMasterKey(key);

            KeyDerivationProvider keyDerivationProvider = KeyDerivationProvider.of(shc.negotiatedVersion);
            if(keyDerivationProvider == null) throw shc.conContext.fatal(Alert.INTERNAL_ERROR,messages[7]+shc.negotiatedVersion);
            shc.keyDerivation= keyDerivationProvider.createKeyDerivation(shc,key);
            // Null is returned because the message bytes were already written to shc.output above.
            return null;
        }
    }

    /**
     * Wraps the material as a CLIENT_KEY_EXCHANGE handshake message. Length, bytes and text all
     * come from the material; a null material gives length 0, writes nothing and prints the
     * fallback text.
     */
    private static final class ClientKeyExchangeMessage extends HandshakeMessage {
        KeyExchangeMaterial message;

        private static final String fallbackText;
        /**
         * Decoded once at class load with the same index-modulo-5 XOR scheme, using its own keys.
         */
        static
        {
            // The string is stored XOR-encoded with a five-byte repeating key.
            char[] ca = "".toCharArray();
            int i = 0;
            while (i < ca.length) {
                int key;
                switch (i % 5) {
                    case 0: key = 44; break;
                    case 1: key = 43; break;
                    case 2: key = 96; break;
                    case 3: key = 15; break;
                    default: key = 84; break;
                }
                ca[i] = (char) (ca[i] ^ key);
                i++;
            }
            fallbackText = new String(ca).intern();
        }

        ClientKeyExchangeMessage(HandshakeContext context, KeyExchangeMaterial message) {
            super(context);
            this.message = message;
        }

        @Override
        public HandshakeType getType() {
            return HandshakeType.CLIENT_KEY_EXCHANGE;
        }

        @Override
        public int getLength() {
            return message != null ? message.length() : 0;
        }

        @Override
        public void write(HandshakeOutputStream os) throws IOException {
            if(message != null) message.write(os);
        }

        @Override
        public String toString() {
            return message != null ? message.toString() : fallbackText;
        }
    }
}

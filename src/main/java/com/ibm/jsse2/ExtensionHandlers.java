/*
 * Handles the extended master secret extension in both the ClientHello and the ServerHello, for
 * both ends of a handshake, through six stateless handler singletons and a formatter. On the
 * client, ClientProducer writes an empty extension and records a marker in the context's
 * extensionMap, and ServerConsumer later checks that marker before accepting the server's echo. On
 * the server, ClientConsumer validates the client's copy and records its own marker,
 * AbsenceConsumer applies the policy flags in HandshakeConfig when the client left it out, and
 * ServerProducer echoes it when shc.parameters asks for it. ServerAbsenceConsumer applies the
 * client-side policy when the ServerHello lacks it. All shared state lives in the passed context:
 * extensionMap, resuming and session, and the consumers may cancel a resumption or abort the
 * handshake with a fatal alert.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLProtocolException;

/*
 * Extended Master Secret
 */
final class ExtensionHandlers {
    /**
     * Shared by every handshake, so the handlers keep no state of their own. This one runs on the
     * client and builds the extension for the ClientHello.
     */
    final static HandshakeProducer clientProducer = new ClientProducer();
    /**
     * Runs on the server when the received ClientHello carries the extension.
     */
    final static HandshakeExtension.ExtensionConsumer clientConsumer = new ClientConsumer();
    /**
     * Runs on the server when the received ClientHello lacks the extension.
     */
    final static ExtensionAbsenceConsumer absenceConsumer = new AbsenceConsumer();

    /**
     * Runs on the server and builds the echo for the ServerHello.
     */
    final static HandshakeProducer serverProducer = new ServerProducer();
    /**
     * Runs on the client when the received ServerHello carries the extension.
     */
    final static HandshakeExtension.ExtensionConsumer serverConsumer = new ServerConsumer();
    /**
     * Runs on the client when the received ServerHello lacks the extension.
     */
    final static ExtensionAbsenceConsumer serverAbsenceConsumer
            = new ServerAbsenceConsumer();

    /**
     * Turns a raw extension body into display text, or into the parse error message if the body is
     * not empty.
     */
    final static ExtensionFormatter formatter = new ErrorFormatter();

    /**
     * Carries no data. The single shared instance is stored in extensionMap as a presence marker,
     * and the buffer constructor exists only to check that a received body is empty.
     */
    static final class MasterSecretExtension implements HandshakeExtension.ExtensionSpec {
        static final MasterSecretExtension instance;

        private MasterSecretExtension() {
            // blank
        }

        /**
         * Reads nothing, so the buffer position is left unchanged. A buffer with 1 or more bytes
         * remaining is rejected with SSLProtocolException, and one with 0 remaining is accepted.
         */
        private MasterSecretExtension(ByteBuffer buffer)
                throws IOException {
            if (buffer.hasRemaining()) {
                throw new SSLProtocolException(decodedStrings[0]);
            }
        }

        @Override
        public String toString() {
            // Returns the same table entry for every instance, since the extension has no fields
            // to show.
            return decodedStrings[1];
        }

        /**
         * Filled once in the static block below. Entry 0 is the parse error message and entry 1 is
         * the display text.
         */
        private static final String[] decodedStrings;

        // Decodes the obfuscated string table, then creates the shared instance.
        static {
            // Each character is XORed with one of five keys chosen by its position mod 5; for
            // example, position 7 takes the key from case 2.
            String[] encoded = {"", ""};
            String[] decodedStringsTemp = new String[encoded.length];
            for (int idx = 0; idx < encoded.length; idx++) {
                char[] decodedChars = encoded[idx].toCharArray();
                int pos = 0;
                while (pos < decodedChars.length) {
                    int key;
                    switch (pos % 5) {
                        case 0: key = 0x3f; break;
                        case 1: key = 0x2d; break;
                        case 2: key = 0x54; break;
                        case 3: key = 0x4b; break;
                        default: key = 0x6f; break;
                    }
                    decodedChars[pos] = (char) (decodedChars[pos] ^ key);
                    pos++;
                }
                decodedStringsTemp[idx] = new String(decodedChars).intern();
            }
            decodedStrings = decodedStringsTemp;
            // Created only after decodedStrings is assigned, so toString never reads an unset
            // table.
            instance = new MasterSecretExtension();
        }
    }

    private static final class ClientProducer
            implements HandshakeProducer {

        /**
         * Returns the extension body to write, or null to leave the extension out of the
         * ClientHello.
         */
        @Override
        public byte[] produce(HandshakeContext context,
                HandshakeType.HandshakeMessage message) throws IOException {
            // The producing happens in client side only.
            ClientHandshakeContext chc
                    = (ClientHandshakeContext)context;

            // All three must hold: the handshake's parameter set includes the extension,
            // HandshakeConfig.emsRequired is true, and the connection's protocol version supports
            // it. If any of them fails, nothing is sent.
            if (!chc.handshakeParameters.has(HandshakeExtension.CH_EXTENDED_MASTER_SECRET)
                    || !HandshakeConfig.emsRequired
                    || !chc.conContext.protocolVersion.supportsExtendedMasterSecret()) {
                // The extension is not available or not enabled.
                if (SSLLogger.isOn) {
                    // The outer SSLLogger.isOn check makes the category lookup run only when
                    // logging is on at all.
                    if (SSLLogger.isOn(decodedStrings[1])) {
                        SSLLogger.fine(decodedStrings[0]);
                    }
                }

                return null;
            }

            // Skip the extension if the current parameters do not use it.
            if (chc.parameters != null && !chc.parameters.extendedMasterSecret) {
                // Reached only when session parameters exist and have extendedMasterSecret false.
                // Null parameters fall through, so the extension is still sent.
                return null;
            }

            // An empty array, unlike null, puts the extension into the message with a zero-length
            // body.
            byte[] extData = new byte[0];

            // ServerConsumer later looks for this marker to verify that the server's echo was
            // asked for, so it must be stored before any ServerHello is consumed.
            chc.extensionMap.put(
                    HandshakeExtension.CH_EXTENDED_MASTER_SECRET,
                    MasterSecretExtension.instance);

            return extData;
        }

        private static final String[] decodedStrings;

        // Decodes the obfuscated string table.
        static {
            String[] encoded = {"", ""};
            String[] decodedStringsTemp = new String[encoded.length];
            for (int idx = 0; idx < encoded.length; idx++) {
                char[] decodedChars = encoded[idx].toCharArray();
                int pos = 0;
                while (pos < decodedChars.length) {
                    int key;
                    switch (pos % 5) {
                        case 0: key = 0x65; break;
                        case 1: key = 0x72; break;
                        case 2: key = 0x39; break;
                        case 3: key = 0x5e; break;
                        default: key = 0x27; break;
                    }
                    decodedChars[pos] = (char) (decodedChars[pos] ^ key);
                    pos++;
                }
                decodedStringsTemp[idx] = new String(decodedChars).intern();
            }
            decodedStrings = decodedStringsTemp;
        }
    }

    private static final class ClientConsumer implements HandshakeExtension.ExtensionConsumer {

        /**
         * Runs on the server, with buffer positioned at the body of the extension in the
         * ClientHello.
         */
        @Override
        public void consume(HandshakeContext context,
                HandshakeType.HandshakeMessage message,
                ByteBuffer buffer) throws IOException {
            // The consuming happens in server side only.
            ServerHandshakeContext shc = (ServerHandshakeContext) context;

            // When any condition fails, the extension is ignored: no parse is done and no marker
            // is stored, so the server goes on as if the client had not offered it.
            if (!shc.handshakeParameters.has(HandshakeExtension.CH_EXTENDED_MASTER_SECRET)
                    || !HandshakeConfig.emsRequired
                    || !shc.negotiatedVersion.supportsExtendedMasterSecret()) {
                // The extension is not available or not enabled.
                if (SSLLogger.isOn && SSLLogger.isOn(decodedStrings[3])) {
                    SSLLogger.fine(decodedStrings[0]
                            + HandshakeExtension.CH_EXTENDED_MASTER_SECRET.name);
                }

                return;
            }

            // Parse the extension.
            try {
                // Built only for the emptiness check. The object is thrown away and the shared
                // instance is stored instead.
                new MasterSecretExtension(buffer);
            } catch (IOException ioe) {
                // fatal yields the exception that is thrown, so this path always ends the
                // handshake with UNEXPECTED_MESSAGE.
                throw shc.conContext.fatal(Alert.UNEXPECTED_MESSAGE, ioe);
            }

            // A resumed session without the extension is not resumed.
            if (shc.resuming && (shc.session != null)) {
                // The session was created without the extension, so resuming it is cancelled.
                // Clearing both resuming and session makes the handshake run as a full one.
                if (!shc.session.extendedMasterSecret) {
                    shc.resuming = false;
                    shc.session = null;
                    if (SSLLogger.isOn && SSLLogger.isOn(decodedStrings[2])) {
                        SSLLogger.fine(decodedStrings[1]);
                    }
                }
            }

            // Records that the client offered the extension for the server's later steps.
            shc.extensionMap.put(
                    HandshakeExtension.CH_EXTENDED_MASTER_SECRET,
                    MasterSecretExtension.instance);
        }

        private static final String[] decodedStrings;

        // Decodes the obfuscated string table.
        static {
            String[] encoded = {"", "", "", ""};
            String[] decodedStringsTemp = new String[encoded.length];
            for (int idx = 0; idx < encoded.length; idx++) {
                char[] decodedChars = encoded[idx].toCharArray();
                int pos = 0;
                while (pos < decodedChars.length) {
                    int key;
                    switch (pos % 5) {
                        case 0: key = 0xd; break;
                        case 1: key = 0x2; break;
                        case 2: key = 0x3f; break;
                        case 3: key = 0x4d; break;
                        default: key = 0x3f; break;
                    }
                    decodedChars[pos] = (char) (decodedChars[pos] ^ key);
                    pos++;
                }
                decodedStringsTemp[idx] = new String(decodedChars).intern();
            }
            decodedStrings = decodedStringsTemp;
        }
    }

    private static final class AbsenceConsumer
            implements ExtensionAbsenceConsumer {

        /**
         * Runs on the server when the ClientHello has no such extension.
         */
        @Override
        public void consume(HandshakeContext context,
                HandshakeType.HandshakeMessage message) throws IOException {
            // The consuming happens in server side only.
            ServerHandshakeContext shc = (ServerHandshakeContext)context;

            // Policy checks apply only when the parameter set includes the extension and it is
            // required. Otherwise the absence is only logged.
            if (shc.handshakeParameters.has(HandshakeExtension.CH_EXTENDED_MASTER_SECRET)
                    && HandshakeConfig.emsRequired) {
                // For example, with emsRequired true, a version that supports the extension and
                // emsFallbackAllowed false, the handshake fails. An older version skips this
                // check.
                if (shc.negotiatedVersion.supportsExtendedMasterSecret()) {
                    if (!HandshakeConfig.emsFallbackAllowed) {
                        throw shc.conContext.fatal(Alert.HANDSHAKE_FAILURE,
                            decodedStrings[4]);
                    }
                }

                // A full handshake without the extension is allowed at this point, so nothing more
                // is checked.
                if (!shc.resuming || shc.session == null) {
                    return;
                }

                // A resumed session that used the extension needs it again.
                if (shc.session.extendedMasterSecret) {
                    // The session being resumed used the extension, so the client must offer it
                    // again.
                    throw shc.conContext.fatal(Alert.HANDSHAKE_FAILURE,
                        decodedStrings[2]);
                }

                // Resuming a session that never used the extension is allowed only when
                // renegotiationAllowed is set. Otherwise the handshake fails.
                if (!HandshakeConfig.renegotiationAllowed) {
                    throw shc.conContext.fatal(Alert.HANDSHAKE_FAILURE,
                        decodedStrings[3]);
                }

                // Fall back to a full handshake.
                shc.resuming = false;
                // Both fields are cleared together, as in ClientConsumer, so later steps see
                // neither a resumption flag nor a session to resume.
                shc.session = null;
                if (SSLLogger.isOn && SSLLogger.isOn(decodedStrings[6])) {
                    SSLLogger.fine(
                            decodedStrings[5]);
                }
            } else {
                // Reached when the extension is not in the parameter set or not required. It only
                // logs and never fails the handshake.
                if (SSLLogger.isOn && SSLLogger.isOn(decodedStrings[1])) {
                    SSLLogger.fine(
                            decodedStrings[0]
                            + HandshakeExtension.CH_EXTENDED_MASTER_SECRET.name);
                }
            }
        }

        private static final String[] decodedStrings;

        // Decodes the obfuscated string table.
        static {
            String[] encoded = {"", "", "", "", "", "", ""};
            String[] decodedStringsTemp = new String[encoded.length];
            for (int idx = 0; idx < encoded.length; idx++) {
                char[] decodedChars = encoded[idx].toCharArray();
                int pos = 0;
                while (pos < decodedChars.length) {
                    int key;
                    switch (pos % 5) {
                        case 0: key = 0x28; break;
                        case 1: key = 0x28; break;
                        case 2: key = 0x42; break;
                        case 3: key = 0x3e; break;
                        default: key = 0x9; break;
                    }
                    decodedChars[pos] = (char) (decodedChars[pos] ^ key);
                    pos++;
                }
                decodedStringsTemp[idx] = new String(decodedChars).intern();
            }
            decodedStrings = decodedStringsTemp;
        }
    }

    private static final class ServerProducer
            implements HandshakeProducer {

        /**
         * Runs on the server and returns the ServerHello body, or null to omit the extension.
         */
        @Override
        public byte[] produce(HandshakeContext context,
                HandshakeType.HandshakeMessage message) throws IOException {
            // The producing happens in server side only.
            ServerHandshakeContext shc
                    = (ServerHandshakeContext)context;

            // Reads shc.parameters, which must already be set for this handshake, and echoes the
            // extension only when they use it.
            if (!shc.parameters.extendedMasterSecret) {
                return null;
            }

            byte[] extData = new byte[0];
            // Stored under the ServerHello key, separate from the ClientHello marker stored by
            // ClientConsumer.
            shc.extensionMap.put(
                    HandshakeExtension.SH_EXTENDED_MASTER_SECRET,
                    MasterSecretExtension.instance);

            return extData;
        }
    }

    private static final class ServerConsumer
            implements HandshakeExtension.ExtensionConsumer {

        @Override
        public void consume(HandshakeContext context,
                HandshakeType.HandshakeMessage message,
                ByteBuffer buffer) throws IOException {
            // The consuming happens in client side only.
            ClientHandshakeContext chc = (ClientHandshakeContext) context;

            // Reads the marker stored by ClientProducer. Its absence means the client never
            // offered the extension, so the server may not send it.
            MasterSecretExtension crtExt =
                (MasterSecretExtension)chc.extensionMap.get(
                        HandshakeExtension.CH_EXTENDED_MASTER_SECRET);
            if (crtExt == null) {
                // Fails with UNSUPPORTED_EXTENSION before the body is parsed.
                throw chc.conContext.fatal(Alert.UNSUPPORTED_EXTENSION,
                        decodedStrings[1]);
            }

            // Parse the extension.
            try {
                new MasterSecretExtension(buffer);
            } catch (IOException ioe) {
                throw chc.conContext.fatal(Alert.UNEXPECTED_MESSAGE, ioe);
            }

            // Unlike the server side, which falls back to a full handshake, the client fails when
            // it resumes a session without the extension and the server still sends it.
            if (chc.resuming && (chc.session != null)) {
                if (!chc.session.extendedMasterSecret) {
                    throw chc.conContext.fatal(Alert.UNSUPPORTED_EXTENSION,
                            decodedStrings[0]);
                }
            }

            // Records the server's acceptance under the ServerHello key.
            chc.extensionMap.put(
                    HandshakeExtension.SH_EXTENDED_MASTER_SECRET,
                    MasterSecretExtension.instance);
        }

        private static final String[] decodedStrings;

        // Decodes the obfuscated string table.
        static {
            String[] encoded = {"", ""};
            String[] decodedStringsTemp = new String[encoded.length];
            for (int idx = 0; idx < encoded.length; idx++) {
                char[] decodedChars = encoded[idx].toCharArray();
                int pos = 0;
                while (pos < decodedChars.length) {
                    int key;
                    switch (pos % 5) {
                        case 0: key = 0x4d; break;
                        case 1: key = 0x4f; break;
                        case 2: key = 0x72; break;
                        case 3: key = 0xe; break;
                        default: key = 0x5d; break;
                    }
                    decodedChars[pos] = (char) (decodedChars[pos] ^ key);
                    pos++;
                }
                decodedStringsTemp[idx] = new String(decodedChars).intern();
            }
            decodedStrings = decodedStringsTemp;
        }
    }

    private static final class ServerAbsenceConsumer
            implements ExtensionAbsenceConsumer {

        /**
         * Runs on the client when the ServerHello lacks the extension.
         */
        @Override
        public void consume(HandshakeContext context,
                HandshakeType.HandshakeMessage message) throws IOException {
            // The consuming happens in client side only.
            ClientHandshakeContext chc = (ClientHandshakeContext)context;

            // With the extension required and no fallback allowed, even a full handshake fails
            // here.
            if (HandshakeConfig.emsRequired) {
                if (!HandshakeConfig.emsFallbackAllowed) {
                    throw chc.conContext.fatal(
                        Alert.HANDSHAKE_FAILURE,
                        decodedStrings[1]);
                }
            }

            // Only a resumed session is checked further.
            if (!chc.resuming || chc.session == null) {
                // A full handshake that passed the check above needs no further test.
                return;
            }

            // The session being resumed used the extension, so a ServerHello without it is
            // rejected.
            if (chc.session.extendedMasterSecret) {
                throw chc.conContext.fatal(
                    Alert.HANDSHAKE_FAILURE,
                    decodedStrings[0]);
            }

            // Fails only when all three hold: the extension is required, renegotiation is not
            // allowed, and the negotiated version supports it. Otherwise the resumption goes on,
            // and the session is left in place, unlike on the server side.
            if (HandshakeConfig.emsRequired) {
                if (!HandshakeConfig.renegotiationAllowed) {
                    if (chc.negotiatedVersion.supportsExtendedMasterSecret()) {
                        throw chc.conContext.fatal(
                            Alert.HANDSHAKE_FAILURE,
                            decodedStrings[2]);
                    }
                }
            }
        }

        private static final String[] decodedStrings;

        // Decodes the obfuscated string table.
        static {
            String[] encoded = {"", "", ""};
            String[] decodedStringsTemp = new String[encoded.length];
            for (int idx = 0; idx < encoded.length; idx++) {
                char[] decodedChars = encoded[idx].toCharArray();
                int pos = 0;
                while (pos < decodedChars.length) {
                    int key;
                    switch (pos % 5) {
                        case 0: key = 0x7e; break;
                        case 1: key = 0x53; break;
                        case 2: key = 0x52; break;
                        case 3: key = 0xe; break;
                        default: key = 0x6; break;
                    }
                    decodedChars[pos] = (char) (decodedChars[pos] ^ key);
                    pos++;
                }
                decodedStringsTemp[idx] = new String(decodedChars).intern();
            }
            decodedStrings = decodedStringsTemp;
        }
    }

    private static final class ErrorFormatter
            implements ExtensionFormatter {

        /**
         * Builds the extension only to validate it and leaves the buffer position unchanged. An
         * empty body yields the fixed display text, and a non-empty one yields the exception
         * message.
         */
        @Override
        public String toString(ByteBuffer buffer) {
            try {
                MasterSecretExtension spec =
                        new MasterSecretExtension(buffer);
                return spec.toString();
            } catch (IOException ioe) {
                return ioe.getMessage();
            }
        }
    }
}

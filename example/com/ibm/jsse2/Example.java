/*
 * Sets up a client and a server handshake context that share TLS 1.2, one Kerberos cipher suite,
 * the same randoms and one output buffer, then runs four steps in order. Each step produces on one
 * context and consumes on the other. Later steps read what earlier ones left in the wire buffer,
 * the messages array and each context's extensions list. A step that throws is reported, and the
 * next step still runs.
 */
package com.ibm.jsse2;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLException;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;

/*
 * Runs the library's handshake parts for a server host name, as a caller
 * joins them: the extended master secret extension, a signed ECDHE
 * ServerKeyExchange, the Kerberos client key exchange and the handshake
 * hash. Prints each result, or the alert that ended it.
 */
public final class Example {

    /**
     * Lets each step be a lambda that may throw checked exceptions and returns the text to print.
     */
    interface Step {
        String run() throws Exception;
    }

    public static void main(String[] args) throws Exception {
        String host = args[0];
        SecureRandom random = new SecureRandom();

        // The Kerberos side: the client's principal and the host service's key.
        byte[] keyBytes = new byte[16];
        // The 16 random bytes become an AES-128 key in KeyExchangeMaterial. The principal is named
        // host/HOST@REALM so that its prefix lookup for the host finds this key.
        random.nextBytes(keyBytes);
        KerberosKey serviceKey = new KerberosKey(
                new KerberosPrincipal("host/" + host + "@EXAMPLE.COM"), keyBytes, 17, 1);
        Subject subject = new Subject();
        subject.getPrincipals().add(new KerberosPrincipal("alice@EXAMPLE.COM"));
        subject.getPrivateCredentials().add(serviceKey);

        TlsContext clientConnection = new TlsContext();
        TlsContext serverConnection = new TlsContext();
        serverConnection.securityContext = subject;
        ClientHandshakeContext chc = new ClientHandshakeContext(clientConnection);
        ServerHandshakeContext shc = new ServerHandshakeContext(serverConnection);

        HandshakeParameters parameters = new HandshakeParameters(HashAlg.SHA256,
                EnumSet.allOf(HandshakeExtension.class));
        RandomCookie clientRandom = new RandomCookie(random);
        RandomCookie serverRandom = new RandomCookie(random);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Both contexts get the same randoms, version and digest, which the master secret
        // derivation reads. Each also gets a HandshakeOutputStream over the one wire buffer, so
        // whatever either side flushes lands there.
        for (HandshakeContext context : List.of(chc, shc)) {
            context.conContext.protocolVersion = ProtocolVersion.TLS12;
            context.negotiatedVersion = ProtocolVersion.TLS12;
            context.handshakeParameters = parameters;
            context.cipherSuite = CipherSuite.TLS_KRB5_WITH_3DES_EDE_CBC_SHA;
            context.clientRandom = clientRandom;
            context.serverRandom = serverRandom;
            context.output = new HandshakeOutputStream(wire);
            context.session = new HandshakeSession(host);
        }
        chc.rawVersion = ProtocolVersion.TLS12.id;
        shc.serverNames = List.of(new SNIHostName(host));
        // The client context consumes the client key exchange below, so it holds the service key
        // that opens it.
        chc.extensions.add(new Extensions.ExtensionData(serviceKey));

        run("extended master secret", () -> {
            // A null body would make ByteBuffer.wrap throw, and the step would then print as
            // failed.
            byte[] body = ExtensionHandlers.clientProducer.produce(chc, null);
            ExtensionHandlers.clientConsumer.consume(shc, null, ByteBuffer.wrap(body));
            return "server recorded it: "
                    + shc.extensionMap.containsKey(HandshakeExtension.CH_EXTENDED_MASTER_SECRET);
        });

        KeyPairGenerator generator = ECUtil.getKeyPairGenerator("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ephemeral = generator.generateKeyPair();
        KeyPair signing = generator.generateKeyPair();
        // The client context gets the ephemeral public key and the signing private key; the server
        // context gets the matching public key to verify with.
        chc.extensions.add(new ECDHKeyExchange.ECDHServerParams((ECPublicKey)ephemeral.getPublic()));
        chc.extensions.add(new Authentication.SignatureAlgorithmsExtension(signing.getPrivate()));
        shc.extensions.add(new Authentication.SignatureSchemesExtension(signing.getPublic()));
        // A slot stays null if its step fails, which the hash step checks.
        byte[][] messages = new byte[2][];

        run("ServerKeyExchange", () -> {
            ServerKeyExchangeHandlers.producer.produce(chc, null);
            messages[0] = wire.toByteArray();
            // Offset 4 skips the header that HandshakeMessage.send writes (one type byte and a
            // three-byte length), so the consumer sees only the body.
            ServerKeyExchangeHandlers.consumer.consume(shc,
                    ByteBuffer.wrap(messages[0], 4, messages[0].length - 4));
            return "consumed " + messages[0].length + " bytes";
        });

        run("client key exchange", () -> {
            // The buffer is emptied first so that messages[1] holds only this message and not the
            // ServerKeyExchange bytes as well.
            wire.reset();
            KeyExchangeHandlers.clientKeyExchangeProducer.produce(shc, null);
            messages[1] = wire.toByteArray();
            KeyExchangeHandlers.clientKeyExchangeConsumer.consume(chc,
                    ByteBuffer.wrap(messages[1], 4, messages[1].length - 4));
            // A null master key on either session makes getEncoded throw, and the step reports
            // failure.
            return "same master secret: " + Arrays.equals(
                    chc.session.masterKey.getEncoded(), shc.session.masterKey.getEncoded());
        });

        run("handshake hash", () -> {
            HandshakeHashBuffer hash = new HandshakeHashBuffer();
            for (byte[] message : messages) {
                if (message != null) {
                    hash.queueCopy(message);
                }
            }
            hash.initHashEngine(ProtocolVersion.TLS12, parameters);
            hash.flushPending();
            return StringFlags.toHex(hash.digest());
        });
    }

    /**
     * SSLException must be caught before Exception, as Java requires for a subclass. Its message
     * prints as an alert, and any other exception prints as failed.
     */
    private static void run(String name, Step step) {
        try {
            System.out.println(name + ": " + step.run());
        } catch (SSLException e) {
            System.out.println(name + ": alert " + e.getMessage());
        } catch (Exception e) {
            System.out.println(name + ": failed: " + e);
        }
    }
}

package com.ibm.jsse2;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

/*
 * The transport under the record layer, as the library's caller hands it in.
 */
final class TransportLayer {

    // What the record layer asks of the transport's channel.
    interface Channel {
        boolean isReadable();
    }

    static final class TransportConnection {
        final Channel channel;
        private final Closeable resource;

        TransportConnection(Channel channel, Closeable resource) {
            this.channel = channel;
            this.resource = resource;
        }

        /**
         * Releases what the connection holds.
         */
        void dispose() {
            try {
                resource.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}

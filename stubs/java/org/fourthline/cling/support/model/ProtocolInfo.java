// Stand-in for Cling's ProtocolInfo (Cling is not served by Maven Central): "protocol:network:contentFormat:additionalInfo".
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {
    private final String protocol;
    private final String network;
    private final String contentFormat;
    private final String additionalInfo;

    public ProtocolInfo(Protocol protocol, String network, String contentFormat, String additionalInfo) {
        this(protocol.toString(), network, contentFormat, additionalInfo);
    }

    public ProtocolInfo(MimeType mimeType) {
        this(Protocol.HTTP_GET.toString(), "*", mimeType.toString(), "*");
    }

    private ProtocolInfo(String protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    /** Parses "a:b:c:d"; missing fields become "*". */
    public ProtocolInfo(String s) {
        String[] p = s.trim().split(":", 4);
        this.protocol = p[0];
        this.network = p.length > 1 ? p[1] : "*";
        this.contentFormat = p.length > 2 ? p[2] : "*";
        this.additionalInfo = p.length > 3 ? p[3] : "*";
    }

    /**
     * Returns the raw string, whereas Cling's returns a Protocol constant.
     */
    public String getProtocol() {
        return protocol;
    }

    public String getContentFormat() {
        return contentFormat;
    }

    public MimeType getContentFormatMimeType() {
        return MimeType.valueOf(contentFormat);
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}

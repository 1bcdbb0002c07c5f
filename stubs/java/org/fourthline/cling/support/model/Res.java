// Stand-in for Cling's Res (Cling is not served by Maven Central): a resource URL with its protocolInfo, size, duration and resolution.
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class Res {
    private ProtocolInfo protocolInfo;
    private Long size;
    private String duration;
    private String resolution;
    private String value;

    public Res(ProtocolInfo protocolInfo, Long size, String value) {
        this.protocolInfo = protocolInfo;
        this.size = size;
        this.value = value;
    }

    public Res(MimeType mimeType, Long size, String value) {
        this(new ProtocolInfo(mimeType), size, value);
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public void setProtocolInfo(ProtocolInfo protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    /**
     * Size has no setter here, unlike Cling's Res.
     */
    public Long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getValue() {
        return value;
    }
}

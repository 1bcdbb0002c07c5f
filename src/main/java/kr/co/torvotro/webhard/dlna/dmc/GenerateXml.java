/*
 * Writes the DIDL-Lite document by hand into a StringBuilder, escaping every attribute and text
 * value and leaving out any attribute or element whose value is null. The subtitle URL is built
 * from the first resource's URL, so the renderer fetches the subtitle from the same host and port
 * as the media. setSubtitle must be called before generate for the subtitle parts to appear, and
 * the setting stays for later calls.
 */
package kr.co.torvotro.webhard.dlna.dmc;

import java.net.URI;

import kr.co.torvotro.webhard.dlna.utill.ContentItem;
import kr.co.torvotro.webhard.dlna.utill.FileUtil;

import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;

/**
 * Builds the DIDL-Lite metadata sent with SetAVTransportURI for one item. With a subtitle set,
 * the subtitle URL is given in the forms Samsung (sec:CaptionInfoEx), LG (pv:subtitleFileUri) and
 * other renderers (a text/srt res) read. The subtitle is served by the same HTTP server as the
 * video, under FileUtil.SUBTITLE_PATH.
 */
public class GenerateXml {

    /**
     * null means no subtitle entries are written.
     */
    private String subtitle = null;

    /**
     * @param srtFileName name of a converted subtitle file, e.g. "<md5>.srt"
     */
    public void setSubtitle(String srtFileName) {
        this.subtitle = srtFileName;
    }

    public String generate(ContentItem contentItem) throws Exception {
        Item item = contentItem.getItem();
        Res res = item.getFirstResource();

        String subtitleUrl = null;
        // There is no subtitle URL without a resource URL to take the host from.
        if (subtitle != null && res != null && res.getValue() != null) {
            // A malformed value makes new URI throw URISyntaxException, which generate passes on.
            URI uri = new URI(res.getValue());
            // A relative or opaque URL has no scheme or authority, so it yields no subtitle.
            if (uri.getScheme() != null && uri.getRawAuthority() != null) {
                subtitleUrl = uri.getScheme() + "://" + uri.getRawAuthority() + FileUtil.SUBTITLE_PATH + "/" + subtitle;
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"")
                .append(" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"")
                .append(" xmlns:sec=\"http://www.sec.co.kr/\"")
                .append(" xmlns:pv=\"http://www.pv.com/pvns/\">");

        sb.append("<item");
        attr(sb, "id", item.getId());
        attr(sb, "parentID", item.getParentID());
        attr(sb, "restricted", item.isRestricted() ? "1" : "0");
        sb.append('>');

        element(sb, "dc:title", item.getTitle());
        element(sb, "dc:creator", item.getCreator());
        // An item without a class is sent as a video item.
        element(sb, "upnp:class", item.getClazz() != null ? item.getClazz() : "object.item.videoItem");
        // albumArtURI is read as a generic property, and toString gives its text.
        Object albumArt = item.getFirstPropertyValue("albumArtURI");
        if (albumArt != null) {
            element(sb, "upnp:albumArtURI", albumArt.toString());
        }

        if (subtitleUrl != null) {
            sb.append("<sec:CaptionInfoEx sec:type=\"srt\">").append(escape(subtitleUrl)).append("</sec:CaptionInfoEx>");
        }

        if (res != null) {
            sb.append("<res");
            if (res.getProtocolInfo() != null) attr(sb, "protocolInfo", res.getProtocolInfo().toString());
            if (res.getSize() != null) attr(sb, "size", res.getSize().toString());
            attr(sb, "duration", res.getDuration());
            attr(sb, "resolution", res.getResolution());
            if (subtitleUrl != null) {
                attr(sb, "pv:subtitleFileUri", subtitleUrl);
                attr(sb, "pv:subtitleFileType", "srt");
            }
            // escape turns a null value into an empty string, so the res element is still written.
            sb.append('>').append(escape(res.getValue())).append("</res>");
        }

        if (subtitleUrl != null) {
            // This second res follows the media res, so the media res stays the item's first.
            sb.append("<res protocolInfo=\"http-get:*:text/srt:*\">").append(escape(subtitleUrl)).append("</res>");
        }

        sb.append("</item></DIDL-Lite>");
        return sb.toString();
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    /**
     * Escapes the five XML special characters.
     */
    static String escape(String s) {
        // null becomes "", not "null".
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

// Stand-in for Cling's DIDLParser (Cling is not served by Maven Central): writes and reads the DIDL-Lite
// subset this project uses (container/item with id, parentID, restricted, childCount, dc:title, dc:creator,
// upnp:class, upnp:albumArtURI, dc:description, res with protocolInfo, size, duration and resolution).
package org.fourthline.cling.support.contentdirectory;

import java.io.ByteArrayInputStream;
import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DIDLParser {

    public String generate(DIDLContent content) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (Container c : content.getContainers()) {
            sb.append("<container");
            head(sb, c);
            if (c.getChildCount() != null) attr(sb, "childCount", c.getChildCount().toString());
            sb.append('>');
            body(sb, c);
            sb.append("</container>");
        }
        for (Item i : content.getItems()) {
            sb.append("<item");
            head(sb, i);
            sb.append('>');
            body(sb, i);
            sb.append("</item>");
        }
        return sb.append("</DIDL-Lite>").toString();
    }

    private static void head(StringBuilder sb, DIDLObject o) {
        attr(sb, "id", o.getId());
        attr(sb, "parentID", o.getParentID());
        attr(sb, "restricted", o.isRestricted() ? "1" : "0");
    }

    private static void body(StringBuilder sb, DIDLObject o) {
        element(sb, "dc:title", o.getTitle());
        element(sb, "dc:creator", o.getCreator());
        element(sb, "upnp:class", o.getClazz());
        for (DIDLObject.Property p : o.getProperties()) {
            if (p.getValue() == null) continue;
            if ("albumArtURI".equals(p.getDescriptorName())) element(sb, "upnp:albumArtURI", p.getValue().toString());
            else if ("description".equals(p.getDescriptorName())) element(sb, "dc:description", p.getValue().toString());
        }
        for (Res r : o.getResources()) {
            sb.append("<res");
            if (r.getProtocolInfo() != null) attr(sb, "protocolInfo", r.getProtocolInfo().toString());
            if (r.getSize() != null) attr(sb, "size", r.getSize().toString());
            attr(sb, "duration", r.getDuration());
            attr(sb, "resolution", r.getResolution());
            sb.append('>').append(escape(r.getValue())).append("</res>");
        }
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    public DIDLContent parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        DIDLContent content = new DIDLContent();
        NodeList children = root.getChildNodes();
        for (int n = 0; n < children.getLength(); n++) {
            if (!(children.item(n) instanceof Element)) continue;
            Element e = (Element) children.item(n);
            if ("container".equals(e.getLocalName())) {
                Container c = new Container();
                read(e, c);
                if (e.hasAttribute("childCount")) c.setChildCount(Integer.valueOf(e.getAttribute("childCount")));
                content.addContainer(c);
            } else if ("item".equals(e.getLocalName())) {
                // Only object.item.videoItem gives a VideoItem; any other class, such as
                // object.item.audioItem.musicTrack, gives a plain Item that keeps its class string
                // through read, and every container is a plain Container, whereas Cling's parser
                // builds the matching subclass.
                Item i = "object.item.videoItem".equals(text(e, "class")) ? new VideoItem(null, null, null, null) : new Item();
                read(e, i);
                content.addItem(i);
            }
        }
        return content;
    }

    private static void read(Element e, DIDLObject o) {
        o.setId(e.getAttribute("id"));
        o.setParentID(e.getAttribute("parentID"));
        o.setRestricted(!"0".equals(e.getAttribute("restricted")) && !"false".equals(e.getAttribute("restricted")));
        o.setTitle(text(e, "title"));
        o.setCreator(text(e, "creator"));
        if (text(e, "class") != null) o.setClazz(text(e, "class"));
        NodeList children = e.getChildNodes();
        for (int n = 0; n < children.getLength(); n++) {
            Node node = children.item(n);
            if (!(node instanceof Element)) continue;
            Element c = (Element) node;
            String name = c.getLocalName();
            if ("albumArtURI".equals(name)) {
                o.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(c.getTextContent().trim())));
            } else if ("description".equals(name)) {
                o.addProperty(new DIDLObject.Property.DC.DESCRIPTION(c.getTextContent()));
            } else if ("res".equals(name)) {
                Res r = new Res(c.hasAttribute("protocolInfo") ? new ProtocolInfo(c.getAttribute("protocolInfo")) : null,
                        c.hasAttribute("size") ? Long.valueOf(c.getAttribute("size")) : null, c.getTextContent().trim());
                if (c.hasAttribute("duration")) r.setDuration(c.getAttribute("duration"));
                if (c.hasAttribute("resolution")) r.setResolution(c.getAttribute("resolution"));
                o.addResource(r);
            }
        }
    }

    private static String text(Element e, String localName) {
        NodeList children = e.getChildNodes();
        for (int n = 0; n < children.getLength(); n++) {
            Node node = children.item(n);
            if (node instanceof Element && localName.equals(node.getLocalName())) return node.getTextContent();
        }
        return null;
    }
}

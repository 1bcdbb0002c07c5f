package kr.co.torvotro.webhard.dlna.dmc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.torvotro.webhard.dlna.utill.ContentItem;

import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;
import org.junit.Test;
import org.seamless.util.MimeType;
import org.w3c.dom.Document;

/**
 * The renderer reads the metadata as XML, so titles and URLs with special characters must come
 * through escaped, and the subtitle is served by the video's own server.
 */
public class GenerateXmlTest {

    @Test
    public void escapesValuesAndPointsSubtitleAtVideoServer() throws Exception {
        Res res = new Res(new MimeType("video", "mp4"), 10L, "http://10.0.0.5:8192/video-item-7?a=1&b=2");
        VideoItem item = new VideoItem("video-item-7", "1", "Tom & \"Jerry\" <1>", "O'Neil", res);
        GenerateXml xml = new GenerateXml();
        xml.setSubtitle("abc.srt");

        String metadata = xml.generate(new ContentItem(item, null));

        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(metadata.getBytes("UTF-8")));
        assertEquals("Tom & \"Jerry\" <1>", doc.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "title").item(0).getTextContent());
        assertEquals("http://10.0.0.5:8192/video-item-7?a=1&b=2", doc.getElementsByTagName("res").item(0).getTextContent());
        assertEquals("http://10.0.0.5:8192/subtitle/abc.srt", doc.getElementsByTagNameNS("http://www.sec.co.kr/", "CaptionInfoEx").item(0).getTextContent());
    }
}

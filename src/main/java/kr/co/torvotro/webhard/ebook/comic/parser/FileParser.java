/*
 * Collects image names while a subclass parses, sorts them, and answers numPages and page indices
 * from that list. The remote-only calls return nothing, so the reader always decodes these pages
 * through getPage.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import kr.co.torvotro.webhard.ebook.comic.NaturalOrderComparator;

/**
 * Common part of the parsers that read pages from a local folder or archive: the pages are the
 * image entries, kept by name in natural order ("2.jpg" before "10.jpg").
 */
abstract class FileParser implements Parser {
    protected final ArrayList<String> mNames = new ArrayList<String>();

    /**
     * Keeps name as a page when it is a picture the reader can show.
     */
    protected boolean addPage(String name) {
        // Matching ignores case, so "PAGE.JPG" counts. The return value tells RarParser whether to
        // keep the entry's header.
        String lower = name.toLowerCase();
        boolean image = lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
        if (image) {
            mNames.add(name);
        }
        return image;
    }

    protected void sortPages() {
        // Sorted in place, so the page indices the reader uses refer to this order.
        Collections.sort(mNames, new NaturalOrderComparator() {
            @Override
            public String stringValue(Object o) {
                return o.toString();
            }
        });
    }

    @Override
    public boolean parse(String json) {
        return false;
    }

    /**
     * Null tells ComicReaderFragment to decode the page from getPage instead of loading a URL.
     */
    @Override
    public String getRemotePageUrl(int page) {
        return null;
    }

    @Override
    public int numPages() {
        return mNames.size();
    }

    @Override
    public void destroy() throws IOException {
    }
}

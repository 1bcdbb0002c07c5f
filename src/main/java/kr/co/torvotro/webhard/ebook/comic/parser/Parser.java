/*
 * Contract for comic page sources: load from a File or a JSON string, then count pages and fetch
 * each by index, as a stream or a URL.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public interface Parser {
    String getType();
    void parse(File file) throws IOException;
    boolean parse(String json) throws JSONException;
    String getRemotePageUrl(int page);
    int numPages();
    void destroy() throws IOException;
    InputStream getPage(int index) throws IOException;
}

package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.json.JSONException;

/**
 * Pages are the image entries of a 7z archive, in natural order of their names.
 */
public class SevenZParser implements Parser {
    private SevenZFile mSevenZFile;
    private final ArrayList<String> mNames = new ArrayList<String>();
    private final HashMap<String, SevenZArchiveEntry> mEntries = new HashMap<String, SevenZArchiveEntry>();

    @Override
    public String getType() {
        return "7z";
    }

    @Override
    public void parse(File file) throws IOException {
        mSevenZFile = new SevenZFile(file);
        for (SevenZArchiveEntry entry : mSevenZFile.getEntries()) {
            if (!entry.isDirectory() && DirectoryParser.isImage(entry.getName())) {
                mNames.add(entry.getName());
                mEntries.put(entry.getName(), entry);
            }
        }
        DirectoryParser.sortNatural(mNames);
    }

    @Override
    public boolean parse(String json) throws JSONException {
        return false;
    }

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
        if (mSevenZFile != null) {
            mSevenZFile.close();
        }
    }

    @Override
    public InputStream getPage(int index) throws IOException {
        return mSevenZFile.getInputStream(mEntries.get(mNames.get(index)));
    }
}

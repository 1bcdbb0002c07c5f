/*
 * Reads the whole 7z archive once in parse and keeps the SevenZFile open, along with a map from
 * entry name to entry for each non-directory entry that addPage accepts. getPage maps an index to
 * a name through mNames, then the name to an entry through the map, and streams that entry from
 * the open archive. destroy closes the archive.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * Pages are the image entries of a 7z archive.
 */
public class SevenZParser extends FileParser {
    private SevenZFile mSevenZFile;
    private final HashMap<String, SevenZArchiveEntry> mEntries = new HashMap<String, SevenZArchiveEntry>();

    @Override
    public String getType() {
        return "7z";
    }

    @Override
    public void parse(File file) throws IOException {
        mSevenZFile = new SevenZFile(file);
        for (SevenZArchiveEntry entry : mSevenZFile.getEntries()) {
            if (!entry.isDirectory() && addPage(entry.getName())) {
                // If the archive repeats a name, the map keeps only the last entry with that name.
                mEntries.put(entry.getName(), entry);
            }
        }
        sortPages();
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

/*
 * Opens the archive once in parse and keeps it open, mapping the name of each kept image entry to
 * its header. getPage looks the header up by the sorted name and streams that entry, and destroy
 * closes the archive.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Pages are the image entries of a rar archive.
 */
public class RarParser extends FileParser {
    private Archive mArchive;
    private final HashMap<String, FileHeader> mHeaders = new HashMap<String, FileHeader>();

    @Override
    public String getType() {
        return "rar";
    }

    @Override
    public void parse(File file) throws IOException {
        try {
            mArchive = new Archive(file);
        } catch (RarException e) {
            // junrar's RarException is wrapped, so parse fails with the same IOException as the
            // other parsers.
            throw new IOException(e);
        }
        for (FileHeader header : mArchive.getFileHeaders()) {
            // Folders and non-image entries get neither a page nor a header.
            if (!header.isDirectory() && addPage(header.getFileName())) {
                mHeaders.put(header.getFileName(), header);
            }
        }
        sortPages();
    }

    @Override
    public void destroy() throws IOException {
        if (mArchive != null) {
            mArchive.close();
        }
    }

    @Override
    public InputStream getPage(int index) throws IOException {
        return mArchive.getInputStream(mHeaders.get(mNames.get(index)));
    }
}

/*
 * Opens a zip with ZipFile in parse, which reads the archive's directory so entries can later be
 * fetched by name. Every non-directory name goes to addPage and the list is then sorted. The
 * ZipFile stays open until destroy.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Pages are the image entries of a zip archive.
 */
public class ZipParser extends FileParser {
    private ZipFile mZipFile;

    @Override
    public String getType() {
        return "zip";
    }

    @Override
    public void parse(File file) throws IOException {
        mZipFile = new ZipFile(file.getAbsolutePath());
        Enumeration<? extends ZipEntry> entries = mZipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory()) {
                addPage(entry.getName());
            }
        }
        sortPages();
    }

    @Override
    public void destroy() throws IOException {
        if (mZipFile != null) {
            mZipFile.close();
        }
    }

    @Override
    public InputStream getPage(int index) throws IOException {
        // The index is a position in mNames after sorting, and it is mapped back to its entry by
        // name.
        return mZipFile.getInputStream(mZipFile.getEntry(mNames.get(index)));
    }
}

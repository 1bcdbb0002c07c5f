/*
 * Lists a tar archive's non-directory entry names through addPage and sortPages, and keeps only
 * the File, not an open stream. getPage reopens the file and walks the entries from the start
 * until a name matches. A read therefore takes longer the further into the archive the entry sits,
 * and nothing stays open between calls.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

/**
 * Pages are the image entries of a tar archive. A tar file has no index, so a page is read by
 * walking the archive to its entry.
 */
public class TarParser extends FileParser {
    private File mFile;

    @Override
    public String getType() {
        return "tar";
    }

    @Override
    public void parse(File file) throws IOException {
        mFile = file;
        try (TarArchiveInputStream in = open()) {
            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                if (!entry.isDirectory()) {
                    addPage(entry.getName());
                }
            }
        }
        sortPages();
    }

    private TarArchiveInputStream open() throws IOException {
        return new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(mFile)));
    }

    @Override
    public InputStream getPage(int index) throws IOException {
        String name = mNames.get(index);
        try (TarArchiveInputStream in = open()) {
            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                if (entry.getName().equals(name)) {
                    // The entry is copied into memory because try-with-resources closes the
                    // archive stream as this method returns. When names repeat, the first match
                    // wins.
                    return new ByteArrayInputStream(IOUtils.toByteArray(in));
                }
            }
        }
        throw new IOException("No entry " + name);
    }
}

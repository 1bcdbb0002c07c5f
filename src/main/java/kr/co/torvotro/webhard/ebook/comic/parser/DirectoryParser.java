/*
 * Lists a folder once in parse, keeps its image files as pages in natural order, and opens a fresh
 * stream for a page on demand.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pages are the image files of a folder.
 */
public class DirectoryParser extends FileParser {
    private File mDir;

    @Override
    public String getType() {
        return "dir";
    }

    @Override
    public void parse(File file) throws IOException {
        File[] files = file.listFiles();
        // listFiles gives null when the path is not a readable folder, and parse turns that into
        // an IOException.
        if (files == null) {
            throw new IOException("Not a folder: " + file);
        }
        mDir = file;
        for (File f : files) {
            // Subfolders are skipped; only the files directly inside the folder count.
            if (f.isFile()) {
                addPage(f.getName());
            }
        }
        sortPages();
    }

    @Override
    public InputStream getPage(int index) throws IOException {
        // Each call opens a new stream, which the caller must close.
        return new FileInputStream(new File(mDir, mNames.get(index)));
    }
}

package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;

/**
 * Pages are the image entries of a zip archive, in natural order of their names.
 */
public class ZipParser implements Parser {
    private ZipFile mZipFile;
    private final ArrayList<String> mEntries = new ArrayList<String>();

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
            if (!entry.isDirectory() && DirectoryParser.isImage(entry.getName())) {
                mEntries.add(entry.getName());
            }
        }
        DirectoryParser.sortNatural(mEntries);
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
        return mEntries.size();
    }

    @Override
    public void destroy() throws IOException {
        if (mZipFile != null) {
            mZipFile.close();
        }
    }

    @Override
    public InputStream getPage(int index) throws IOException {
        return mZipFile.getInputStream(mZipFile.getEntry(mEntries.get(index)));
    }
}

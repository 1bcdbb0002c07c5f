package kr.co.torvotro.webhard.ebook.comic.parser;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Pages are the image entries of a rar archive, in natural order of their names.
 */
public class RarParser implements Parser {
    private Archive mArchive;
    private final ArrayList<String> mNames = new ArrayList<String>();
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
            throw new IOException(e);
        }
        for (FileHeader header : mArchive.getFileHeaders()) {
            String name = header.getFileName();
            if (!header.isDirectory() && DirectoryParser.isImage(name)) {
                mNames.add(name);
                mHeaders.put(name, header);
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
        if (mArchive != null) {
            mArchive.close();
        }
    }

    @Override
    public InputStream getPage(int index) throws IOException {
        return mArchive.getInputStream(mHeaders.get(mNames.get(index)));
    }
}

package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.torvotro.webhard.ebook.comic.NaturalOrderComparator;

import org.json.JSONException;

/**
 * Pages are the image files of a folder, in natural order of their names.
 */
public class DirectoryParser implements Parser {
    private final ArrayList<File> mFiles = new ArrayList<File>();

    /**
     * True for the picture formats the reader can show.
     */
    static boolean isImage(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /**
     * Sorts names so that "2.jpg" comes before "10.jpg".
     */
    static <T> void sortNatural(List<T> list) {
        Collections.sort(list, new NaturalOrderComparator() {
            @Override
            public String stringValue(Object o) {
                return o.toString();
            }
        });
    }

    @Override
    public String getType() {
        return "dir";
    }

    @Override
    public void parse(File file) throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException("Not a folder: " + file);
        }
        ArrayList<String> names = new ArrayList<String>();
        for (File f : files) {
            if (f.isFile() && isImage(f.getName())) {
                names.add(f.getName());
            }
        }
        sortNatural(names);
        for (String name : names) {
            mFiles.add(new File(file, name));
        }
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
        return mFiles.size();
    }

    @Override
    public void destroy() throws IOException {
    }

    @Override
    public InputStream getPage(int index) throws IOException {
        return new FileInputStream(mFiles.get(index));
    }
}

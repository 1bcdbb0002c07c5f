/*
 * Picks a Parser for a path, a file or a JSON page list and returns it only if parsing succeeds.
 * Local files are matched by their lower-cased absolute path and then run through tryParse, which
 * returns null on an IOException. Callers must handle null for unknown formats, unreadable input
 * or too-short directories.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import java.io.File;
import java.io.IOException;

import kr.co.torvotro.webhard.misc.AppUtillMisc;

import org.json.JSONException;

public class ParserFactory {
    public static Parser create(String path) {
        return ParserFactory.create(new File(path));
    }

    /**
     * Returns null when the JSON is not an array of objects that each hold a "url" string; the
     * boolean that parse returns is not checked.
     */
    public static Parser remoteCreate(String json){
        Parser parser = new RemoteComicParser();
        try {
            parser.parse(json);
            //성공
            return parser;
        } catch (JSONException e) {
            return null;
        }
    }

    public static Parser create(File file) {
        String path = file.getAbsolutePath().toLowerCase();
        Parser parser = null;
        // The archive checks below still run for directories, so a directory whose path matches an
        // archive test gets that archive parser instead.
        if (file.isDirectory()) {
            parser = new DirectoryParser();
        }
        if (AppUtillMisc.isZip(path)){
            parser = new ZipParser();
        }else if (AppUtillMisc.isRar(path)){
            parser = new RarParser();
        }else if (AppUtillMisc.isTarball(path)){
            parser = new TarParser();
        }else if (AppUtillMisc.isSevenZ(path)){
            parser = new SevenZParser();
        }
        return tryParse(parser, file);
    }

    private static Parser tryParse(Parser parser, File file) {
        if (parser == null) return null;
        try {
            parser.parse(file);
        } catch (IOException e) {
            return null;
        }
        // A directory with fewer than 4 pages is rejected, so a folder holding 3 images yields
        // null.
        if (parser instanceof DirectoryParser) {
            // Only valid if at least 4 pages
            if (parser.numPages() < 4) {
                parser = null;
            }
        }
        return parser;
    }
}

/*
 * Checks that ParserFactory picks a parser for what it is given: a zip, a folder path, a tar or 7z
 * file, or a JSON page list. Each parser must return image entries only, in natural numeric order
 * by index. Every archive is built from NAMES with bodies from body(), so assertPages can tell by
 * its text which entry came back at each index, and it releases the parser at the end.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserFactoryTest {
    // Written out of order; pages must come back as 1, 2, 10, 11 (natural order), notes.txt left out.
    static final String[] NAMES = {"p10.jpg", "p2.jpg", "notes.txt", "p11.png", "p1.jpg"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry's bytes spell its own name, so a page read back shows which file it was.
     */
    private static byte[] body(String name) {
        return ("page " + name).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A count of 4 shows notes.txt was skipped; each page is read whole and its stream closed
     * before the next index.
     */
    private static void assertPages(Parser parser) throws Exception {
        String[] expected = {"p1.jpg", "p2.jpg", "p10.jpg", "p11.png"};
        assertEquals(expected.length, parser.numPages());
        for (int i = 0; i < expected.length; i++) {
            try (InputStream in = parser.getPage(i)) {
                assertEquals(new String(body(expected[i]), StandardCharsets.UTF_8),
                        new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
            }
        }
        // destroy comes last, after every stream from getPage has been closed.
        parser.destroy();
    }

    @Test
    public void zipAndFolderGivePagesInNaturalOrder() throws Exception {
        File zip = tmp.newFile("comic.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : NAMES) {
                // Entries sit under a vol1/ folder inside the zip and must still come back as
                // pages in the same order.
                out.putNextEntry(new ZipEntry("vol1/" + name));
                out.write(body(name));
                out.closeEntry();
            }
        }
        assertPages(ParserFactory.create(zip));

        File dir = tmp.newFolder("comic");
        for (String name : NAMES) {
            Files.write(new File(dir, name).toPath(), body(name));
        }
        // A folder is passed as a path string, while archives are passed as File.
        assertPages(ParserFactory.create(dir.getPath()));

        // A folder of fewer than four pages is refused.
        File small = tmp.newFolder("small");
        Files.write(new File(small, "1.jpg").toPath(), body("1.jpg"));
        // Refusal shows as null, not as an empty parser.
        assertNull(ParserFactory.create(small));
    }

    @Test
    public void tarAndSevenZGivePagesInNaturalOrder() throws Exception {
        File tar = tmp.newFile("comic.tar");
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            for (String name : NAMES) {
                TarArchiveEntry entry = new TarArchiveEntry(name);
                // A tar header records each entry's size, so it is set before the data is written.
                entry.setSize(body(name).length);
                out.putArchiveEntry(entry);
                out.write(body(name));
                out.closeArchiveEntry();
            }
        }
        assertPages(ParserFactory.create(tar));

        File sevenZ = new File(tmp.getRoot(), "comic.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            for (String name : NAMES) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(name);
                out.putArchiveEntry(entry);
                out.write(body(name));
                out.closeArchiveEntry();
            }
        }
        assertPages(ParserFactory.create(sevenZ));
    }

    @Test
    public void remoteParserGivesPageUrls() {
        // One page for each JSON object, in array order; getRemotePageUrl(1) gives the second
        // entry's url.
        Parser parser = ParserFactory.remoteCreate(
                "[{\"url\":\"http://renew.comics.example/c/1.jpg\"},{\"url\":\"http://renew.comics.example/c/2.jpg\"}]");
        assertEquals("remote", parser.getType());
        assertEquals(2, parser.numPages());
        assertEquals("http://renew.comics.example/c/2.jpg", parser.getRemotePageUrl(1));
        // Text that does not parse as JSON gives null.
        assertNull(ParserFactory.remoteCreate("not json"));
    }
}

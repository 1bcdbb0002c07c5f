/*
 * Feeds both subtitle converters a SAMI file encoded in MS949 and reads their output back as
 * UTF-8. SubtitleHelper.ConvertSubtitle must give WebVTT and CrSubtitleConvert.SmiToSrt must give
 * SRT. Each input has two captions, each ended by a &nbsp; cue. The second caption starts past one
 * hour, so the hour field of the timestamps is tested. The Korean text must come through intact.
 */
package kr.co.torvotro.webhard.misc.subtitle;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtitleConversionTest {
    // The SAMI reader of the subtitle library takes the text on the lines after <SYNC>.
    static final String SAMI = "<SAMI>\n<BODY>\n"
            + "<SYNC Start=1000>\n<P Class=KRCC>안녕하세요\n"
            + "<SYNC Start=3500>\n<P Class=KRCC>&nbsp;\n"
            + "<SYNC Start=3723456>\n<P Class=KRCC>두번째 자막\n"
            + "<SYNC Start=3725000>\n<P Class=KRCC>&nbsp;\n"
            + "</BODY>\n</SAMI>\n";
    // CrSubtitleConvert takes the text after "CC>" on the <SYNC> line.
    static final String SMI = "<SAMI>\n<BODY>\n"
            + "<SYNC Start=1000><P Class=KRCC>안녕하세요\n"
            + "<SYNC Start=3500><P Class=KRCC>&nbsp;\n"
            + "<SYNC Start=3723456><P Class=KRCC>두번째 자막\n"
            + "<SYNC Start=3725000><P Class=KRCC>&nbsp;\n"
            + "</BODY>\n</SAMI>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File ms949Smi(String text) throws Exception {
        File smi = new File(tmp.getRoot(), "movie.smi");
        Files.write(smi.toPath(), text.getBytes(Charset.forName("MS949")));
        return smi;
    }

    @Test
    public void smiInMs949BecomesVtt() throws Exception {
        File vtt = new File(tmp.getRoot(), "movie.vtt");
        SubtitleHelper helper = new SubtitleHelper(RuntimeEnvironment.getApplication());

        assertTrue(helper.ConvertSubtitle(ms949Smi(SAMI).getPath(), vtt.getPath()));

        String text = new String(Files.readAllBytes(vtt.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("WEBVTT"));
        // Start=1000 ms gives 00:00:01.000, and the cue ends at the next SYNC, 3500 ms, which
        // gives 00:00:03.500.
        assertTrue(text, text.contains("00:00:01.000 --> 00:00:03.500"));
        assertTrue(text, text.contains("안녕하세요"));
        // 3723456 ms is 3723 s plus 456 ms, which is 1 h 2 min 3 s, so 01:02:03.456. The end,
        // 3725000 ms, gives 01:02:05.000.
        assertTrue(text, text.contains("01:02:03.456 --> 01:02:05.000"));
        assertTrue(text, text.contains("두번째 자막"));
    }

    @Test
    public void smiInMs949BecomesSrt() throws Exception {
        File srt = new File(tmp.getRoot(), "movie.srt");

        assertTrue(CrSubtitleConvert.SmiToSrt(ms949Smi(SMI).getPath(), srt.getPath()));

        String text = new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8);
        // SRT numbers its cues from 1 and uses a comma before the milliseconds. The expected text
        // also requires plain "\n" line ends.
        assertTrue(text, text.startsWith("1\n00:00:01,000 --> 00:00:03,500\n안녕하세요\n"));
        assertTrue(text, text.contains("01:02:03,456 --> 01:02:05,000\n두번째 자막\n"));
    }
}

/*
 * Converts a downloaded or local subtitle file to another subtitle format with the
 * fr.noop.subtitle library, writing UTF-8 where the writer takes a charset. Both public entry
 * points detect the source charset with StringUtilsFC. The private ConvertSubtitle then builds a
 * parser from the input file's extension and a writer from the output file's extension, parses the
 * whole file into a SubtitleObject and writes it out. Three nested enums map extensions to formats
 * and formats to parser or writer class names, which are loaded by reflection. Most failures are
 * logged and returned as false, but unsupported extensions throw IllegalArgumentException.
 */
package kr.co.torvotro.webhard.misc.subtitle;

import android.content.Context;
import android.util.Log;

import fr.noop.subtitle.model.SubtitleObject;
import fr.noop.subtitle.model.SubtitleParser;
import fr.noop.subtitle.model.SubtitleParsingException;
import fr.noop.subtitle.model.SubtitleWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.torvotro.webhard.misc.StringUtilsFC;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

public class SubtitleHelper {

    public static final String TAG = "SubtitleHelper";
    /**
     * Context whose cache directory receives downloads; it is used only by
     * DownloadConvertSubtitleToVTT.
     */
    Context ctx_;
    public SubtitleHelper( Context ctx )
    {
        ctx_ = ctx;
    }

    /**
     * Downloads strUrl into the cache directory as "fc." plus strSrcName, so strSrcName's
     * extension picks the parser. It then converts into strDestName, whose extension picks the
     * output format, e.g. "a.vtt" for WebVTT or "a.srt" for SRT. The cached download is left in
     * place afterwards.
     */
    public boolean DownloadConvertSubtitleToVTT(String strUrl, String strSrcName, String strDestName)
    {
        boolean bRet = false;
        // The fixed "fc." prefix means a later download with the same strSrcName replaces this
        // file.
        String strTemp = ctx_.getCacheDir()+"/fc."+strSrcName;

        bRet = UrlToDownloadFile( strUrl, strTemp );
        if ( !bRet ) {
            Log.e( TAG, "SubTitle File Downlaod Error " +strUrl);
            return false;
        }

        String strEncoding = StringUtilsFC.getFileEncodeCharset(strTemp);
        bRet = ConvertSubtitle(strTemp, strEncoding, strDestName, "utf-8" );
        if ( !bRet ) {
            Log.e(TAG, "Convert  Subtitle Faild.........");
            return false;
        }

        return true;
    }

    /**
     * Same charset detection and extension rules as the download path, applied to a file already
     * on disk.
     */
    public boolean ConvertSubtitle(String strSrcName, String strDestName) {
        boolean bRet = false;

        String strEncoding = StringUtilsFC.getFileEncodeCharset(strSrcName);
        bRet = ConvertSubtitle(strSrcName, strEncoding, strDestName, "utf-8");
        if (!bRet) {
            Log.e(TAG, "Convert  Subtitle Faild.........");
            return false;
        }

        return true;
    }

    private boolean UrlToDownloadFile(String strUrl, String strDstFile)
    {
        int BUFF_SIZE = -1;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            BUFF_SIZE = conn.getContentLength();
            // Content length is -1 when the server does not report it;
            // the buffer only has to hold a single read, so it never exceeds 8192 bytes
            if (BUFF_SIZE <= 0 || BUFF_SIZE > 8192) {
                BUFF_SIZE = 8192;
            }
            byte[] bytes = new byte[BUFF_SIZE];
            int readByte = 0;
            // Opening the input stream sends the request, and an error status raises IOException
            // here, before the destination file is deleted or created.
            InputStream is = conn.getInputStream();

            File pf_zero = new File(strDstFile);
            if(pf_zero.exists()){
                pf_zero.delete();
            }
            FileOutputStream fos = new FileOutputStream(pf_zero);
            // Copies until read returns -1 at end of stream; read blocks rather than returning 0
            // for a non-empty buffer.
            while ( ( readByte = is.read(bytes) ) > 0 )
            {
                fos.write(bytes, 0, readByte);
            }
            is.close();
            fos.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Deletes any existing output, then builds the parser, opens and parses the input, builds the
     * writer, and opens and writes the output, in that order. Each failure is logged and returns
     * false. A failure before the output stream opens leaves no output file, but a failed write
     * can leave a partly written one.
     */
    private boolean ConvertSubtitle(String inputFile, String inputCharset, String outputFile, String outputCharset)
    {
        SubtitleParser parser;
        SubtitleWriter writer;
        FileInputStream inputStream;
        FileOutputStream outputStream;

        File pf = new File(outputFile);
        if ( pf.exists() ) {
            pf.delete();
        }

        try {
            Log.d(TAG, "file : "+inputFile+"////////Encode: "+inputCharset);
            // The input extension decides the parser; for a download this is the extension of the
            // "fc." cache name built from strSrcName.
            parser = this.buildParser(inputFile, inputCharset);
        } catch (IOException e) {
            Log.e(TAG, String.format("Unable to build parse for file %s: %s", inputFile, e.getMessage()));
            return false;
        }
        try {
            inputStream = new FileInputStream(inputFile);
        } catch (IOException e) {
            Log.e(TAG, String.format("Input file %s does not exist: %s", inputFile, e.getMessage()));
            return false;
        }

        SubtitleObject subtitle;
        try {
            // The input stream is closed in the finally block whether parsing succeeds or fails.
            subtitle = parser.parse(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, String.format("Unable ro read input file %s: %s", inputFile, e.getMessage()));
            return false;
        } catch (SubtitleParsingException e) {
            e.printStackTrace();
            Log.e(TAG, String.format("Unable to parse input file %s;: %s", inputFile, e.getMessage()));
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        try {
            // The writer follows the output file's extension and gets outputCharset only if its
            // entry takes a charset, so TTML output ignores it.
            writer = this.buildWriter(outputFile, outputCharset);
        } catch (IOException e) {
            Log.e(TAG, String.format("Unable to build writer for file %s: %s", outputFile, e.getMessage()));
            return false;
        }

        try {
            outputStream = new FileOutputStream(outputFile);
        } catch (IOException e) {
            System.out.println(String.format("Unable to create output file %s: %s", outputFile, e.getMessage()));
            return false;
        }

        //Write
        try {
            writer.write(subtitle, outputStream);
        } catch (IOException e) {
            System.out.println(String.format("Unable to write output file %s: %s", outputFile, e.getMessage()));
            return false;
        } finally {
            // The output stream is closed whether writing succeeded or threw.
            IOUtils.closeQuietly(outputStream);
        }

        return true;
    }


    /**
     * Resolves extension to format to parser entry, then instantiates that class by name, passing
     * charset to its one-String constructor when the entry says it has one. An unknown extension,
     * or a format with no parser such as TTML's "xml", throws IllegalArgumentException from
     * getEnum outside the try, so it reaches the caller uncaught. Reflection failures become
     * IOException.
     */
    private SubtitleParser buildParser(String file, String charset) throws IOException {
        ConvertFormat format;
        ConvertParser parser;

        format = ConvertFormat.getEnum(getFileExtension(file));
        parser = ConvertParser.getEnum(format);
        Log.d(TAG, "ConvertFormat : "+format.name());
        Log.d(TAG, "ConvertParser : "+parser.name());

        try {
            Class<?> clsParser = Class.forName(parser.getClassName());
            if (parser.hasCharsetConstructor()) {
                return (SubtitleParser) clsParser.getConstructor(String.class).newInstance(charset);
            } else {
                return (SubtitleParser) clsParser.getConstructor().newInstance();
            }
        } catch (Exception e) {
            throw new IOException(String.format("Unable to instantiate class %s", parser.getClassName()));
        }
    }

    /**
     * Works like buildParser but for writers; STL has a parser but no writer, so an ".stl" output
     * name throws IllegalArgumentException.
     */
    private SubtitleWriter buildWriter(String file, String charset) throws IOException {
        ConvertFormat format;
        ConvertWriter writer;

        format = ConvertFormat.getEnum(getFileExtension(file));
        writer = ConvertWriter.getEnum(format);


        try {
            Class<?> clsWriter = Class.forName(writer.getClassName());
            if (writer.hasCharsetConstructor()) {
                return (SubtitleWriter) clsWriter.getConstructor(String.class).newInstance(charset);
            } else {
                return (SubtitleWriter) clsWriter.getConstructor().newInstance();
            }
        } catch (Exception e) {
            throw new IOException(String.format("Unable to instantiate class %s", writer.getClassName()));
        }
    }

    /**
     * Returns the text after the last dot, e.g. "fc.movie.smi" gives "smi". A name with no dot, or
     * whose last dot is its first character, throws IOException. The result keeps its case, and
     * the enum lookup compares exactly, so "SMI" is not recognized.
     */
    private String getFileExtension(String file) throws IOException {
        String ext = null;
        int pos = file.lastIndexOf('.');
        if (pos > 0) {
            ext = file.substring(pos + 1);
        }

        if (ext == null) {
            throw new IOException("Unable to get file extension");
        }

        return ext;
    }

    /**
     * getEnum returns the first format whose extension list contains the given text exactly and
     * throws IllegalArgumentException when none does.
     */
    private enum ConvertFormat {
        TTML(new String[]{"xml"}),
        SAMI(new String[]{"smi"}),
        VTT(new String[]{"vtt"}),
        SRT(new String[]{"srt"}),
        STL(new String[]{"stl"});

        private String[] availableExtensions;

        private ConvertFormat(String[] ext) {
            this.availableExtensions = ext;
        }

        public String[] getAvailableExtensions() {
            return availableExtensions;
        }

        public static ConvertFormat getEnum(String ext) {
            for (ConvertFormat format : ConvertFormat.values()) {
                if (ArrayUtils.contains(format.getAvailableExtensions(), ext)) {
                    return format;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Parser class for each format; charsetConstructor tells buildParser to call the
     * one-String-argument constructor. There is no TTML entry, so TTML input cannot be parsed.
     */
    private enum ConvertParser {
        SAMI(ConvertFormat.SAMI, "fr.noop.subtitle.sami.SamiParser", true),
        VTT(ConvertFormat.VTT, "fr.noop.subtitle.vtt.VttParser", true),
        SRT(ConvertFormat.SRT, "fr.noop.subtitle.srt.SrtParser", true),
        STL(ConvertFormat.STL, "fr.noop.subtitle.stl.StlParser", false);

        private ConvertFormat format;
        private String className;
        private boolean charsetConstructor;

        private ConvertParser(ConvertFormat format, String className, boolean charsetConstructor) {
            this.format = format;
            this.className = className;
            this.charsetConstructor = charsetConstructor;
        }

        public ConvertFormat getFormat() {
            return format;
        }

        public String getClassName() {
            return className;
        }

        public boolean hasCharsetConstructor() {
            return charsetConstructor;
        }

        public static ConvertParser getEnum(ConvertFormat format) {
            for (ConvertParser value : ConvertParser.values()) {
                if (value.getFormat() == format) {
                    return value;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Writer class for each format, looked up the same way as ConvertParser; there is no STL
     * entry, and the TTML writer is built without a charset.
     */
    private enum ConvertWriter {
        SAMI(ConvertFormat.SAMI, "fr.noop.subtitle.sami.SamiWriter", true),
        VTT(ConvertFormat.VTT, "fr.noop.subtitle.vtt.VttWriter", true),
        SRT(ConvertFormat.SRT, "fr.noop.subtitle.srt.SrtWriter", true),
        TTML(ConvertFormat.TTML, "fr.noop.subtitle.ttml.TtmlWriter", false);

        private ConvertFormat format;
        private String className;
        private boolean charsetConstructor;

        private ConvertWriter(ConvertFormat format, String className, boolean charsetConstructor) {
            this.format = format;
            this.className = className;
            this.charsetConstructor = charsetConstructor;
        }

        public ConvertFormat getFormat() {
            return format;
        }

        public String getClassName() {
            return className;
        }

        public boolean hasCharsetConstructor() {
            return charsetConstructor;
        }

        public static ConvertWriter getEnum(ConvertFormat format) {
            for (ConvertWriter value : ConvertWriter.values()) {
                if (value.getFormat() == format) {
                    return value;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}

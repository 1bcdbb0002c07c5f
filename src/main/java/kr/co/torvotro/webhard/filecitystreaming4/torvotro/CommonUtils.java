/*
 * Static helpers with no shared state: Base64 and EUC-KR URL text conversion, readable byte sizes,
 * a size embedded in a file name, MD5 fingerprints of files and strings, and an empty-string test.
 * The name helpers form a pair: getNewBoardFileName inserts ==<size>__ before the extension, and
 * getFileSizeFromFileName and getFileNameRemoveOther take it back out.
 */
package kr.co.torvotro.webhard.filecitystreaming4.torvotro;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 서비스 공통 기능
 */

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Chunk size for checksum reads and the length of the file tail it hashes;
     * MAX_BUFFER_SIZE_HEAD is the running total past which it jumps to the tail or stops.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 10; // 10Kbyte
    private static final int MAX_BUFFER_SIZE_HEAD = 1024 * 1024 * 1; // 1Mbyte

    /**
     * Uses the default charset's bytes; Base64.DEFAULT wraps lines, so the result contains
     * newlines.
     */
    static public String getBase64encode(String text) {
        return Base64.encodeToString( text.getBytes() , Base64.DEFAULT );
    }

    static public String getBase64decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT));
    }

    /**
     * EUC-KR turns each Korean character into two %XX pairs and a space into '+'; null comes back
     * only if the charset is unsupported.
     */
    static public String getURLEncode(String text) {
        try {
            return URLEncoder.encode(text, "euc-kr");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    static public String getURLDecode(String text) {
        try {
            return URLDecoder.decode(text, "euc-kr");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the largest unit whose value is strictly above 1: 1536 gives "1.5 KB", but exactly
     * 1024 gives "1024.0 Byte". Only 0 uses the pattern without a decimal, giving "0 Byte".
     */
    static public String size(long size) {
        double KB = (double)size / 1024.0;
        double MB = (double)size / 1024.0 / 1024.0;
        double GB = (double)size / 1024.0 / 1024.0 / 1024.0;
        double TB = (double)size / 1024.0 / 1024.0 / 1024.0 / 1024.0;

        DecimalFormat df = null;
        if (size == 0 ) {
            df = new DecimalFormat( "0" );
        } else {
            df = new DecimalFormat( "0.0" );
        }

        if ( TB > 1) {
            return df.format(TB).concat( " TB" );
        } else if ( GB > 1) {
            return df.format(GB).concat( " GB" );
        } else if ( MB > 1) {
            return df.format(MB).concat( " MB" );
        } else if ( KB > 1) {
            return df.format(KB).concat( " KB" );
        } else {
            return df.format(size).concat( " Byte" );
        }
    }

    @Deprecated
    static public String getNewSizeFileName(String fileName, String fileSize) {
        Log.d(TAG, "getNewSizeFileName : FileName -> " + fileName);
        int fileNameIndex = fileName.lastIndexOf(".");
        StringBuilder builder = new StringBuilder();
        builder.append(fileName.substring(0, fileNameIndex)).append("==").append(fileSize).append("__");
        builder.append(fileName.substring(fileName.lastIndexOf(".")));
        return builder.toString();
    }

    /**
     * ("movie.mp4", "1234") gives "movie==1234__.mp4"; a name without a dot makes substring(0, -1)
     * throw.
     */
    static public String getNewBoardFileName(String fileName, String fileSize) {
        Log.d(TAG, "getNewBoardFileName : FileName -> " + fileName);

        int fileNameIndex = fileName.lastIndexOf(".");
        StringBuilder builder = new StringBuilder();
        builder.append(fileName.substring(0, fileNameIndex)).append("==").append(fileSize).append("__");
        builder.append(fileName.substring(fileName.lastIndexOf(".")));
        return builder.toString();
    }

    /**
     * Parses the text between the last "==" and the last "__": "movie==1234__.mp4" gives 1234. A
     * missing marker, a marker at index 0, markers out of order or non-numeric text all give 0.
     */
    static public long getFileSizeFromFileName(String newFileName) {
        long size = 0;

        try{
            int convBegIdx = newFileName.lastIndexOf( "==" );
            int convEndIdx = newFileName.lastIndexOf( "__" );
            String sizeStr = new String("0");

            if (convBegIdx > 0 && convEndIdx > 0) {
                sizeStr = newFileName.substring( convBegIdx+2, convEndIdx );
            }
            // 여기에서 Exception이 발생했다면
            // 파일이름에 포함되는 파일크기가 잘못된 경우
            // 그래서 크기를 0으로 리턴해야 한다..
            size = Long.valueOf( sizeStr );
        } catch (Exception e) {
            size = 0;
        }

        return size;
    }

    /**
     * "movie==1234__.mp4" becomes "movie.mp4"; when the markers are absent or slicing fails, the
     * input is returned as is.
     */
    static public String getFileNameRemoveOther(String newFileName) {
        String fileName = new String(newFileName);

        try {
            int convBegIdx = newFileName.lastIndexOf( "==" );
            int convEndIdx = newFileName.lastIndexOf( "__" );

            if (convBegIdx > 0 && convEndIdx > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(newFileName.substring( 0, newFileName.lastIndexOf( "==" ) )).append(newFileName.substring( newFileName.lastIndexOf( "." ) ));
                fileName = builder.toString();
            }
        } catch(Exception e) {
            // 에러면 그냥 파일이름을 그대로 쓴다.
        }

        return fileName;
    }


    /**
     * Generates the checksum for a given file.
     *
     * @param filepath the file path
     * @return the file checksum or null, if the file could not be read
     */
    public static String checksum(String filepath) {
        // The result is the hex digest joined to the byte length, e.g. "<32 hex digits>_2048" for
        // a 2048-byte file.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            File file = new File(filepath);
            if (!file.exists()) return null;
            long fileSize = file.length();

            RandomAccessFile fileInputStream = new RandomAccessFile(filepath, "r");
            byte[] dataBytes = new byte[MAX_BUFFER_SIZE];
            boolean nHeadFlg = true;
            long readlen = fileInputStream.read(dataBytes);
            long readSize_head = 0;
            // 앞부분 1Mbyte 와 마지막 10Kbyte 만 해시한다
            while (readlen > 0) {
                readSize_head += readlen;
                md.update(dataBytes, 0, (int) readlen);
                // With full 10,240-byte reads, the 103rd read (1,054,720 bytes) is the first past
                // 1,048,576. A file over 1,058,816 bytes then seeks to its last 10,240 bytes;
                // after that tail is hashed the total is still past the limit and the flag is
                // cleared, so the loop breaks. Any other file stops here or at end of file.
                if (readSize_head > MAX_BUFFER_SIZE_HEAD) {
                    if (fileSize > MAX_BUFFER_SIZE_HEAD + MAX_BUFFER_SIZE && nHeadFlg == true) {
                        nHeadFlg = false;
                        fileInputStream.seek(fileSize - MAX_BUFFER_SIZE);
                    } else break;
                }
                readlen = fileInputStream.read(dataBytes);
            }
            fileInputStream.close();

            byte[] mdbytes = md.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // 0x0a becomes "10a" and then "0a".
                sb.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
            }
            return String.format(Locale.US, "%s_%d", sb.toString(), fileSize);
        } catch (NoSuchAlgorithmException | IOException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String checksumString(String newHashText) {
        StringBuilder sb = null;
        MessageDigest m = null;
        try
        {
            m = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        if(m == null) return null;
        m.update(newHashText.getBytes());
        // BigInteger drops leading zeros, so a digest starting with byte 0x0a gives 31 digits
        // until the loop restores the 0.
        sb = new StringBuilder(new BigInteger(1,m.digest()).toString(16));

        // Pad to length of 32
        while (sb.length() < 32)
        {
            sb.insert(0, "0"); // pad with leading 0
        }

        return sb.toString();
    }

    /**
     * A string of spaces counts as not empty.
     */
    public static boolean isEmpty(String str) {
        if(str == null || str.isEmpty()) return true;
        else return false;
    }
}

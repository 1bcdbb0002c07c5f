/*
 * Converts a SAMI subtitle file into SRT text written as UTF-8, reading the source in the charset
 * that StringUtilsFC detects for it. SmiToSrt loads every line and treats each line containing
 * "sync start=" plus digits as the start of a cue. It gathers the text up to the next such line
 * and writes a numbered SRT block whose end time is that next line's number. SmiTimeToSrtTime
 * turns those millisecond numbers into SRT timestamps.
 */
package kr.co.torvotro.webhard.misc.subtitle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.torvotro.webhard.misc.StringUtilsFC;

public class CrSubtitleConvert {
	/**
	 * Splits a millisecond count into hours, minutes, seconds and milliseconds. For example,
	 * "3723456" gives 3723 s and 62 min, then 456 ms, 3 s, 1 h and 2 min, formatted as
	 * "01:02:03,456". Non-digit or out-of-int-range input throws NumberFormatException.
	 */
	private static String SmiTimeToSrtTime( String time )
	{
		String strFormat = "%02d:%02d:%02d,%03d";
		int msec = Integer.parseInt(time);
		int sec = msec/1000;
		int min = sec/60;

		msec = msec % 1000;
		sec = sec % 60;
		int hour = min / 60;
		min = min % 60;

		return String.format(Locale.US, strFormat, hour, min, sec, msec );
	}
	public static boolean SmiToSrt(String strSrcFile, String strDest)
	{
		File inputFile = new File(strSrcFile);
		if ( !inputFile.exists() ) {
			return false;
		}
		File srtFile  = new File(strDest);
		if ( srtFile.exists() ) {
			srtFile.delete();
		}

		String strEnc = StringUtilsFC.getFileEncodeCharset(strSrcFile);
		try {
			BufferedReader inputStream = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), strEnc));
			BufferedWriter outputStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srtFile), StandardCharsets.UTF_8));

			final String strSyncStart = "sync start=[0-9]+";
			String strLine;
			String encodingStr;

			ArrayList<String> vecLines  = new ArrayList<>();

			// The whole file is buffered so the loop below can look ahead to the next sync line
			// for a cue's end time.
			while((strLine=inputStream.readLine()) != null) {
				vecLines.add(strLine);
			}

			inputStream.close();
			int seq = 1;
			for ( int nIndex = 0; nIndex < vecLines.size();) {
				Pattern num = Pattern.compile("[0-9]+");
				Matcher m = null;
				String startTime, endTime;

				// The line is lowercased so "SYNC Start=" also matches, and the start time is the
				// first run of digits anywhere on the line.
				if ( Pattern.compile(strSyncStart).matcher(vecLines.get(nIndex).toLowerCase()).find() ) {

					m = num.matcher(vecLines.get(nIndex));
					if ( m.find() )
						startTime = m.group(0);
					else
						continue;

					StringBuilder tmpString = new StringBuilder();
					int inner = nIndex + 1;
					strLine = vecLines.get(nIndex);
					encodingStr = strLine.toUpperCase();
					// Keep the text that follows the last "CC>" on the sync line
					int nChk = encodingStr.lastIndexOf("CC>");
					if (nChk != -1) {
						strLine = strLine.substring(nChk+3);
						strLine = strLine.replace("\n", "");
						tmpString.append(strLine);
					}

					// Following lines are appended with no separator up to the next sync line, so
					// source line breaks survive only where a <br> tag marks them.
					while(inner<vecLines.size() && !Pattern.compile(strSyncStart).matcher(vecLines.get(inner).toLowerCase()).find() )
					{
						tmpString.append(vecLines.get(inner));
						++inner;
					}
					// nIndex moves to the next sync line, which then opens the following cue, so
					// no line is read twice.
					nIndex = inner;
					// A cue with no later sync line has no end time, so it is not written and the
					// loop ends.
					if (inner < vecLines.size() ) {
						m = num.matcher(vecLines.get(inner));
						if ( m.find() )
							endTime = m.group(0);
						else
							continue;

						encodingStr = tmpString.toString();
						// Cues whose gathered text is empty are skipped and do not use up a
						// sequence number.
						if(encodingStr.equals(""))
							continue;

						outputStream.write(String.valueOf(seq) + "\n");
						outputStream.write(SmiTimeToSrtTime(startTime) + " --> " + SmiTimeToSrtTime(endTime) + "\n");
						// Turns <br> into line breaks and drops everything on a line before its
						// last "<P", since the match is greedy. It collapses doubled or
						// space-ended line breaks and strips <b>, </b> and &nbsp;, and every match
						// is case-sensitive.
						encodingStr = encodingStr.replace("\n", "").replace("<br>", "\n").replaceAll(".*<P","<P").replaceAll("\n\n| \n", "\n").replaceAll("<b>|</b>|&nbsp;", "");
						encodingStr = encodingStr + "\n\n";
						outputStream.write(encodingStr);
						seq++;
					} else
						break;
				}
				else
					++nIndex;
			}
			outputStream.flush();
			outputStream.close();
			vecLines.clear();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}

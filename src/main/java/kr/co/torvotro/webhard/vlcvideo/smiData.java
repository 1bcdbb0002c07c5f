package kr.co.torvotro.webhard.vlcvideo;

/**
 * One SYNC block of an SMI subtitle file: the start time in milliseconds and the text shown from
 * that time on.
 */
class smiData {
    private final long time;
    private final String text;

    smiData(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long gettime() {
        return time;
    }

    public String gettext() {
        return text;
    }
}

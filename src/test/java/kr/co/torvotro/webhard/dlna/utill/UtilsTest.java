package kr.co.torvotro.webhard.dlna.utill;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The seek bar and the time labels rest on reading and writing UPnP times.
 */
public class UtilsTest {

    @Test
    public void readsUpnpTimesAndUnknownAsZero() {
        assertEquals(65, Utils.getRealTime("0:01:05.000"));
        assertEquals(3723, Utils.getRealTime("1:2:3"));
        assertEquals(0, Utils.getRealTime("NOT_IMPLEMENTED"));
        assertEquals(0, Utils.getRealTime(null));
    }

    @Test
    public void writesSeekTargetThatReadsBack() {
        assertEquals("01:02:05", Utils.secToTime(3725));
        assertEquals(3725, Utils.getRealTime(Utils.secToTime(3725)));
    }
}

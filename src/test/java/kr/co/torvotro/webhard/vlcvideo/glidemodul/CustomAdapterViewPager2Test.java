/*
 * Checks that CustomAdapterViewPager2 has 101 pages, one for each percent from 0 to 100. It also
 * checks that frame(sheet, p) cuts frame p out of a sheet of 4x4 frames laid ten to a row, giving
 * each frame its own colour.
 */
package kr.co.torvotro.webhard.vlcvideo.glidemodul;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAdapterViewPager2Test {

    /** The seek preview of p percent is frame p of the sheet, rows of 10 frames, frame 0 first. */
    @Test
    public void pageShowsTheFrameOfItsPercent() {
        Bitmap sheet = Bitmap.createBitmap(40, 44, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 101; frame++) {
            int x = (frame % 10) * 4, y = (frame / 10) * 4;
            for (int dx = 0; dx < 4; dx++)
                for (int dy = 0; dy < 4; dy++) sheet.setPixel(x + dx, y + dy, Color.rgb(frame, 0, 255 - frame));
        }
        assertEquals(101, new CustomAdapterViewPager2("http://stream.example/sheet.jpg").getItemCount());
        for (int percent : new int[] {0, 9, 37, 100}) {
            Bitmap page = CustomAdapterViewPager2.frame(sheet, percent);
            assertEquals(4, page.getWidth());
            assertEquals(4, page.getHeight());
            // For example, percent 37 is column 7 and row 3, at x=28 and y=12. Its pixel (3,3) is
            // sheet pixel (31,15), whose colour is rgb(37,0,218).
            assertEquals(Color.rgb(percent, 0, 255 - percent), page.getPixel(3, 3));
        }
    }
}

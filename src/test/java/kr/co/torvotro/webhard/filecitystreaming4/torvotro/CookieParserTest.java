/*
 * Checks how CookieParser reads a raw Cookie header for one page URL, and that clear drops what an
 * earlier parse stored.
 */
package kr.co.torvotro.webhard.filecitystreaming4.torvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieParserTest {

    @Test
    public void readsEachCookieOfTheHeaderDecoded() {
        CookieParser parser = new CookieParser();
        // The header covers the awkward cases: a value holding '=' keeps everything after the
        // first one, %40 is URL-decoded to '@', spaces around a value are trimmed, a missing space
        // after ';' is accepted, and a name with no '=' yields null.
        parser.parseCookieString("http://m.store-webhard.example/main.php",
                "PHPSESSID=ab=cd; USER_ID=user%40mail;log_id= kim ; flag");
        assertEquals("user@mail", parser.getValue("USER_ID"));
        assertEquals("kim", parser.getValue("log_id"));
        assertEquals("ab=cd", parser.getValue("PHPSESSID"));
        assertNull(parser.getValue("flag"));
    }

    @Test
    public void clearForgetsThePreviousPage() {
        CookieParser parser = new CookieParser();
        parser.parseCookieString("http://m.store-webhard.example/", "USER_ID=kim");
        parser.clear();
        // A null header after clear must leave nothing behind, so a USER_ID kept from the first
        // parse would fail this test.
        parser.parseCookieString("http://m.store-webhard.example/", null);
        assertNull(parser.getValue("USER_ID"));
    }
}

/*
 * Checks under Robolectric the length-prefixed string coding, the big-endian int writing, the
 * spaced hex output and that the app's resources load.
 */
package cn.jpush.b.a.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dahe.HeNanTouTiao.R;

@RunWith(RobolectricTestRunner.class)
public class ByteHelpersTest {

    @Test
    public void lengthPrefixedStringRoundTrips() {
        byte[] encoded = ByteArrayCodec.toLengthPrefixed("河南");
        // The first two bytes are the length, expected as high byte 0 and low byte 6 for the
        // two-character string; null encodes as a zero length with no body.
        assertEquals(0, encoded[0]);
        assertEquals(6, encoded[1]);
        assertEquals("河南", ByteArrayCodec.readLengthPrefixed(ByteBuffer.wrap(encoded)));
        assertArrayEquals(new byte[] {0, 0}, ByteArrayCodec.toLengthPrefixed(null));
    }

    @Test
    public void intIsWrittenBigEndianAtOffset() {
        byte[] data = new byte[6];
        ByteArrayCodec.putIntBigEndian(data, 0x01020304, 1);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 0}, data);
        // Each byte becomes two upper-case hex digits followed by a space.
        assertEquals("00 01 02 03 04 00 ", HexFormatter.toSpacedHex(data));
        assertEquals("FF ", HexFormatter.toSpacedHex(new byte[] {-1}));
    }

    @Test
    public void appResourcesLoad() {
        assertEquals("河南头条",
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}

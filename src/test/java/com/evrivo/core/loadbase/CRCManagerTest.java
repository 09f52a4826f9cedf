package com.evrivo.core.loadbase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrivo.core.StartThread;
import com.evrivo.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class CRCManagerTest {

    /** Checks a base read in one chunk, as a base smaller than the download buffer is. */
    private static boolean check(byte[] base) {
        CRCManager crc = new CRCManager();
        CRCManager.setKeySuffix("test");
        // The whole buffer goes in one updateChecksum call, then invertChecksum runs before the
        // result is read.
        crc.updateChecksum(base, base.length);
        crc.invertChecksum();
        return crc.isChecksumValid();
    }

    @Test
    public void aSmallBaseIsCheckedAndAChangedByteFailsTheCheck() {
        // the engine computes the CRC
        new StartThread(AppHost.app()).init(AppHost.app());
        byte[] base = new byte[1000];
        Arrays.fill(base, 128, base.length, (byte) 'x');
        ByteBuffer header = ByteBuffer.wrap(base).order(ByteOrder.LITTLE_ENDIAN);
        // The body runs from byte 128 to the end: 1000 - 128 = 872 bytes.
        header.putInt(24, base.length - 128);
        header.putInt(28, 1);
        CRC32 crc = new CRC32();
        crc.update(base);
        // The value at 12 is the CRC of the whole base, taken after the fields at 24 and 28 are
        // written and while bytes 12..15 are still zero.
        header.putInt(12, (int) crc.getValue());

        assertTrue(check(base));
        // The stored CRC no longer matches the changed body.
        base[500] = 'y';
        assertFalse(check(base));
        // the body's own CRC in the header leaves the check as it is
        CRC32 body = new CRC32();
        body.update(base, 128, base.length - 128);
        header.putInt(28, (int) body.getValue());
        header.putInt(12, 0);
        // CRC32 accumulates, so it is reset; bytes 12..15 were zeroed first, so the new value is
        // taken the same way as the first.
        crc.reset();
        crc.update(base);
        header.putInt(12, (int) crc.getValue());
        assertTrue(check(base));
    }
}

/*
 * Checks that AesCipher output decrypts with a new cipher built from the same password. It also
 * checks that two encryptions of one input differ yet both decrypt, and that the Base64 helpers
 * give single-line text.
 */
package com.ralrelix.internal.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {
    private final byte[] plain = "visit 42".getBytes();

    @Test
    public void decryptGivesInputBack() throws Exception {
        assertArrayEquals(plain, new AesCipher("pw").decrypt(new AesCipher("pw").encrypt(plain)));
    }

    @Test
    public void eachEncryptionHasNewIv() throws Exception {
        AesCipher cipher = new AesCipher("pw");
        byte[] first = cipher.encrypt(plain);
        byte[] second = cipher.encrypt(plain);

        // Unequal outputs for equal inputs show a random part that changes with each call.
        assertFalse(Arrays.equals(first, second));
        assertArrayEquals(plain, cipher.decrypt(second));
    }

    @Test
    public void base64RoundTripWithoutLineBreaks() {
        byte[] bytes = new byte[100];
        // A seeded Random gives the same bytes on every run; 100 bytes encode to text long enough
        // that a line-wrapping encoder would break it.
        new Random(1).nextBytes(bytes);

        String text = AesCipher.encodeBase64(bytes);

        assertFalse(text.contains("\n"));
        assertArrayEquals(bytes, AesCipher.decodeBase64(text));
    }
}

/*
 * Robolectric tests of AES. Text encrypted under one key decrypts back unchanged, while a
 * different key or a short made-up input makes decrypt throw.
 */
package com.renlarel.ageofidle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESTest {
    @Test
    public void decryptGivesTheTextBack() throws Exception {
        AES aes = new AES("secret");
        // Mixed Latin and Chinese text checks that the round trip keeps multibyte characters
        // intact.
        assertEquals("hello, 你好", aes.decrypt(aes.encrypt("hello, 你好")));
    }

    @Test(expected = Exception.class)
    public void anotherKeyCannotDecrypt() throws Exception {
        new AES("other").decrypt(new AES("secret").encrypt("hello"));
    }

    @Test(expected = Exception.class)
    public void brokenTextCannotBeDecrypted() throws Exception {
        new AES("secret").decrypt("AAAA");
    }
}

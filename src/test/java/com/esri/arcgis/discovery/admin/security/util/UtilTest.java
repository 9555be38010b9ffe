/*
 * Checks that Util.encryptKey and Util.decryptKey rewrite one map entry in place through a given
 * Cryptographer. Two stub cryptographers are used: one reverses the text, and one throws from both
 * methods. The map changes only for a key that is present, and a failing cryptographer leaves the
 * stored value as it was.
 */
package com.esri.arcgis.discovery.admin.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.arcgis.discovery.security.Cryptographer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilTest {

    /**
     * Encrypting and decrypting both reverse the string, so one call of each brings a value back:
     * "secret" becomes "terces" and then "secret" again.
     */
    private static final Cryptographer REVERSER = new Cryptographer()
    {
        public String encrypt(String value)
        {
            return new StringBuilder(value).reverse().toString();
        }

        public String decrypt(String value)
        {
            return new StringBuilder(value).reverse().toString();
        }
    };

    /**
     * Both methods throw a checked exception, to see how Util behaves when a cryptographer fails.
     */
    private static final Cryptographer FAILING = new Cryptographer()
    {
        public String encrypt(String value) throws Exception
        {
            throw new Exception("no key");
        }

        public String decrypt(String value) throws Exception
        {
            throw new Exception("no key");
        }
    };

    @Test
    void keysAreEncryptedAndDecryptedThroughTheCryptographer()
    {
        Map<String, String> props = new HashMap<String, String>(Map.of("password", "secret"));
        Util.encryptKey(props, "password", REVERSER);
        assertEquals("terces", props.get("password"));
        Util.decryptKey(props, "password", REVERSER);
        assertEquals("secret", props.get("password"));
        // Encrypting a key that is absent adds no entry, so the map still equals its first
        // content.
        Util.encryptKey(props, "missing", REVERSER);
        assertEquals(Map.of("password", "secret"), props);
    }

    @Test
    void valueIsLeftWhenTheCryptographerFails()
    {
        Map<String, String> props = new HashMap<String, String>(Map.of("password", "secret"));
        // The test method declares no checked exceptions, so Util handles the cryptographer's
        // failure itself rather than passing it on.
        Util.encryptKey(props, "password", FAILING);
        Util.decryptKey(props, "password", FAILING);
        assertEquals("secret", props.get("password"));
    }
}

/*
 * Generates a 2048-bit RSA key pair from a seeded SecureRandom, or builds an encrypt-only cipher
 * from a hex public exponent and modulus. encrypt cuts text longer than 53 characters into
 * 53-character chunks, encrypts each chunk with the public-key cipher, and writes each result as
 * hex followed by a space. decrypt reverses this: it splits on spaces, parses each hex block,
 * decrypts it with the private key and concatenates the plaintext bytes. The two constructors fill
 * disjoint state: encrypt uses cipher, which only the string constructor sets, while decrypt uses
 * keyPair, which only the seed constructor or deserialization sets.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.security.Cryptographer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSACrypto implements Serializable, Cryptographer {
    /**
     * Key material and the hex exponent and modulus; the seed constructor sets these and the
     * string constructor leaves them null.
     */
    KeyPair keyPair = null;
    PrivateKey privateKey = null;
    RSAPublicKey publicKey = null;
    String publicExponent = null;
    String modulus = null;
    private static final int KEY_SIZE = 2048;
    private static final long serialVersionUID = 0L; 
    /**
     * Public-key encryption cipher, set only by the string constructor; writeObject does not save
     * it, so a deserialized instance has it null.
     */
    Cipher cipher = null;
    public static final String RSA = "rsa";
    public static final String PUBLIC_KEY = "";
    public static final String MODULUS = "";

    // Lookup strings, stored XOR-masked
    private static final String[] STRINGS = {
            unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
            unmask(""), unmask(""), unmask(""), unmask(""), unmask("")
    };

    /**
     * XORs each character with the key, reusing the key every five positions (index 7 uses
     * key[2]), and interns the result so equal strings share one instance.
     */
    private static String unmask(String masked) {
        int[] key = {118, 126, 75, 116, 26};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public RSACrypto(long seed) throws NoSuchAlgorithmException {
        initKeys(seed);
    }

    /**
     * Both arguments are parsed as base-16, and RSAPublicKeySpec takes the modulus first; text
     * that is not valid hex throws NumberFormatException.
     */
    public RSACrypto(String publicKey, String modulus) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(STRINGS[7]);
        PublicKey pubKey = keyFactory.generatePublic(new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(publicKey, 16)));
        cipher = Cipher.getInstance(STRINGS[6]);
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
    }

    private void initKeys(long seed) throws NoSuchAlgorithmException {
        try {
        // Keys are generated only while the exponent or modulus is still unset.
        if (this.publicExponent == null || this.modulus == null) {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(STRINGS[2]);
            SecureRandom random = SecureRandom.getInstance(STRINGS[3]);
            // let the generator seed itself first so the given seed only supplements it
            random.nextBytes(new byte[20]);
            // setSeed adds the caller's seed to the state the generator already has; it does not
            // replace that state.
            random.setSeed(seed);
            keyPairGen.initialize(KEY_SIZE, random);
            keyPair = keyPairGen.generateKeyPair();
            publicKey = (RSAPublicKey)keyPair.getPublic();
            // BigInteger.toString(16) gives lowercase hex without leading zeros.
            publicExponent = publicKey.getPublicExponent().toString(16);
            modulus = publicKey.getModulus().toString(16);
            privateKey = keyPair.getPrivate();
        }
        } catch (NoSuchAlgorithmException e) {
            throw e;
        }

    }

    /**
     * Writes the key pair, both keys and the hex strings of exponent and modulus.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeObject(keyPair);
        stream.writeObject(privateKey);
        stream.writeObject(publicKey);
        stream.writeObject(publicExponent);
        stream.writeObject(modulus);
    }

    /**
     * Fields must be read in the same order writeObject wrote them; cipher is not restored.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        keyPair = (KeyPair)stream.readObject();
        privateKey = (RSAPrivateKey)stream.readObject();
        publicKey = (RSAPublicKey)stream.readObject();
        publicExponent = (String)stream.readObject();
        modulus = (String)stream.readObject();
    }

    public String decrypt(String val) throws Exception {
        try {
            if (val != null) {
                Cipher dc = null;
                // Takes the private key from keyPair, so a decrypting instance needs a key pair.
                privateKey = keyPair.getPrivate();
                dc = Cipher.getInstance(STRINGS[0]);
                dc.init(Cipher.DECRYPT_MODE, privateKey);
                // split drops the trailing empty string left by encrypt's final space, so each
                // element is one hex block.
                String[] splitArray = val.split(" ");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (String strg : splitArray) {
                    byte[] ba = new BigInteger(strg, 16).toByteArray();
                    byte[] b = null;
                    try {
                        // BigInteger.toByteArray adds a leading 0x00 when the top bit is set; for
                        // example, "ff01" yields {0x00, 0xff, 0x01}, which becomes {0xff, 0x01}
                        // before decrypting.
                        if (ba[0] != 0 || ba.length <= 1) {
                            b = dc.doFinal(ba);
                        } else {
                            // drop the sign byte added by BigInteger
                            byte[] newB = new byte[ba.length - 1];
                            System.arraycopy(ba, 1, newB, 0, newB.length);
                            b = dc.doFinal(newB);
                        }
                        baos.write(b);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
                String result = new String(baos.toByteArray(), STRINGS[1]);
                baos.close();
                baos = null;
                val = null;
                return result;
            }
        } catch (Exception e) {
            // Any failure, including a null keyPair or bad hex, is rethrown as a plain Exception
            // that carries only the DECRYPT_FAIL message built from the cause's text.
            throw new Exception(CommonLogCode.DECRYPT_FAIL.params(e.getMessage()).message());
        }
        return null;
    }

    /**
     * The array size is ceil(length / csize); for example, 120 characters with csize 53 gives
     * chunks of 53, 53 and 14, and an empty string gives an empty array.
     */
    public static String[] getChunks(String str, int csize) {
        String[] result = new String[(int)Math.ceil(str.length() / (double)csize)];
        int j = 0;
        for (int i = 0; i < str.length();) {
            if ((str.length() - i) < csize) {
                result[j++] = str.substring(i);
            } else {
                result[j++] = str.substring(i, i + csize);
            }
            i += csize;
        }
        return result;
    }

    public String encrypt(String val) throws Exception {
        String encrypted = "";
        try {
        // Text of 53 characters or fewer becomes one hex block with no trailing space; longer text
        // gets a space after every block, the last one included.
        if (val.length() > 53) {
            for(String st : getChunks(val, 53)) {
                byte encValue[] = cipher.doFinal(st.getBytes(STRINGS[9]));
                encrypted = encrypted + hexConvert(encValue, encValue.length) +" ";
            }
            return encrypted;
        }
            byte[] encValue = cipher.doFinal(val.getBytes(STRINGS[8]));
            return hexConvert(encValue, encValue.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPublicE() {
        return publicExponent;
    }

    public String getPrivateKey() {
        return publicExponent;
    }

    public String getModulus() {
        return modulus;
    }

    /**
     * Writes two characters per byte: the high nibble indexes STRINGS[4] and the low nibble
     * indexes STRINGS[5], so byte 0xA7 uses index 10 and then index 7; length must not exceed
     * buffer.length.
     */
    public static String hexConvert(byte[] buffer, int length) {
        if(buffer == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(2*length);
        for(int i=0;i<length;i++) {
            buf.append(STRINGS[4].charAt((buffer[i]&0xf0)>>4));
            buf.append(STRINGS[5].charAt(buffer[i]&0x0f));
        }
        return buf.toString();
    }

    public static String hexConvert(byte[] buffer) {
        return hexConvert(buffer, buffer.length);
    }

    public static void main(String [] args) {
    }
}

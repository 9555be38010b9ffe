package com.esri.arcgis.discovery.security;

/**
 * Encrypts and decrypts text.
 */
public interface Cryptographer
{
    /**
     * Both methods declare Exception, so callers must handle any failure.
     */
    String encrypt(String value) throws Exception;

    String decrypt(String value) throws Exception;
}

package com.obletec.bplusc.content.model;

/**
 * One stored item of a packed book: length bytes at fileOffset of the file, AES-encrypted with
 * the key of keyId when encrypted is 1, zlib-compressed (before the encryption) when compression
 * is 1.
 */
public class Content {
    public long fileOffset;
    public int length;
    public int encrypted;
    public String keyId;
    public int compression;
}

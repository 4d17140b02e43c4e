/*
 * Implements the hashing operations on one MessageDigest that all instances share and that is
 * created once when the class loads. String hashes are computed from the input's UTF-8 bytes,
 * written as uppercase hex and then cut to a prefix. File digests stream the file through the same
 * digest and encode the bytes with HexEncoder. Both paths synchronize on the shared digest, so
 * concurrent callers never mix their input.
 */
package net.jalnero.gtc.ave.hash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.jalnero.gtc.ave.util.HexEncoder;

/**
 * Provide md5 hashing.
 */
public final class Md5Hasher extends HashEngine {

  private static String algorithm = "md5";
  private final static MessageDigest messageDigest;

  static {
    messageDigest = getMessageDigestInstance();
  }

  public Md5Hasher() {}

  public Md5Hasher(String hashAlgorithm) {
    algorithm = hashAlgorithm;
  }

  /**
   * A missing algorithm becomes an unchecked IllegalStateException, which shows up as a class
   * initialization failure because this runs from the static block.
   */
  private static MessageDigest getMessageDigestInstance() {
    try {
      return MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
      throw new IllegalStateException((Throwable) noSuchAlgorithmException);
    }
  }

  private final char[] hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
    'F' };

  private String hexDigest(String input) {
    byte[] digest;
    // Rejects null and empty input; the message reads, for example, "null is null or zero length".
    if (input == null || input.length() == 0)
      throw new IllegalArgumentException((new StringBuilder()).append(input).append(" is null or zero length")
          .toString());
    try {
      synchronized (messageDigest) {
        messageDigest.update(input.getBytes("UTF-8"));
        // digest() also resets the shared instance, so the next caller starts from a clean state.
        digest = messageDigest.digest();
      }
    } catch (UnsupportedEncodingException unsupportedEncodingException) {
      throw new IllegalStateException();
    }
    char[] hexDigest = new char[digest.length * 2];
    for (int i = 0, n = digest.length; i < n; ++i) {
      int b = digest[i];
      int low = b & 0xF;
      // Masking before the shift keeps a negative byte's sign bits out: byte 0xAB is the int -85,
      // which gives high 0xA and low 0xB, so the output is "AB".
      int high = (b & 0xF0) >> 4;
      hexDigest[i * 2] = hexChars[high];
      hexDigest[i * 2 + 1] = hexChars[low];
    }
    return new String(hexDigest);
  }

  private static byte[] digestFile(String s) throws IOException {
    byte[] buffer = new byte[1024];
    File fi = new File(s);
    if (!fi.exists()) {
      throw new FileNotFoundException("File " + s + " not found.");
    }
    int i;
    InputStream input = new FileInputStream(s);
    try {
      synchronized (messageDigest) {
        // Reads in 1024-byte chunks until read returns -1; a read of zero bytes adds nothing to
        // the digest.
        do {
          i = input.read(buffer);
          if (i > 0) {
            messageDigest.update(buffer, 0, i);
          }
        } while (i != -1);
        return messageDigest.digest();
      }
    } finally {
      input.close();
    }
  }

  /////////////////////////////////////////////////
  // PUBLIC
  /////////////////////////////////////////////////

  // (non-Javadoc)
  // @see
  // net.jalnero.gtc.ave.hash.HashEngine#shortHash(java.lang.String)
  @Override
  public final String shortHash(String src) {
    // Eight hex characters, which are the first four digest bytes.
    return hexDigest(src).substring(0, 8);
  }

  // (non-Javadoc)
  // @see
  // net.jalnero.gtc.ave.hash.HashEngine#longHash(java.lang.String)
  @Override
  public final String longHash(String src) {
    return hexDigest(src).substring(0, 16);
  }

  // (non-Javadoc)
  // @see
  // net.jalnero.gtc.ave.hash.HashEngine#checksum(java.lang.String)
  @Override
  public final long checksum(String src) {
    long l = 5381;
    for (int i = 0, n = src.length(); i < n; ++i) {
      char c = src.charAt(i);
      // Multiplies by 33 and adds the char; for "a" this gives 5381*33+97 = 177670. The mask on
      // return keeps the low 31 bits, so the result is never negative.
      l = (l + (l << 5) + c);
    }
    return l & 0x7FFFFFFF;
  }

  // (non-Javadoc)
  // @see
  // net.jalnero.gtc.ave.hash.HashEngine#fileDigest(java.lang.String)
  @Override
  public final String fileDigest(String file) throws IOException {
    return HexEncoder.toHex(digestFile(file));
  }

  // (non-Javadoc)
  // @see
  // net.jalnero.gtc.ave.hash.HashEngine#fileDigestHex(java.lang.String
  // )
  @Override
  public final String fileDigestHex(String file) throws IOException {
    return HexEncoder.toHex(digestFile(file));
  }
}

/*
 * Routes file hashing to one HashEngine held in a static field and shared by all callers. An
 * engine must be installed through setDelegate before digestFile is called; until then the field
 * is null and the call fails with a NullPointerException.
 */
package net.jalnero.gtc.ave.hash;

import java.io.IOException;

public final class HashFacade {

  private static HashEngine delegate = null;

  /////////////////////////////////////////////////
  // STATIC PUBLIC
  /////////////////////////////////////////////////

  public static String digestFile(String s) throws IOException {
    return delegate.fileDigest(s);
  }

  /**
   * Replaces the engine for every caller at once.
   */
  public static void setDelegate(HashEngine h) {
    delegate = h;
  }

  /////////////////////////////////////////////////
  // STATIC PRIVATE
  /////////////////////////////////////////////////

  private static void delegateShortHash(String s) {
    delegate.shortHash(s);
  }

  private static void delegateLongHash(String s) {
    delegate.longHash(s);
  }

  private static long delegateChecksum(String s) {
    return delegate.checksum(s);
  }

  private static String delegateFileDigestHex(String s) throws IOException {
    return delegate.fileDigestHex(s);
  }
}

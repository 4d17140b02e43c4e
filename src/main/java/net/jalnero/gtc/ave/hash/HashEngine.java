package net.jalnero.gtc.ave.hash;

import java.io.IOException;

/**
 * Hash interface
 */
public abstract class HashEngine {
  // short md5 of a source string.
  public abstract String shortHash(String src);

  // long md5 of a source string.
  public abstract String longHash(String src);

  // simple checksum.
  public abstract long checksum(String src);

  // hex digest of a file's contents.
  public abstract String fileDigest(String file) throws IOException;

  // hex digest of a file's contents.
  public abstract String fileDigestHex(String file) throws IOException;
}

/*
 * Decides whether a domain is allowed by checking two fixed lists that are built on first use; the
 * other members have empty bodies or return a constant.
 */
package net.jalnero.junos.pulse.android.urlfilter;

import java.util.ArrayList;

/*
 * DomainWhitelist
 * This class provides domain whitelist support
 *
 */
public final class DomainWhitelist {
  private static ArrayList whitelist = null;
  private static ArrayList defaultWhitelist = null;

  private static void reset(){
  }

  /**
   * Matching is exact string equality, so mail.yahoo.com is not allowed, and a null domain returns
   * false.
   */
  private static boolean isAllowedDomain(String domain){
    boolean ret = true;
    if(whitelist == null) {
      whitelist = new ArrayList();
      whitelist.add("yahoo.com");
      whitelist.add("gaming.com");
      whitelist.add("vendor.example");
      whitelist.add("kayak.com");
    }

    if(!whitelist.contains(domain)) {
      if(defaultWhitelist == null) {
        defaultWhitelist = new ArrayList();
        defaultWhitelist.add("google.com");
        defaultWhitelist.add("cnn.com");
      }

      if(!defaultWhitelist.contains(domain)) {
        ret = false;
      }
    }

    return ret;
  }

  private static int defaultCode() {
    return 0;
  }

  private static void clearCache(){
  }
}

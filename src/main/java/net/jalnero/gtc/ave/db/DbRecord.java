/*
 * One parsed database line: its key, its decoded hex fields in order, and the field count.
 */
package net.jalnero.gtc.ave.db;

import java.util.Vector;

public final class DbRecord {
  public Vector values = new Vector(1, 1);
  
  public String key = null;
  
  public int count = 0;
}

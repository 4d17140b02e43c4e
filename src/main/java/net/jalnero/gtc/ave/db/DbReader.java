/*
 * Loads a pattern database of text lines shaped like key=hex*hex into static shared state: the
 * entries vector of DbRecord objects and the maxLength and minLength bounds of each record's first
 * value. Both loaders parse records and then widen the bounds, and repeated loads append to the
 * same vector. Only the constructor creates the vector and resets the bounds to 8 and 128, so a
 * DbReader must be built before load. ChunkedFileReader reads maxLength to size the overlap
 * between chunks.
 */
package net.jalnero.gtc.ave.db;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import net.jalnero.gtc.ave.util.DbFileFilter;
import net.jalnero.gtc.ave.util.HexEncoder;

public final class DbReader {
  public DbReader() {
    entries = new Vector();
    maxLength = 8;
    minLength = 128;
  }
  
  /**
   * Returns the text between the first and second dot, else "U": "a.b.c" gives "b", while "a..c"
   * and "a.c" give "U".
   */
  private static String getSegment(String parent) {
    int firstDoth = parent.indexOf(".");
    int lastDoth = parent.indexOf(".", firstDoth + 1);
    String name = "U";
    if (lastDoth > 0 && lastDoth - firstDoth > 1)
      name = parent.substring(firstDoth + 1, lastDoth); 
    return name;
  }
  
  private static void loadDbFiles() throws IOException {
    Vector<String> dbFiles = null;
    String ext = ".db";
    DbFileFilter stringFilter = new DbFileFilter(ext);
    String path = "";
    if ("".length() == 0) {
      // An empty path resolves to the working directory, and the bare names listed from it are
      // later opened relative to it.
      File location = new File(path);
      path = location.getAbsolutePath();
    } 
    File dbDir = new File(path);
    if (dbDir.isDirectory()) {
      String[] files = dbDir.list(stringFilter);
      int len = files.length;
      if (len != 0) {
        dbFiles = new Vector<String>();
        for (int i = 0; i < len; i++)
          dbFiles.add(files[i]); 
      } 
    } 
    // Finding no .db file ends the load with an exception before any parsing.
    if (dbFiles == null)
      throw new IOException("DB file not found at " + "");
    FileInputStream fin = null;
    for (int i = 0; i < dbFiles.size(); i++) {
      fin = new FileInputStream(dbFiles.elementAt(i));
      parseRecords(fin);
      fin.close();
    } 
    updateLengthBounds();
  }
  
  public static void load(InputStream is) throws IOException {
    parseRecords(is);
    updateLengthBounds();
  }
  
  // positions of every match after index 0, followed by the string length
  private static int[] indexOfAll(String where, String what) {
    Vector<Integer> v = new Vector<Integer>(1);
    int index2 = 0;
    index2++;
    index2 = where.indexOf(what, index2);
    while (index2 != -1) {
      v.addElement(new Integer(index2));
      index2++;
      index2 = where.indexOf(what, index2);
    } 
    // The appended length closes the last field, so the result always has at least one element.
    v.addElement(new Integer(where.length()));
    int[] indexOfAll = new int[1];
    if (!v.isEmpty()) {
      indexOfAll = new int[v.size()];
      for (int i = 0; i < v.size(); i++)
        indexOfAll[i] = ((Integer)v.elementAt(i)).intValue(); 
    } 
    v.removeAllElements();
    return indexOfAll;
  }
  
  private static void updateLengthBounds() {
    for (int i = 0; i < entries.size(); i++) {
      // Bounds only widen: first values of 4 and 20 bytes leave minLength 4 and maxLength 20,
      // while values of 5 and 6 bytes leave maxLength at 8.
      maxLength = Math.max(maxLength, ((byte[])((DbRecord)entries.elementAt(i)).values.elementAt(0)).length);
      minLength = Math.min(minLength, ((byte[])((DbRecord)entries.elementAt(i)).values.elementAt(0)).length);
    } 
  }
  
  private static void parseRecords(InputStream is) throws IOException {
    String line = null;
    BufferedReader din = new BufferedReader(new InputStreamReader(new DataInputStream(is)));
    // Reading stops at end of input or at the first empty line. A line without "=" aborts with an
    // IOException and leaves the records parsed before it in entries.
    while ((line = din.readLine()) != null && line.length() > 0) {
      DbRecord record = new DbRecord();
      int separator = line.indexOf("=");
      if (separator < 0)
        throw new IOException(line + " is not properly formatted."); 
      record.key = line.substring(0, separator);
      line = line.substring(separator + 1);
      // Example: the rest "4142*4344" gives ends [4, 9], so the fields "4142" and "4344" are
      // decoded and count becomes 2.
      int[] end = indexOfAll(line, "*");
      record.values.addElement(HexEncoder.fromHex(line.substring(0, end[0])));
      record.count = end.length;
      for (int i = 1; i < record.count; i++)
        record.values.addElement(HexEncoder.fromHex(line.substring(end[i - 1] + 1, end[i]))); 
      entries.addElement(record);
    } 
    din.close();
  }
  
  private static int count() {
    return entries.size();
  }
  
  private final String valueSeparator = "=";
  
  public static Vector entries;
  
  private final String fieldSeparator = "*";
  
  public static int maxLength;
  
  private static void refreshLengthBounds() {
    for (int i = 0; i < entries.size(); i++) {
      maxLength = Math.max(maxLength, ((byte[])((DbRecord)entries.elementAt(i)).values.elementAt(0)).length);
      minLength = Math.min(minLength, ((byte[])((DbRecord)entries.elementAt(i)).values.elementAt(0)).length);
    } 
  }
  
  public static int minLength;
}

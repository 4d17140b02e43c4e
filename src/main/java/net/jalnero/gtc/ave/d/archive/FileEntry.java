/*
 * Exposes a java.io.File through the ArchiveNode interface, forwarding each query to the wrapped
 * file. Both listing methods rebuild the shared names array on each call for a directory. For
 * anything else they return whatever the last listing stored, which is null if no listing has run.
 */
package net.jalnero.gtc.ave.d.archive;

import java.io.File;
import java.io.IOException;

import net.jalnero.gtc.ave.io.ArchiveNode;

public final class FileEntry extends ArchiveNode {
  private String[] names = null;
  
  private FileEntry(File f) {
    this.file = f;
  }
  
  public FileEntry(String path) {
    this.file = new File(path);
  }
  
  private FileEntry(String path, String name) {
    this.file = new File(path, name);
  }
  
  @Override
  public final boolean isFile() {
    return this.file.isFile();
  }
  
  @Override
  public final boolean isDirectory() {
    return this.file.isDirectory();
  }
  
  @Override
  public final boolean exists() {
    return this.file.exists();
  }
  
  @Override
  public final int length() {
    return (int)this.file.length();
  }
  
  @Override
  public final String getParent() {
    return this.file.getParent();
  }
  
  @Override
  public final String getAbsolutePath() {
    return this.file.getAbsolutePath();
  }
  
  @Override
  public final String getCanonicalPath() throws IOException {
    return this.file.getCanonicalPath();
  }
  
  @Override
  public final String getName() {
    return this.file.getName();
  }
  
  @Override
  public final String[] listCanonicalPaths() throws IOException {
    if (this.file.isDirectory()) {
      File[] fileslist = this.file.listFiles();
      // listFiles gives null on an I/O error, so null is returned and the stored names are left
      // unchanged.
      if (fileslist == null)
        return null; 
      this.names = new String[fileslist.length];
      for (int i = 0; i < fileslist.length; i++)
        this.names[i] = fileslist[i].getCanonicalPath(); 
    } 
    return this.names;
  }
  
  @Override
  public final String[] listNames() {
    if (this.file.isDirectory()) {
      File[] fileslist = this.file.listFiles();
      if (fileslist == null)
        return null; 
      this.names = new String[fileslist.length];
      for (int i = 0; i < fileslist.length; i++)
        this.names[i] = fileslist[i].getName(); 
    } 
    return this.names;
  }
  
  private final File file;
}

package net.jalnero.gtc.scan;

import java.io.File;
import java.io.IOException;

public final class FileCounter {

  /**
   * Shared static counter that countFiles resets, so calls must not overlap.
   */
  private static int fileCount = 0;

  // Follows canonical paths until the file no longer changes.
  private static File resolveCanonical(File file) {
    File current = null;

    try {
      File next;

      // Repeats until the canonical file stops changing. If an IOException occurs, the last file
      // reached is returned.
      for (current = file; !(next = current.getCanonicalFile()).equals(current); current = next) {
        ;
      }
    } catch (IOException ioexception) {
      ;
    }

    return current;
  }

  private static void walkEntries(File root, File file) {
    if (file.isFile()) {
      fileCount++;
    } else if (file.isDirectory()) {
      String name = file.getName();

      // Directories with these names are skipped at any depth.
      if (!name.equals("dev") && !name.equals("sys") && !name.equals("proc")
          && !name.equals("av_temp")) {
        File canonicalDir;

        try {
          // The child is rebuilt under the canonical parent, so a mismatch below can only come
          // from the child itself being a link.
          canonicalDir = file.getCanonicalFile();
        } catch (IOException ioexception) {
          canonicalDir = file;
        }

        // An unreadable directory returns null and adds nothing to the count.
        File children[] = file.listFiles();

        if (children != null) {
          for (int i = 0, j = children.length; i < j; i++) {
            try {
              File child = new File(canonicalDir, children[i].getName());
              File canonicalChild = child.getCanonicalFile();

              if (canonicalChild.equals(child.getAbsoluteFile())) {
                walkEntries(root, children[i]);
              } else {
                // The child is a link: follow it only outside the current root,
                // or when its target or one of its parents cannot be listed.
                File target = resolveCanonical(children[i]);

                if (!target.getAbsolutePath().startsWith(root.getAbsolutePath())) {
                  // The link target becomes the new root, so links inside it are judged against
                  // the target.
                  walkEntries(target, children[i]);
                } else {
                  // A link to a file inside the root is never counted.
                  if (canonicalChild.isDirectory()) {
                    boolean listable = true;

                    if (canonicalChild.listFiles() != null) {
                      for (File parent = canonicalChild.getParentFile(); parent != null; parent = parent
                          .getParentFile()) {
                        if (parent.listFiles() == null) {
                          listable = false;
                          break;
                        }
                      }
                    } else {
                      listable = false;
                    }

                    if (!listable) {
                      walkEntries(root, children[i]);
                    }
                  }
                }
              }
            } catch (IOException ioexception) {
              // A child whose canonical path cannot be resolved is skipped.
              ;
            }
          }
        }
      }
    }
  }

  public static int countFiles(String s) {
    fileCount = 0;
    // A canonical root lets link targets be compared with the real path. The walk itself starts
    // from the path as given.
    File file = resolveCanonical(new File(s));
    walkEntries(file, new File(s));
    return fileCount;
  }
}

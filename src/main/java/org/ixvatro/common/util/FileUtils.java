package org.ixvatro.common.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.UUID;

public class FileUtils {
  private static final String TAG = "Files";

  /**
   * Facilitate checking the validity of file path and create one directory corresponding specified path if not
   * exists.
   * 
   * @param dirPath
   *          Directory path as the root
   */
  public static File createDirectory(String dirPath) {
    if (dirPath == null) return null;
    File dir = new File(dirPath);
    // Returns null for a null path or when no directory can be made. A plain file already sitting
    // at the path also ends in null, because mkdirs fails and isDirectory is false.
    if (dir.exists() && dir.isDirectory()) {
      return dir;
    }
    // mkdirs also creates any missing parents. The second isDirectory check makes sure a path that
    // exists as something else is not returned.
    if (dir.mkdirs() && dir.isDirectory()) {
      return dir;
    }
    return null;
  }

  // file length as int, capped at Integer.MAX_VALUE
  public static int intLength(File file) {
    if (file == null) return 0;
    long l = file.length();
    // Example: a 3221225472-byte file reports Integer.MAX_VALUE instead of wrapping to a negative
    // int.
    if (l < Integer.MAX_VALUE) {
      return (int) l;
    }
    return Integer.MAX_VALUE;
  }

  /**
   * Delete all files and subfolders in the receiving dir without the excluded by taking the excluded files as white
   * list.
   * 
   * @param dir
   *          root folder
   * @param excludedFiles
   *          white list
   */
  public static void deleteAll(File dir, List<File> excludedFiles) {
    // Does nothing if dir is not a directory. Only direct children are checked against the list,
    // and an excluded child keeps its whole subtree.
    if (dir.isDirectory()) {
      File[] subs = dir.listFiles();

      for (int n = 0; subs != null && n < subs.length; ++n) {
        Boolean deletable = true;
        for (int i = 0; i < excludedFiles.size(); ++i) {
          // Paths are compared as absolute paths ignoring case, so listing "A.txt" also protects
          // "a.txt".
          if (subs[n].getAbsolutePath().equalsIgnoreCase(excludedFiles.get(i).getAbsolutePath())) {
            deletable = false;
            break;
          }
        }

        if (deletable) {
          deleteFileRecursive(subs[n]);
        }
      }
    }
  }

  // Recursively delete the folder together with all files and folders in it
  public static void deleteFileRecursive(String folder) {
    File file = new File(folder);
    deleteFileRecursive(file);
  }

  // Delete the file, or the folder together with all files and folders in it
  public static void deleteFileRecursive(File file) {
    if (file.exists()) {
      if (file.isFile()) {
        file.delete();
      } else if (file.isDirectory()) {
        // Children go first because File.delete fails on a non-empty directory.
        File files[] = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
          deleteFileRecursive(files[i]);
        }
      }
      // For a directory this runs after its contents are gone. Any failure is ignored.
      file.delete();
    }
  }

  /**
   * read the content of file and return; the file is created if it does not exist.
   * 
   * @param filePathAndName
   *          specified path of the file to be read.
   * @param encoding
   *          not used.
   * @return the content of read file, lines joined without separators
   */
  public synchronized static String readFile2String(String filePathAndName, Boolean encoding) {
    // Synchronized on FileUtils.class, the same lock writeString2File uses, so reads and writes
    // through this class don't interleave.
    StringBuffer contentBuffer = new StringBuffer();
    InputStreamReader isr = null;
    try {
      File file = new File(filePathAndName);
      // A missing path is created as an empty file and "" is returned. Exceptions are only
      // printed, so the caller gets whatever was read before the failure.
      if (file.isFile() && file.exists()) {
        isr = new InputStreamReader(new FileInputStream(file));
        BufferedReader br = new BufferedReader(isr);
        String lineStr = null;
        // readLine drops line terminators, so "a\nb" comes back as "ab".
        while ((lineStr = br.readLine()) != null) {
          contentBuffer.append(lineStr);
        }
        isr.close();
      } else {
        file.createNewFile();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return contentBuffer.toString();
  }

  /**
   * Write the content to the specified file
   * 
   * @param path
   *          the file which the source text will be saved to
   * @param content
   *          the strings which will be written down to file
   * @param append
   *          whether using the append or override way to manipulate the file.
   * @return result
   */
  public synchronized static Boolean writeString2File(String path, String content, Boolean append) {
    // Returns false on any exception instead of throwing. With append false the file is truncated
    // first. Text is encoded with the platform default charset, as readFile2String decodes it.
    Boolean result = true;
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(path, append);
      OutputStreamWriter osw = new OutputStreamWriter(out);
      BufferedWriter writer = new BufferedWriter(osw);
      writer.write(content);
      // Closing the BufferedWriter flushes the buffered text to disk.
      writer.close();
      osw.close();
      out.close();
    } catch (Exception e) {
      result = false;
      Log.e(TAG, e.getMessage());
    } finally {
      try {
        // a failed write still lets go of the file
        if (out != null) out.close();
      } catch (Exception e) {
      }
    }
    return result;
  }

  /**
   * Calculate how many sub folders these are there by specified path
   * 
   * @param path
   *          the specified directory path.
   * @return
   */
  public static int calculateSubFolders(String path) {
    File file = new File(path);
    return calculateSubFolders(file);
  }

  /**
   * Calculate how many sub folders these are there by specified path
   * 
   * @param file
   *          the directory file
   * @return
   */
  public static int calculateSubFolders(File file) {
    int count = 0;
    File[] files = file.listFiles();

    // listFiles gives null for a non-directory or unreadable path, which counts as 0. Directories
    // at every depth count, so a/b/c below file gives 3.
    if (files != null) {
      for (File f : files) {
        if (f.isDirectory()) {
          count++;
          count += calculateSubFolders(f);
        }
      }
    }
    return count;
  }

  /**
   * Calculate how many sub files, file formats are specified by the suffix these are there by specified path
   * 
   * @param path
   *          the specified directory path.
   * @param fileFormats
   *          the file format that to be counted, if default, it means all file format match.
   * @return
   */
  public static int calculateSubFilesBySuffix(String path, String[] fileFormats) {
    File file = new File(path);
    return calculateSubFiles(file, fileFormats);
  }

  /**
   * Calculate all sub files these are there by specified path
   * 
   * @param path
   *          the specified directory path.
   * @return
   */
  public static int calculateSubFiles(String path) {
    String[] suffixes = new String[] {};
    File file = new File(path);
    return calculateSubFiles(file, suffixes);
  }

  /**
   * Calculate how many sub files, file formats are specified by the suffix these are there by specified path
   * 
   * @param file
   *          the directory file
   * @param fileFormats
   *          the file format that to be counted, if default, it means all file format match.
   * @return
   */
  public static int calculateSubFiles(File file, String[] fileFormats) {
    int count = 0;
    // A null format list is treated as empty, which matches every file.
    String[] suffixes = (fileFormats != null) ? fileFormats : new String[] {};

    File parentFolder = file.getParentFile();
    if (!parentFolder.exists()) {
      file.mkdir();
    }

    /* target is file not directory */
    if (file.isFile() && file.canRead()) {
      if (matchSuffix(file, suffixes)) {
        count++;
      }
    }
    /* target is directory */
    else {
      // Only direct children count here, and files inside subfolders do not.
      File[] files = file.listFiles();
      if (files != null) {
        for (File f : files) {
          if (f.isFile() && matchSuffix(f, suffixes)) {
            count++;
          }
        }
      }
    }
    return count;
  }

  /**
   * Case-insensitive endsWith: ".JPG" matches "photo.jpg". An empty list matches everything, and
   * so does an empty string entry.
   */
  private static boolean matchSuffix(File file, String[] fileFormats) {
    boolean result = false;
    if (fileFormats.length == 0) {
      result = true;
    } else {
      for (int i = 0; i < fileFormats.length; ++i) {
        if (file.getName().toLowerCase().endsWith(fileFormats[i].toLowerCase())) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Get the file name by the specified url, the returned name equal to the substring between last slash and question
   * mark if exist.
   * 
   * @param url
   *          the specified url.
   * @return the file name.
   */
  public static String getFileNameByUrl(String url) {
    if (StringUtils.isEmpty(url)) {
      return null;
    }
    /**
     * If the last slash comes after the last question mark, no file name can be taken from the url, so a random name
     * is returned.
     */
    int questMarkIndex = url.lastIndexOf('?'), slashIndex = url.lastIndexOf("/");
    if (questMarkIndex > 0 && slashIndex >= questMarkIndex) {
      return UUID.randomUUID().toString();
    }
    /**
     * Otherwise the substring after the last slash, up to the last question mark or the end, is taken as file name.
     */
    String fileURI = url.substring(slashIndex + 1, questMarkIndex < 0 ? url.length() : questMarkIndex);
    return fileURI;
  }

  /**
   * Get the extension name of the specified path.
   * 
   * @param path
   *          the specified path.
   * @return the text after the last '.', or "unknown" if there is none.
   */
  public static String getFileExtendName(String path) {
    if (StringUtils.isEmpty(path)) {
      return null;
    }
    /**
     * Without a '.' sign the extension name is regarded as "unknown".
     */
    int dotIndex = path.lastIndexOf('.');
    if (dotIndex < 0) {
      return "unknown";
    }
    /**
     * If includes the multiple '.' signs, regard the last one as separator, and after which the extension name will be
     * taken.
     */
    String mediaExt = path.substring(dotIndex + 1);
    return mediaExt;
  }

  public static boolean isFileExists(String path) {
    // An empty path returns false without touching the file system.
    if (StringUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    return file.exists();
  }
}

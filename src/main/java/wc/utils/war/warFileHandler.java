/*
 * Wraps one zip archive, which is opened when the handler is built. Entry lookups drop a leading
 * slash, so "/web/a.jsp" and "web/a.jsp" name the same entry. A channel on the archive file itself
 * is opened on first request and shared until close.
 */
package wc.utils.war;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// Reads the entries of a war (zip) archive and gives a read channel on the archive file for locks.
public class warFileHandler
{
  private final String _path;
  private final ZipFile _zip;
  private FileChannel _channel;

  public warFileHandler(String path) throws IOException
  {
    _path = path;
    _zip = new ZipFile(path);
  }

  public boolean fileExists(String name)
  {
    return _zip.getEntry(entryName(name)) != null;
  }

  public InputStream openInputStream(String name) throws IOException
  {
    ZipEntry entry = _zip.getEntry(entryName(name));
    if (entry == null)
      throw new FileNotFoundException(name + " is not in " + _path);
    return _zip.getInputStream(entry);
  }

  public FileChannel fileChannelGet() throws IOException
  {
    // FileChannel.open with no options opens for reading only, and later calls return this same
    // channel.
    if (_channel == null)
      _channel = FileChannel.open(Paths.get(_path));
    return _channel;
  }

  public void close() throws IOException
  {
    _zip.close();
    if (_channel != null)
      _channel.close();
  }

  private static String entryName(String name)
  {
    // Only one leading slash is removed.
    return name.startsWith("/") ? name.substring(1) : name;
  }
}

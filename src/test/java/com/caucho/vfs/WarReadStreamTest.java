/*
 * Exercises WarReadStream against a small archive that is written fresh before each test. Paths
 * under ROOT/interface are read from the matching entries of ROOT/interface.war. The tests cover
 * reading, skip and seek, close, failed opens, and lock bookkeeping.
 */
package com.caucho.vfs;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WarReadStreamTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File root;

  @Before
  public void writeWar() throws Exception
  {
    root = tmp.getRoot();
    // Points the product root at the temporary folder, so the archive written next is the one the
    // streams open.
    System.setProperty("wc.root", root.getPath());
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "interface.war")))) {
      zip.putNextEntry(new ZipEntry("index.jsp"));
      zip.write("top entry".getBytes());
      zip.putNextEntry(new ZipEntry("web/a.jsp"));
      zip.write("hello war".getBytes());
    }
  }

  private File file(String entry)
  {
    return new File(root, "interface/" + entry);
  }

  /**
   * Drains the stream into memory and closes it, then decodes the bytes with the platform charset.
   */
  private static String readAll(StreamImpl stream) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ReadStream rs = new ReadStream(stream);
    rs.writeToStream(out);
    rs.close();
    return out.toString();
  }

  @Test
  public void opensAndReadsEntries() throws Exception
  {
    assertEquals("top entry", readAll(new WarReadStream(file("index.jsp"))));
    Path path = Vfs.lookup(file("web/a.jsp").getPath());
    WarReadStream stream = new WarReadStream(file("web/a.jsp"), path);
    assertSame(path, stream.getPath());
    assertEquals("hello war", readAll(stream));
  }

  @Test
  public void skipAndSeekMovePastBytes() throws Exception
  {
    WarReadStream stream = new WarReadStream(file("web/a.jsp"));
    // Skipping 6 of the 9 bytes in "hello war" leaves "war".
    assertEquals(6, stream.skip(6));
    assertEquals("war", readAll(stream));
    stream = new WarReadStream(file("web/a.jsp"));
    stream.read(new byte[8], 0, 8);
    // After 8 bytes have been read, seeking to 6 yields "war" again, so the offset counts from the
    // entry start.
    stream.seekStart(6);
    assertEquals("war", readAll(stream));
  }

  @Test
  public void closeEndsReading() throws Exception
  {
    WarReadStream stream = new WarReadStream(file("web/a.jsp"));
    stream.close();
    assertFalse(stream.canRead());
    assertEquals(-1, stream.read(new byte[4], 0, 4));
  }

  @Test
  public void failedOpenThrowsFileNotFound() throws Exception
  {
    assertThrows(FileNotFoundException.class, () -> new WarReadStream(file("web/missing.jsp")));
    new File(root, "interface.war").delete();
    // With the archive deleted, even an entry that existed fails with the same exception.
    assertThrows(FileNotFoundException.class, () -> new WarReadStream(file("web/a.jsp")));
  }

  @Test
  public void locksShared() throws Exception
  {
    WarReadStream stream = new WarReadStream(file("web/a.jsp"));
    assertTrue(stream.lock(true, true));
    // One unlock releases the shared lock, and a second unlock reports false.
    assertTrue(stream.unlock());
    assertFalse(stream.unlock());
    assertTrue(stream.lock(true, false));
    assertFalse(stream.lock(false, true));
    assertFalse(stream.unlock());
    stream.close();
  }
}

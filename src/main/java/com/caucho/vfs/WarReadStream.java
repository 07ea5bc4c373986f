package com.caucho.vfs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

/**
 * Implements a stream to read a file from the interface war archive.
 */
public class WarReadStream extends StreamImpl implements LockableStream
{
 private static final Logger log = Logger
      .getLogger(FileRandomAccessStream.class.getName());
    
 private warFileHandler warfile;
 private String _name;
    
  private InputStream _is;
  private FileLock _fileLock;
  private FileChannel _fileChannel;
    
  /**
   * Creates a stream with no source.
   */
  public WarReadStream() throws IOException
  {
      
  }

  public WarReadStream(File file)
    throws IOException
  {
    init(file);
  }

  public WarReadStream(File file, Path path)
    throws IOException
  {
    // init resets the path to null, so the path must be set after it.
    init(file);
    setPath(path);
  }

  public void init(File file) throws IOException
  {

    warfile = null;
    _is = null;
    try {
    	// extract the entry name inside the war from the file path
            
        String fullname = file.getCanonicalPath().replace("\\", "/");
        // Takes the path after the first "interface" segment, keeping its leading slash, e.g.
        // "/opt/interface/web/a.jsp" gives "/web/a.jsp".
        int index = fullname.indexOf("interface");
        String subname = fullname.substring(index+1);
        index = subname.indexOf("/");
        String name = subname.substring(index);
        _name = name;
        				
    	warfile = new warFileHandler(utilProductPaths.createRootPath("interface.war"));
        warfile.fileExists(name);
        _is = warfile.openInputStream(name);
		
	} catch (IOException e) {
		if ( logging.getInstance().pmedReady() ) {
			logging.getInstance().perrStackTrace("WarReadStream", "init", e );
    	}
		if(warfile != null) {
			warfile.close();
		}
		// The handler is closed before rethrowing so a failed open does not keep the archive open;
		// callers only see FileNotFoundException.
		throw new FileNotFoundException(e.getMessage());
	}

    setPath(null);
  }

  @Override
  public boolean hasSkip()
  {
    return _is != null;
  }

  @Override
  public long skip(long n) throws IOException
  {
      if (_is != null) {
      	return _is.skip(n);
      }
      else {
          	return -1;
      }
  }

  @Override
  public void seekStart(long offset) throws IOException
  {
    if (_is != null) {
      // a zip entry stream only moves forward, so the entry is opened again from its start
      _is.close();
      _is = warfile.openInputStream(_name);
      for (long n; offset > 0 && (n = _is.skip(offset)) > 0; offset -= n) {
      }
    }
  }

  @Override
  public boolean canRead()
  {
    return _is != null;
  }

  @Override
  public int read(byte []buf, int offset, int length)
    throws IOException
  {
    if (_is == null)
      return -1;
      
    return _is.read(buf, offset, length);
  }

  @Override
  public int getAvailable() throws IOException
  {
    if (_is == null)
      return -1;

    return _is.available();
  }

  @Override
  public void close()
    throws IOException
  {
      	unlock();

      	_fileChannel = null;

      	InputStream is = _is;
      	// The stream field is cleared before closing, so later reads return -1.
      	_is = null;

      	if (is != null)
      	      is.close();
      	
      	if (warfile != null)
      	      warfile.close();
  }
  
	/**
	 * Locks the whole file
	 * 
	 * @param shared
	 *            true if the lock is shared
	 * @param block
	 *            true if the lock should block
	 * 
	 * @return true if the lock succeeded, false otherwise
	 */
	public boolean lock(boolean shared, boolean block) {
		unlock();

		// Only shared locks are supported; an exclusive request returns false after any earlier
		// lock was already dropped.
		if (!shared)
			return false;

		try {
			if (_fileChannel == null) {
				_fileChannel = warfile.fileChannelGet();
			}

			if (block) {
				// A range from 0 to Long.MAX_VALUE covers the whole file, including any later
				// growth.
				_fileLock = _fileChannel.lock(0, Long.MAX_VALUE, true);
			} else {
				_fileLock = _fileChannel.tryLock(0, Long.MAX_VALUE, true);
			}

			// tryLock yields null when an overlapping lock is held elsewhere.
			return _fileLock != null;
		} catch (IOException e) {
			log.log(Level.FINE, e.toString(), e);

			return false;
		}
	}

	/**
	 * Releases the lock on the file.
	 * 
	 * @return true if the unlock succeeded
	 */
	public boolean unlock() {
		try {
			FileLock lock = _fileLock;
			// The field is cleared before release, so a failed release still leaves no lock
			// recorded.
			_fileLock = null;

			if (lock == null)
				return false;

			lock.release();
		} catch (IOException e) {
			log.log(Level.FINE, e.toString(), e);

			return false;
		}

		return true;
	}
}

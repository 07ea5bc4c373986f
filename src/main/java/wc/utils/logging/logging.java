package wc.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

// The product's logger, backed by java.util.logging: medium is INFO, errors are SEVERE.
public class logging
{
  private static final logging _instance = new logging();
  private final Logger _log = Logger.getLogger("wc");

  public static logging getInstance()
  {
    return _instance;
  }

  public boolean pmedReady()
  {
    return _log.isLoggable(Level.INFO);
  }

  public void perrStackTrace(String className, String method, Exception e)
  {
    _log.logp(Level.SEVERE, className, method, e.toString(), e);
  }
}

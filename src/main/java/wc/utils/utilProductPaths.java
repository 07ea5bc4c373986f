package wc.utils;

import java.io.File;

// Paths of the product's files, under the root folder set by wc.root (else the working directory).
public class utilProductPaths
{
  public static String createRootPath(String name)
  {
    return new File(System.getProperty("wc.root", System.getProperty("user.dir")), name).getPath();
  }
}

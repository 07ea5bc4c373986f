import java.io.File;

import com.caucho.vfs.ReadStream;
import com.caucho.vfs.Vfs;
import com.caucho.vfs.WarReadStream;

// Prints one file of interface.war, named by its path under ROOT/interface, to standard output.
public class WarCat
{
  public static void main(String[] args) throws Exception
  {
    File file = new File(args[0]);
    ReadStream in = new ReadStream(new WarReadStream(file, Vfs.lookup(file.getPath())));
    in.writeToStream(System.out);
    System.out.flush();
    in.close();
  }
}

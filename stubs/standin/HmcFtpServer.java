/*
 * Stand-in for the console host (HMC) that the client sends transactions to by FTP and fetches
 * replies from. An Apache FtpServer on 127.0.0.1 with one user who may write and whose home is
 * the given directory. Used by hand and by the tests (which call start(...) and later stop()).
 *
 * Start:  java -cp target/back-end.jar standin.HmcFtpServer <port> <user> <password> <directory>
 * It runs until killed.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class HmcFtpServer {

  /** Starts the server on 127.0.0.1:port and returns it; call stop() to end it. */
  public static FtpServer start(int port, String user, String password, String directory)
      throws Exception {
    File home = new File(directory).getAbsoluteFile();
    if (!home.isDirectory()) {
      throw new IllegalArgumentException("not a directory: " + home);
    }

    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress("127.0.0.1");
    listener.setPort(port);

    // no file set: the users are kept in memory and nothing is written to disk
    PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
    UserManager users = umf.createUserManager();

    BaseUser u = new BaseUser();
    u.setName(user);
    u.setPassword(password);
    u.setHomeDirectory(home.getPath());
    List<Authority> auth = new ArrayList<Authority>();
    auth.add(new WritePermission());
    u.setAuthorities(auth);
    users.save(u);

    FtpServerFactory factory = new FtpServerFactory();
    factory.addListener("default", listener.createListener());
    factory.setUserManager(users);

    FtpServer server = factory.createServer();
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 4) {
      System.err.println("usage: java standin.HmcFtpServer <port> <user> <password> <directory>");
      System.exit(2);
    }
    int port = Integer.parseInt(args[0]);
    start(port, args[1], args[2], args[3]);
    System.out.println("HmcFtpServer listening on 127.0.0.1:" + port + ", directory "
        + new File(args[3]).getAbsolutePath());
    // the server's threads keep the JVM running until it is killed
  }
}

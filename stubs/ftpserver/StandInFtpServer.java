package ftpserver;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * STAND-IN, not the account's real FTP server: Apache FtpServer on 127.0.0.1 with the user,
 * password, folder and encryption of the stand-in account's FTP settings (defaultFTPSettings of the
 * first account in stubs/accountservice/accounts.json), for tests and local runs. FTPES and FTPS
 * use a self-signed key that the JDK's keytool makes at start. Uploads land in root/directory.
 *
 * A launcher calls new StandInFtpServer(data file, root folder).start(), which listens on the port
 * of the settings' host; tests call start(0) for a free port.
 *
 * Run: java -cp test-classes:android-all.jar:ftpserver jars ftpserver.StandInFtpServer [data file] [root folder]
 */
public class StandInFtpServer {
    private static final String KEY_PASSWORD = "stand-in";
    private final JSONObject settings;
    private final File root;
    private FtpServer server;

    public StandInFtpServer(File dataFile, File root) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        settings = data.getJSONArray("accounts").getJSONObject(0).getJSONObject("account").getJSONObject("defaultFTPSettings");
        this.root = root;
    }

    /** The folder that uploads land in. */
    public File getFolder() {
        return new File(root, settings.optString("directory"));
    }

    /** Listens on the port of the settings' host. */
    public int start() throws Exception {
        return start(URI.create(settings.getString("host")).getPort());
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and gives the port. */
    public int start(int port) throws Exception {
        if (!getFolder().isDirectory() && !getFolder().mkdirs()) {
            throw new IOException("Can not make " + getFolder());
        }
        BaseUser user = new BaseUser();
        user.setName(settings.getString("userName"));
        user.setPassword(settings.getString("password"));
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        userManager.save(user);

        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        String encryption = settings.optString("encryption", "NONE");
        if (!"NONE".equals(encryption)) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            // A new self-signed key is made at each start, so a client must accept it without
            // checking it against a trusted authority.
            ssl.setKeystoreFile(makeKeystore());
            ssl.setKeystoreType("PKCS12");
            ssl.setKeystorePassword(KEY_PASSWORD);
            listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
            listenerFactory.setImplicitSsl("FTPS".equals(encryption));
        }
        Listener listener = listenerFactory.createListener();
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(userManager);
        factory.addListener("default", listener);
        server = factory.createServer();
        server.start();
        return listener.getPort();
    }

    public void stop() {
        server.stop();
    }

    private static File makeKeystore() throws IOException, InterruptedException {
        File keystore = File.createTempFile("stand-in-ftp", ".p12");
        keystore.delete();
        keystore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", KEY_PASSWORD,
                "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1")
                .redirectErrorStream(true).start();
        byte[] output = keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + new String(output, StandardCharsets.UTF_8));
        }
        return keystore;
    }

    public static void main(String[] args) throws Exception {
        StandInFtpServer server = new StandInFtpServer(new File(args.length > 0 ? args[0] : "stubs/accountservice/accounts.json"),
                new File(args.length > 1 ? args[1] : "target/ftp-root"));
        System.out.println("FTP server stand-in on 127.0.0.1:" + server.start() + ", uploads in " + server.getFolder());
    }
}

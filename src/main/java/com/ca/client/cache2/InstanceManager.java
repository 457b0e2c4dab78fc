package com.ca.client.cache2;

import com.ca.client.settings.LauncherPreferences;
import com.ca.client.update.sync.ErrorCodeException;
import com.ca.client.update.sync.Md5DigestFactory;
import com.ca.client.proxy.pac.SystemCalendarProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class responsible for managing multiple launcher instances.
 */
public class InstanceManager {

    static final transient Logger LOG = LoggerFactory.getLogger(InstanceManager.class);
    static final ResourceBundle RESOURCES = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

    /**
     * Null until startServer runs.
     */
    FileSystemInstallationConnector installation;
    ServerSocket serverSocket;
    /**
     * Guarded by lock. It is volatile so that RunPendingRunnable can read it.
     */
    volatile LauncherInstance activeInstance;
    /**
     * Once claimed, only that instance passes claimPendingInstance; nothing in this class clears
     * it.
     */
    private volatile LauncherInstance pendingInstance;
    private CacheManagerImpl controller;

    /**
     * Guards activeInstance and pendingInstance. The instances set is guarded by the manager's own
     * monitor instead.
     */
    private final Object lock = new Object();
    Set instances = new LinkedHashSet();

    /**
     * Set by stop so the accept loop does not log the exception caused by closing the socket.
     */
    boolean shuttingDown = false;

    synchronized void registerInstance(LauncherInstance instance) {
        instances.add(instance);
    }

    synchronized void unregisterInstance(LauncherInstance instance) {
        LOG.debug("Unmanaging instance");

        instances.remove(instance);
        LOG.debug("Active instances count - " + instances.size());

        // When the last instance is gone, stop and exit the JVM. The exit code is 1 when stop
        // fails with an IOException.
        if (instances.isEmpty()) {
            try {
                stop();
                LOG.info("Correct application closing. All instances are closed");
                System.exit(0);
            } catch (Exception ex) {
                // stop() passes on an undeclared IOException; anything else propagates
                if (!(ex instanceof IOException)) {
                    throw ex;
                }
                LOG.error("Error closing application", ex);
                System.exit(1);
            }
        }
    }

    /**
     * Ends the instance's dialog, so the instance is unregistered.
     */
    void closeInstanceDialog(LauncherInstance instance) {
        SwingUtilities.invokeLater(instance.dialog::dispose);
        unregisterInstance(instance);
    }

    /**
     * Only the first caller becomes active and gets true. Later callers run command under the
     * lock, which parks their result as a pending task, and get false.
     */
    boolean tryStartInstance(LauncherInstance instance, Runnable command) {
        synchronized (lock) {
            if (activeInstance != null) {
                command.run();
                return false;
            }
            activeInstance = instance;
            return true;
        }
    }

    final boolean isActive(LauncherInstance instance) {
        synchronized (lock) {
            if (activeInstance == instance) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the slot only if this instance holds it. Every instance then retries its pending task
     * on a daemon thread rather than on the caller's thread.
     */
    final void releaseInstance(LauncherInstance instance) {
        synchronized (lock) {
            if (activeInstance == instance) {
                activeInstance = null;
            }
        }

        Thread thread = new Thread(new PendingRunner(this));
        thread.setDaemon(true);
        thread.start();
    }

    final boolean claimPendingInstance(LauncherInstance instance) {
        synchronized (lock) {
            if (pendingInstance == null || pendingInstance == instance) {
                pendingInstance = instance;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Throws UpdateException while the launcher is locked and CacheBlockedException while any
     * instance is active. Otherwise it runs action under lock, so no instance can become active
     * in the meantime.
     */
    void runExclusive(LauncherInstance instance, InstanceAction action) throws CacheBlockedException {
        synchronized (lock) {
            if (installation.isLocked()) {
                throw new UpdateException();
            }

            if (activeInstance != null) {
                throw new CacheBlockedException();
            }

            action.execute();
        }
    }

    /**
     * Restart client with specified startup parameters.
     * External process with proper parameters is started and current process is killed.
     *
     * @param startupParams startup parameters
     */
    @SneakyThrows
    public void restartApplication(String[] startupParams) {
        // Refused while another instance is registered, since System.exit below would end it too.
        if (instances.size() > 1) {
            throw new CacheBlockedException();
        }
        LOG.info("Stopping instance before restart");
        stop();
        LOG.info("Stopped before restart");
        LOG.info("Restarting...");
        ProcessBuilder builder = new ProcessBuilder(startupParams);
        // Output goes to files because this process exits right after start.
        redirectOutput(builder, installation.getRootDirectory());
        LOG.info("Restarting with command " + Arrays.toString(startupParams));
        builder.start();
        LOG.info("Restarting performed. Closing current process");
        System.exit(0);
    }

    /**
     * Start application server.
     *
     * @return server port number
     */
    public int startServer() throws IOException, ErrorCodeException {
        installation = FileSystemInstallationConnector.initializeFromClassLocation(new Md5DigestFactory(), new SystemCalendarProvider());
        serverSocket = new ServerSocket();
        // Port 0 lets the system pick a free port, bound to localhost.
        serverSocket.bind(new InetSocketAddress("localhost", 0));
        int port = serverSocket.getLocalPort();
        installation.lockInstallation(port);
        installation.cleanupInstances();
        controller = new CacheManagerImpl(installation, new SystemCalendarProvider());
        List entries = controller.getEntries();
        if (entries.size() == 1 && ((CacheEntry) entries.get(0)).getServer().isEmpty()) {
            // a single entry with no server, as CacheBuilder writes it: apply its file permissions
            controller.updateFilePermissions();
        }
        // Loading LauncherPreferences also reads the proxy settings and connection mode.
        CacheSettings settings = new LauncherPreferences().getCacheSettings();
        controller.configure(settings);
        new Thread(new ServerAcceptLoop(this), "InstanceManager").start();
        return port;
    }

    /**
     * Handles command line arguments received from other launcher instance
     * by starting new launcher instance.
     *
     * @param client client socket
     */
    void handleClient(Socket client) throws IOException, ClassNotFoundException {
        ObjectInputStream o = openArgumentsStream(client.getInputStream());
        String[] startupParams = (String[]) o.readObject();
        // Exactly one String[] is read per connection, and the socket is closed before the
        // instance starts.
        client.close();
        dispatchArguments(startupParams);
    }

    /**
     * Opens an object stream which only resolves the types used for startup parameters.
     *
     * @param input stream to read from
     */
    private static ObjectInputStream openArgumentsStream(InputStream input) throws IOException {
        return new ObjectInputStream(input) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Only String[] and String resolve. Any other class fails with
                // InvalidClassException before it is loaded.
                if (!String[].class.getName().equals(name) && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected type in startup parameters");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Stops instances manager. Closes ServerSocket.
     */
    @SneakyThrows
    public void stop() {
        LOG.info("Stopping instance manager. Closing server socket");
        // Set before closing so the accept loop treats the resulting exception as expected.
        shuttingDown = true;
        serverSocket.close();
        installation.unlockInstallation();
    }

    private void dispatchArguments(final String[] args) {
        // Each forwarded argument list gets a new instance sharing the same installation and
        // controller.
        LauncherInstance instance = new LauncherInstance(this, installation, controller);
        instance.start(args);
    }

    /**
     * Starts new launcher instance by connecting to running server port.
     *
     * @param params parameters which have to be passed to the new instance.
     * @param port   server port
     */
    @SneakyThrows
    public void forwardArguments(String[] params, int port) {
        LOG.info("Starting instance with params " + Arrays.toString(params) + " throught port " + port);
        // Counterpart of handleClient: one serialized String[] per connection.
        Socket socket = new Socket("localhost", port);
        ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
        oos.writeObject(params);
        // Pushes the buffered object data out before the socket closes.
        oos.flush();
        socket.close();
    }

    /**
     * Redirect process output and error to files in temp directory.
     *
     * @param builder - builds new process
     * @param dir     - directory to store output and error
     */
    static void redirectOutput(ProcessBuilder builder, File dir) {
        File tempDir = new File(dir, "temp");
        File outFile = new File(tempDir, "out.txt");
        File errFile = new File(tempDir, "err.txt");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Deleting first means each restart's output starts from an empty file.
        if (outFile.exists()) {
            outFile.delete();
        }
        if (errFile.exists()) {
            errFile.delete();
        }
        builder.redirectOutput(outFile);
        builder.redirectError(errFile);
    }
}

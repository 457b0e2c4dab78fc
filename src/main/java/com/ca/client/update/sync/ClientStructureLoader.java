/*
 * Fetches the server's list of client files and downloads changed files as zip archives, passing
 * each archive entry to a ProgressListener. Every HTTPS connection gets the shared SSL context,
 * wrapped so that the target host is recorded on the SecurityContext before each socket is made.
 * Server requests also carry time and version headers. loadStructure may replace serverUrl with
 * the address a redirect reached, and later loadDiff posts go to that address. loadDiff first
 * fetches whole modules from their own download URLs, then posts the remaining files in batches,
 * and reports completion only after every step succeeds. A ConnectivityException anywhere in a
 * failure's cause chain is rethrown instead of being passed to onError.
 */
package com.ca.client.update.sync;

import com.ca.client.cache.InvalidUrlException;
import com.ca.client.cache.UrlValidator;
import com.ca.client.cache2.DigestFactory;
import com.ca.client.cache2.PendingFile;
import com.ca.client.cache2.ProgressListener;
import com.ca.client.update.StreamedFile;
import com.ca.client.cache2.UpdateInfo;
import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.FileGroup;
import com.ca.client.model.store.Version2;
import com.ca.client.proxy.pac.CalendarProvider;
import com.ca.client.security.ConnectivityException;
import com.ca.client.security.SecurityContext;
import com.ca.client.structure.xml.ClientStructureReader;
import com.ca.client.structure.xml.StructureException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP Client of Xsuite Server Client Status web-interface. Xsuite Clients use HTTP(s) connection to communicate with
 * Server.
 * 
 * Server web interface for Client consist of the following methods:
 * 
 * <b>GET</b> /client/structure.php This call returns XML structure of files of Server data directory that Client should
 * have. <b>POST</b> /client/diff.php This call returns zip archive with the requested files. Parameters used in
 * request:
 * <p>
 * <ul>
 * <li><b>files[]</b> - paths of the files to be sent.
 * <li><b>os</b> - operating system of the Client.
 * </ul>
 * </p>
 * 
 *
 */
public class ClientStructureLoader implements ClientService
{
    private final static transient Logger logger = LoggerFactory.getLogger(ClientStructureLoader.class);
    /**
     * The os_name placeholder is replaced with the getOsName result, so on Windows the request
     * path becomes /client/structure.php?os=win.
     */
    private static final String STRUCTURE_PATH = "/client/structure.php?os=os_name";
    private static final String DIFF_PATH = "/client/diff.php";
    /**
     * Maximum number of file paths in one diff POST; 120 own files go out as three requests of 50,
     * 50 and 20 paths.
     */
    private final int BATCH_SIZE = 50;

    private final CalendarProvider calendarProvider;
    /**
     * Package-private so that ValidatingSocketFactory can reach it through its owner; it serves as
     * both the trust manager and the hostname verifier.
     */
    final SecurityContext trustManager;
    /**
     * Built once in the constructor; each HTTPS connection wraps a socket factory from this same
     * context.
     */
    private final SSLContext sslContext;
    /**
     * Not final because loadStructure overwrites it when the connection ends at a different
     * address.
     */
    private URL serverUrl;
    private final Version2 clientVersion;

    public ClientStructureLoader(URL serverUrl, CalendarProvider calendarProvider, SecurityContext trustManager,
            Version2 clientVersion)
    {
        super();
        this.calendarProvider = calendarProvider;
        this.serverUrl = serverUrl;
        this.clientVersion = clientVersion;
        logger.info("Configuring Java to use system proxies");
        // This is a JVM-wide system property, so it affects every URL connection in the process,
        // not only this loader's.
        System.setProperty("java.net.useSystemProxies", "true");
        this.trustManager = trustManager;
        try
        {
            // The SecurityContext is the only trust manager, so it alone judges server
            // certificates; the null key managers mean the client presents no certificate of its
            // own.
            TrustManager[] trustManagers = new TrustManager[]
                {trustManager};
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
        }
        catch (final Exception e)
        {
            logger.error("Failed SSL verification configuration", e);
            // Any setup failure aborts construction, so a loader never exists without a working
            // sslContext.
            throw new RuntimeException("Failed to configure SSL verification", e);
        }

    }

    private void configureSsl(URLConnection connection)
    {
        // Plain HTTP connections are left as they are; only HTTPS connections get the recording
        // socket factory and the hostname verifier.
        if (connection instanceof HttpsURLConnection)
        {
            HttpsURLConnection ssl = (HttpsURLConnection) connection;
            ssl.setSSLSocketFactory(new ValidatingSocketFactory(this, sslContext.getSocketFactory()));
            ssl.setHostnameVerifier(trustManager);
        }
    }

    private void applyHeaders(URLConnection connection)
    {
        configureSsl(connection);

        // The GMT time from calendarProvider is sent exactly as Calendar.toString renders it.
        Calendar calendar = calendarProvider.getCalendar(TimeZone.getTimeZone("GMT"));
        logger.debug("X-Client-Time: " + calendar.toString());
        connection.setRequestProperty("X-Client-Time", calendar.toString());
        // Each server request identifies the client by its version string through this cookie;
        // module downloads skip this method and send no such cookie.
        connection.setRequestProperty("Cookie", "xclient=Xsuite Client " + clientVersion.toString());
    }

    @Override
    public void loadStructure(final StructureListener listener)
    {
        InputStream input = null;
        // Plain string concatenation: the path, with its os query already filled in, is appended
        // directly to the current serverUrl.
        String loadUrl = serverUrl.toExternalForm() + STRUCTURE_PATH.replace("os_name", getOsName());
        try
        {
            logger.trace("Loading client structure from " + loadUrl);
            URL url = new URL(loadUrl);
            URLConnection connection = url.openConnection();
            applyHeaders(connection);
            // getHeaderFields connects and follows redirects, so getURL gives the final address
            // only after this call.
            // Header names are case-insensitive; the status line, under a null name, is left out.
            Map<String, List<String>> headerFields = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            connection.getHeaderFields().forEach((name, values) -> { if (name != null) headerFields.put(name, values); });
            URL connectedUrl = connection.getURL();
            // A difference means the request was redirected; the new address is then kept for all
            // later requests.
            if (!url.equals(connectedUrl))
            {
                logger.info("Client structure was loaded from cluster node with URL " + connectedUrl);

                try
                {
                    // The validated form of the full final address replaces serverUrl, so later
                    // loadDiff posts and getServerUrl use it.
                    serverUrl = UrlValidator.toSafeUrl(connectedUrl.toExternalForm());
                    logger.info("New target server address " + serverUrl);
                }
                catch (InvalidUrlException e)
                {
                    // Wrapped as a RuntimeException, so this failure escapes to the caller and
                    // does not reach the listener's onError.
                    throw new RuntimeException("Unreachable error occurred during the redirection", e);
                }
            }
            List<String> incompatibleHeader = headerFields.get("X-Client-Incompatible");
            // If the server marks this client as incompatible, the response body is never read and
            // onComplete is not called. The first header value becomes the message, and any
            // installer URLs go into the FileGroup.
            if (incompatibleHeader != null && !incompatibleHeader.isEmpty())
            {
                String message = incompatibleHeader.get(0);
                List<String> installerUrlHeader = headerFields.get("X-Client-Installer-Url");
                if (installerUrlHeader == null)
                {
                    // When no installer URL header is present, an empty list is used, so FileGroup
                    // never receives null.
                    installerUrlHeader = new ArrayList<String>(0);
                }
                listener.onIncompatible(new FileGroup(message, installerUrlHeader));
            }
            else
            {

                input = connection.getInputStream();
                // Only reached for a compatible client; the body is parsed as XML, and a parse
                // failure arrives below as a StructureException.
                ClientStructure clientStructure = new ClientStructureReader().readClientStructure(input);
                logger.trace("Client structure loaded from " + loadUrl);
                listener.onComplete(clientStructure);
            }
        }
        catch (final IOException | StructureException e)
        {
            // ConnectivityException needs no throws clause here, so it propagates unchecked; every
            // other IO or parse failure is logged and reported to the listener.
            ConnectivityException cause = findConnectivityException(e);
            if (cause != null)
            {
                throw cause;
            }
            logger.error("Loading client structure failed from " + loadUrl, e);
            listener.onError(e);
        }
        finally
        {
            // The stream is closed only if it was opened; a failure to close is only logged, so it
            // cannot hide the real result.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    logger.warn("URL connection closing failed", e);
                }
            }
        }

    }

    /**
     * Sends one batch of paths as a form POST and passes the zip archive in the reply to
     * extractFiles; IO failures go to the caller.
     */
    private void requestDiff(final ProgressListener listener, final List<PendingFile> fileEntries)
        throws IOException
    {
        InputStream input = null;
        StringBuilder postBuilder = new StringBuilder();
        for (PendingFile fileEntry : fileEntries)
        {
            if (postBuilder.length() > 0)
            {
                postBuilder.append("&");
            }
            String path = fileEntry.getFile().getPath();
            postBuilder.append("files[]=");
            // Each path is form-encoded; for example "a b.txt" and "lib/x.jar" give
            // files[]=a+b.txt&files[]=lib%2Fx.jar, followed by &os=win.
            postBuilder.append(URLEncoder.encode(path));
        }

        postBuilder.append("&os=").append(getOsName());

        // The body is encoded once, so the same byte count is used for Content-Length and for the
        // bytes actually written.
        byte[] postBytes = postBuilder.toString().getBytes(StandardCharsets.UTF_8);
        try
        {
            String diffUrl = serverUrl.toExternalForm() + DIFF_PATH;
            logger.trace("Requesting client diff for " + fileEntries.size() + " files from " + diffUrl + " POST = "
                    + postBuilder.toString());
            URL url = new URL(diffUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            applyHeaders(connection);
            connection.setDoOutput(true);
            // The POST goes only to serverUrl itself; a redirect is not followed.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(postBytes.length));
            connection.setUseCaches(false);
            connection.getOutputStream().write(postBytes);
            connection.getOutputStream().flush();
            // Asking for the input stream sends the request that was just written; the reply is
            // read as a zip archive.
            input = connection.getInputStream();
            extractFiles(input, listener);
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    logger.warn("URL connection closing failed", e);
                }
            }
        }
    }

    /**
     * Each file entry is handed to the listener as a StreamedFile that reads from the shared zip
     * stream, so the listener must use it inside onProgress. The next getNextEntry call moves past
     * whatever was not read. ZipEntry.getSize returns -1 when the size is unknown.
     */
    private void extractFiles(final InputStream inputStream, final ProgressListener listener)
        throws IOException
    {
        ZipInputStream zipInputStream = null;
        try
        {
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry ze;
            while ((ze = zipInputStream.getNextEntry()) != null)
            {
                String filePath = ze.getName();
                if (ze.isDirectory())
                {
                    logger.trace("Skipped folder " + filePath);
                    continue;
                }
                if ("win".equals(getOsName()))
                {
                    // On Windows, forward slashes become backslashes before the check, so
                    // dir/a.txt is checked as dir\a.txt.
                    filePath = filePath.replace('/', '\\');
                }
                if (!isRelativeEntryPath(filePath))
                {
                    // One bad entry aborts the whole archive with an IOException; entries already
                    // passed to the listener stay passed.
                    throw new IOException("Invalid archive entry path " + filePath);
                }

                logger.trace("Processing file " + filePath);
                listener.onProgress(new StreamedFile(filePath, zipInputStream, ze.getSize()));
            }
        }
        finally
        {
            if (zipInputStream != null)
            {
                try
                {
                    zipInputStream.close();
                }
                catch (IOException e)
                {
                    logger.warn("URL connection closing failed", e);
                }
            }
        }
    }

    /**
     * The path is normalized before the checks. So a/../b becomes b and is accepted, while
     * a/../../b becomes ../b and is rejected. A string this platform cannot parse as a path counts
     * as not relative.
     */
    private static boolean isRelativeEntryPath(final String filePath)
    {
        try
        {
            Path path = Paths.get(filePath).normalize();
            return !path.isAbsolute() && path.getRoot() == null && !path.startsWith("..");
        }
        catch (InvalidPathException e)
        {
            return false;
        }
    }

    /**
     * Splits the entries in two. A file that belongs to a module only adds that module to the set,
     * so a module with many changed files is downloaded once; a file without a module keeps its
     * order in ownFiles.
     */
    private void collectFiles(final UpdateInfo updateInfo, final List<PendingFile> ownFiles,
            final Set<ClientModule> modules)
    {
        for (PendingFile fileEntry : (List<PendingFile>) updateInfo.getEntries())
        {
            ClientFile clientFile = fileEntry.getFile();
            if (clientFile.getModule() != null)
            {
                modules.add(clientFile.getModule());
            }
            else
            {
                ownFiles.add(fileEntry);
            }
        }

    }

    @Override
    public void loadDiff(final UpdateInfo updateInfo, final ProgressListener listener)
    {
        try
        {
            List<PendingFile> ownFiles = new ArrayList<PendingFile>();
            final Set<ClientModule> modules = new HashSet<ClientModule>();
            collectFiles(updateInfo, ownFiles, modules);

            logger.trace("Processing modules " + modules.size());

            // Modules are loaded before the server's own files, and the first module that fails
            // stops all further loading.
            for (ClientModule module : modules)
            {
                loadModule(module, listener);
            }

            logger.trace("Processing own files " + ownFiles.size());
            for (int i = 0; i < ownFiles.size(); i += BATCH_SIZE)
            {
                // subList views of ownFiles; for 120 files, i takes the values 0, 50 and 100, and
                // the last view is cut to size 20 by Math.min.
                List<PendingFile> subList = ownFiles.subList(i, Math.min(i + BATCH_SIZE, ownFiles.size()));
                requestDiff(listener, subList);
            }

            logger.trace("Client DIFF processed successfully");
            // Completion carries no result object; the files were already delivered through
            // onProgress.
            listener.onComplete(null);
        }
        catch (IOException e)
        {
            // The same split as in loadStructure: a ConnectivityException propagates, and any
            // other IO failure goes to onError without calling onComplete.
            ConnectivityException cause = findConnectivityException(e);
            if (cause != null)
            {
                throw cause;
            }
            logger.error("Failed Client DIFF requesting or processing", e);
            listener.onError(e);
        }
    }

    /**
     * Tries the module's download URLs in order and returns after the first one that works. A
     * ConnectivityException stops at once, and other IO failures move on to the next URL. A
     * failure while unpacking escapes the loop as a FileLoadException, is not retried, and is
     * rethrown as an IOException.
     */
    private void loadModule(final ClientModule module, final ProgressListener listener)
        throws IOException
    {
        try
        {
            for (String url : module.getDownloads())
            {
                try
                {
                    loadModuleFromUrl(url, listener);
                    return;
                }
                catch (IOException e)
                {
                    ConnectivityException cause = findConnectivityException(e);
                    if (cause != null)
                    {
                        throw cause;
                    }
                    logger.warn("Failed request module files by URL " + url);
                }
            }
            // Reached only when every URL failed with a plain IOException; the message names the
            // first download URL.
            throw new IOException("Failed loading module files for Module " + module.getDownloads().get(0));
        }
        catch (FileLoadException e)
        {
            throw new IOException("Failed loading module files. " + e.getMessage(), e);
        }
    }

    /**
     * Module downloads get the SSL setup but not applyHeaders, so no time or version headers are
     * sent. The URL text is trimmed before parsing. Opening failures stay IOExceptions, and
     * anything thrown while unpacking becomes a FileLoadException.
     */
    private void loadModuleFromUrl(String urlString, ProgressListener listener)
        throws IOException, FileLoadException
    {
        InputStream inputStream = null;
        try
        {
            URL url = new URL(urlString.trim());
            URLConnection connection = url.openConnection();
            configureSsl(connection);
            inputStream = connection.getInputStream();
            try
            {
                extractFiles(inputStream, listener);
            }
            catch (Exception e)
            {
                throw new FileLoadException(e);
            }
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    logger.warn("URL connection closing failed", e);
                }
            }
        }
    }

    @Override
    public DigestFactory getDigestFactory()
    {
        // A new factory is returned on each call.
        return new Md5DigestFactory();
    }

    /**
     * Checks run in this order: a name containing win gives win. Linux uses os.arch, so amd64
     * gives linux64 and i386 gives linux86. A name containing mac gives mac. Any other system
     * throws IllegalStateException, and so do every request method and extractFiles, which call
     * this.
     */
    private static String getOsName()
    {
        String operatingSystem = System.getProperty("os.name").toLowerCase();
        if (operatingSystem.indexOf("win") >= 0)
        {
            return "win";
        }
        else if (operatingSystem.indexOf("linux") >= 0)
        {
            String arch = System.getProperty("os.arch").toLowerCase();
            if (arch.indexOf("64") >= 0)
            {
                return "linux64";
            }
            else
            {
                return "linux86"; // default value
            }
        }
        else if (operatingSystem.indexOf("mac") >= 0)
        {
            return "mac";
        }
        else
        {
            logger.error("Failed OS detection. 'unknownOS' returned");
            throw new IllegalStateException("OS detection failed");
        }
    }

    @Override
    public URL getServerUrl()
    {
        return serverUrl;
    }

    public SecurityContext getTrustManager()
    {
        return this.trustManager;
    }

    /**
     * Follows getCause links from the given throwable and returns the first ConnectivityException
     * found, or null when the chain ends without one.
     */
    private ConnectivityException findConnectivityException(Throwable cause)
    {
        Throwable throwable = cause;
        while (throwable != null)
        {
            if (throwable instanceof ConnectivityException)
            {
                return (ConnectivityException) throwable;
            }
            throwable = throwable.getCause();
        }
        return null;

    }
}

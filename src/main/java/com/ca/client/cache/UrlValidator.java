package com.ca.client.cache;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * Validates the URL.
 */
public final class UrlValidator {
    private static final String securePrefix = "https://";
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

    /**
     * List of restricted ports.
     */
    private static final List unsafePorts = Arrays.asList(1, 7, 9, 11, 13, 15, 17, 19, 20, 21, 22, 23, 25, 37, 42, 43, 53,
            77, 79, 87, 95, 101, 102, 103, 104, 109, 110, 111, 113, 115, 117, 119, 123, 135, 139, 143, 179, 389, 465,
            512, 513, 514, 515, 526, 530, 531, 532, 540, 556, 563, 587, 601, 636, 993, 995, 2049, 3659, 4045, 6000,
            6665, 6666, 6667, 6668, 6669);

    private UrlValidator() {
    }

    /**
     * Validates the url and returns {@link URL} with "https://" schema and no path.
     * If no schema provided, the schema will add automatically.
     *
     * @param urlText A text of url. Possible schemas "https://" / "http://" or without schema.
     * @return A valid url with "https://" schema and empty path.
     * @throws InvalidUrlException If the url is not absolute (without host, invalid) or schema is not "https".
     */
    public static URL toSecureUrl(String urlText) throws InvalidUrlException {
        if (urlText == null || urlText.trim().isEmpty()) {
            throw new InvalidUrlException(resourceBundle.getString("EMPTY_URL"));
        }
        urlText = urlText.trim();

        // Matches text that has "://" before any '#', meaning the text already names a scheme.
        Pattern urlPattern = Pattern.compile("^[^#]*?://.*");

        // add "https://" schema if does not exist
        if (!urlPattern.matcher(urlText).matches()) {
            urlText = securePrefix + urlText;
        } else if (!urlText.startsWith(securePrefix)) {
            throw new InvalidUrlException(resourceBundle.getString("WRONG_SCHEMA") + ": " + urlText);
        }

        URL secureUrl = null;
        try {
            URI uri = new URI(urlText);

            // handle bad URLs without host (invalid, unimplemented or non-absolute)
            if (uri.getHost() == null) {
                throw new InvalidUrlException(resourceBundle.getString("INVALID_URL") + ": " + urlText);
            }

            URL url = uri.toURL();

            // parse the URL and leave only 'protocol', 'host' and 'port' in it
            String protocol = url.getProtocol();
            String host = url.getHost();
            int port = url.getPort();

            // A port of -1 means none was given. URI parsing accepts numbers such as 0 or 70000,
            // so the range is checked here.
            if (port != -1 && (port < 1 || port > 65535)) {
                throw new InvalidUrlException(resourceBundle.getString("WRONG_PORT") + ": " + port);
            }

            secureUrl = new URL(protocol, host, port, "");


        } catch (MalformedURLException | URISyntaxException exc) {
            throw new InvalidUrlException(resourceBundle.getString("INVALID_URL") + ": " + urlText);
        }

        return secureUrl;
    }

    /**
     * Validates the url and returns {@link URL} with "https://" schema and no path.
     * If no schema provided, the schema will add automatically.
     * Also ensures that the port is in the range of usable ports.
     * </p>
     * This method is the only one which should be used to validate and store a site URL.
     *
     * @param urlText A text of url. Possible schemas "https://" / "http://" or without schema.
     * @return A valid url with "https://" schema and empty path.
     * @throws InvalidUrlException           If the url is invalid.
     */
    public static URL toSafeUrl(String urlText) throws InvalidUrlException {
        URL secureUrl = toSecureUrl(urlText);

        // check url port for misuse
        int port = secureUrl.getPort();
        // With no explicit port getPort returns -1, which is not listed, so the default https port
        // passes. The int is boxed and compared with the listed Integers.
        if (unsafePorts.contains(port)) {
            throw new InvalidUrlException(
                    String.format(resourceBundle.getString("UNSAFE_PORT"), port)
            );
        }

        return secureUrl;
    }


    /**
     * Retrieves the host with port details.
     *
     * @param urlData The  url to use as source.
     * @return The host details.
     */
    public static String hostWithPort(URL urlData) {
        String hostString = "";
        hostString += urlData.getHost();

        // The result is "host" or "host:port" and never includes the scheme.
        if (urlData.getPort() != -1) {
            hostString += ":" + urlData.getPort();
        }

        return hostString;
    }
}

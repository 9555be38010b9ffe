package com.esri.arcgis.discovery.util;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

/**
 * Authenticates the JMX connections of the local machine. Both sides read the credentials from
 * one file in the etc folder; the server side creates it with a random secret.
 */
public class AGSAuthenticator implements JMXAuthenticator {
    private static final String USER = "discovery";
    private static final String SECRET_FILE = "jmx.secret";

    private final String[] credentials;

    public AGSAuthenticator(boolean server) throws Exception {
        String path = PathFinder.getEtcDir(server) + File.separator + SECRET_FILE;
        // Only the server side creates the secret, and only when the file is missing, so later
        // starts keep the value clients already read.
        if (server && !new File(path).exists()) {
            // 256 random bits as hex, at most 64 characters; overwrite false refuses to replace an
            // existing file.
            FileUtil.writeStringToFile(path, new BigInteger(256, new SecureRandom()).toString(16), false);
        }
        credentials = new String[] { USER, FileUtil.readFileAsString(path) };
    }

    /**
     * @return the user name and secret to connect with
     */
    public String[] getCredentials() {
        // Returns a copy so callers cannot change the stored credentials.
        return credentials.clone();
    }

    @Override
    public Subject authenticate(Object given) {
        // A non-array argument, a wrong user or a wrong secret is rejected alike.
        if (!(given instanceof String[]) || !Arrays.equals((String[]) given, credentials)) {
            throw new SecurityException("Invalid credentials");
        }
        return new Subject(true, Collections.singleton(new JMXPrincipal(USER)), Collections.emptySet(),
                Collections.emptySet());
    }
}

package com.valdenia.family.util.request;

public class ConstantsServerName {
    /**
     * The server's host[:port]; the system property "family.server" points it at another machine.
     */
    public final String SERVERNAME = System.getProperty("family.server", "203.0.113.10");
}

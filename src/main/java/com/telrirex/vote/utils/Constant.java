/*
 * Holds the server locations and the two header values sent with API requests such as the login in
 * StartActivity; every path is built once, from the vote.server property, when the class is first
 * loaded.
 */
package com.telrirex.vote.utils;

/**
 * Server addresses and the fixed header values every API call sends.
 */
public class Constant {
    // Server address: system property "vote.server", default "http://localhost:8080/".
    private static final String server = System.getProperty("vote.server", "http://localhost:8080/");

    /**
     * These values are computed when the class loads, so vote.server must be set before Constant
     * is first used; changing it later has no effect.
     */
    public static String main = server + "api/";
    public static String ClientService = "frontend-client";
    public static String AuthKey = "simplerestapi";
    public static String imagepath = server + "uploads/polls/";
    public static String user_imagepath = server + "uploads/users/";
    public static String share = server + "share/";
}

/*
 * Holds the base addresses of the app's server and its Firebase database; SERVER_URL is not final.
 */
package com.selvirex.selvirex.commons;

public class ReqConst {

    public static String SERVER_URL = "https://www.server.example/";
    public static final String FIREBASE_URL = "https://your-project-id.firebaseio.com/";

}

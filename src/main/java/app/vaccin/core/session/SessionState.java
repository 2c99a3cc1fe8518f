/*
 * Static fields shared by every screen; authenticate reads login and password from here.
 */
package app.vaccin.core.session;

/**
 * The agent's credentials as typed at login, and the uid the server gave for them (0 when refused).
 */
public class SessionState {
    public static String login;
    public static String password;
    public static int uid;
}

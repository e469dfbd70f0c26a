/*
 * Keeps the last token in one static field; it starts null and lasts only as long as the process.
 */
package unnamed;

/** The session token ("rendom") the server handed out last; sent along with every call. */
public class TokenStore {
    private static String token;

    public static void setToken(String value) {
        token = value;
    }

    public static String getToken() {
        return token;
    }
}

/*
 * Declares token retrieval, access to credentials, and a token refresh that may throw
 * TokenException.
 */
package unnamed;

public interface TokenProvider extends BaseProvider {
    String getToken();
    Credentials getCredentials();
    void refreshToken() throws TokenException;
}

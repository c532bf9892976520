package unnamed;

/**
 * Common type of the providers the app hands its helpers (TokenProvider is one).
 */
public interface BaseProvider {
}

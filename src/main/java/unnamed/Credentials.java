package unnamed;

/**
 * What a TokenProvider signs in with. Nothing in the app supplies or reads one yet.
 */
public class Credentials {
}

package stubserver;

/**
 * One part of the stand-in backend: its routes and the state behind them (read from its own file in
 * stubs/server/data). StubServer installs each module with one line.
 */
public interface Module {
    void register(StubServer server);
}

package stubserver;

/**
 * Computes the answer to one request. Throwing a Reply.Failure answers with its reply.
 */
public interface Handler {
    Reply handle(Call call) throws Exception;
}

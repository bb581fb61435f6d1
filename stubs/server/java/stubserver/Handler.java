package stubserver;

/** One endpoint: reads the request from the exchange and writes the reply to it. */
public interface Handler {
    void handle(Exchange ex) throws Exception;
}

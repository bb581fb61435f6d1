package stubserver;

/**
 * The transport part's endpoints (Transport, TransportSearch, Weather, Wifi), with its data under data/transport/.
 */
public class TransportHandler {

    static void register(Router router) {
    }
}

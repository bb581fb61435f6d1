package stubserver;

/**
 * The baggage part's endpoints (BaggageArrivalNotice, Scanner), with its data under data/baggage/.
 */
public class BaggageHandler {

    static void register(Router router) {
    }
}

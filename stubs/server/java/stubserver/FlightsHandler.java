package stubserver;

/**
 * The flights part's endpoints (FlightSearch), with its data under data/flights/.
 */
public class FlightsHandler {

    static void register(Router router) {
    }
}

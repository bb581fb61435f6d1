package stubserver;

/**
 * The parking part's endpoints (SmartParking, CarPark), with its data under data/parking/.
 */
public class ParkingHandler {

    static void register(Router router) {
    }
}

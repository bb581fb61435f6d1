package stubserver;

/**
 * The shopdine part's endpoints (ShopDine, ArtCulture, Facilities, DepArrProcedure, UsefulInfo), with its data under data/shopdine/.
 */
public class ShopDineHandler {

    static void register(Router router) {
    }
}

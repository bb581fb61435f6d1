package stubserver;

/**
 * The map part's endpoints (the map and AR SDK: map CMS, location cloud, AR signage), with its data under data/map/.
 */
public class MapHandler {

    static void register(Router router) {
    }
}

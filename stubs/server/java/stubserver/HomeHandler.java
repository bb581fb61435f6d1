package stubserver;

/**
 * The home part's endpoints (Home, Bookmark, widget, Push, Fcm, Wear), with its data under data/home/.
 */
public class HomeHandler {

    static void register(Router router) {
    }
}

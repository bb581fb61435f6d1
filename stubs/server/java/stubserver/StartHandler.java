package stubserver;

/**
 * The start part's endpoints (Base (splash, main screen), Setting, More, Testing), with its data under data/start/.
 */
public class StartHandler {

    static void register(Router router) {
    }
}

package stubserver;

/**
 * The member part's endpoints (Member, Coupond, ChatBot, the loyalty SDK), with its data under data/member/.
 */
public class MemberHandler {

    static void register(Router router) {
    }
}

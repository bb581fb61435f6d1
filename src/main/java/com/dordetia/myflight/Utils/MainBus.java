package com.dordetia.myflight.Utils;

/**
 * The app's one event bus. Posts are Bundles whose "key" string names the event; subscribers
 * filter on it. It is the RxEventBus shape, shared by every screen through getInstance().
 */
public class MainBus extends RxEventBus {

    private static final MainBus INSTANCE = new MainBus();

    private MainBus() {
    }

    public static MainBus getInstance() {
        return INSTANCE;
    }
}

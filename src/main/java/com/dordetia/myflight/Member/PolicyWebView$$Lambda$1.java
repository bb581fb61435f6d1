package com.dordetia.myflight.Member;

import io.reactivex.functions.Consumer;

/**
 * RxJava Consumer that hands each emitted item, with the captured view, to PolicyWebView's
 * handler.
 */
final class PolicyWebView$$Lambda$1 implements Consumer {

    private final PolicyWebView view;

    private PolicyWebView$$Lambda$1(PolicyWebView view) {
        this.view = view;
    }

    public static Consumer lambdaFactory$(PolicyWebView view) {
        return new PolicyWebView$$Lambda$1(view);
    }

    @Override
    public void accept(Object o) throws Exception {
        PolicyWebView._lambda$onCreate$0(view, o);
    }
}

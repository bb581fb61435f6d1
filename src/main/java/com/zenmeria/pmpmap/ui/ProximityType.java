package com.zenmeria.pmpmap.ui;

/**
 * Kinds of item in the proximity banner: a shop promotion, a message promotion, a notification
 * from the host app, or a gate tip.
 */
public enum ProximityType {
    Shop,
    Message,
    External,
    Gate
}

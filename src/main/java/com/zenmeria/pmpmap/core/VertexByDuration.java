package com.zenmeria.pmpmap.core;

import com.fensara.mapsdk.cms.model.Nodes;

/**
 * A node reachable within a walking time, with that time in seconds. The native engine builds
 * these.
 */
public class VertexByDuration {
    private final Nodes node;
    private final float duration;

    public VertexByDuration(Nodes node, float duration) {
        this.node = node;
        this.duration = duration;
    }

    public Nodes getNode() {
        return node;
    }

    public float getDuration() {
        return duration;
    }
}

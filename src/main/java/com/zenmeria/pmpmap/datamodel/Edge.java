package com.zenmeria.pmpmap.datamodel;

import com.zenmeria.pmpmap.core.CoreEngine;

/**
 * A path between two routing nodes.
 */
public class Edge {
    /**
     * Path type codes as CoreEngine.checkResultPathType takes them.
     */
    public static class PathType {
        public static final int Immigration_Check = CoreEngine.PathTypeImmigrationCheck;
        public static final int Security_Check = CoreEngine.PathTypeSecurityCheck;
    }
}

package com.zenmeria.pmpmap.datamodel;

/**
 * The result of the native path search as CoreEngine.getPathResult returns it. Nothing reads its
 * fields.
 */
public class PathResult {
}

package com.zenmeria.pmpmap.datamodel;

/**
 * The map's state handed to the host app with a clicked proximity message. Nothing reads its
 * fields.
 */
public class MapState {
}

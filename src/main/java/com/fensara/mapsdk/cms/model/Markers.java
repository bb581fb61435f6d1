package com.fensara.mapsdk.cms.model;

/**
 * An entry of the CMS "markers" list. Nothing reads its fields.
 */
public class Markers {
}

package com.fensara.mapsdk.cms.model;

/**
 * An entry of the CMS "aa_zones" list. Nothing reads its fields.
 */
public class AaZones {
}

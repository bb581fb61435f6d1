package com.fensara.mapsdk.cms.model;

/**
 * An entry of the CMS "zones" list. Nothing reads its fields.
 */
public class Zones {
}

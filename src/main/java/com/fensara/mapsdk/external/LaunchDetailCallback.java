package com.fensara.mapsdk.external;

/**
 * Set by the host app to open a detail page; the SDK only stores and returns it.
 */
public interface LaunchDetailCallback {
}

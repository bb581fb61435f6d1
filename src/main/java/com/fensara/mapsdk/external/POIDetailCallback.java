package com.fensara.mapsdk.external;

/**
 * The interface for POI detail callback
 *
 */
public interface POIDetailCallback {

    /**
     * Called when the POI share button is clicked
     *
     */
    void onShareButtonClicked(String locationId, String title, String shareLinkURL, String imageUrl);

    /**
     * Called when the POI brand share button is clicked
     *
     * @param brandId brand id
     * @param brandName brand name
     */
    void onBrandShareButtonClicked(String brandId, String brandName);

    /**
     * Get the POI is bookmarked or not
     * @param poiId  POI id
     * @return is bookmarked or not. true => bookmarked, false => not bookmarked
     */
    boolean retrievePOIBookmarkStatus(String poiId);

    /**
     * Callback when the POI bookmark is clicked
     * @param poiId  POI id
     */
    void onBookmarkClicked(String poiId);

    /**
     * Callback when the Food Ordering Services button is clicked.
     * @param url  URL
     */
    void onFoodOrderingServicesBtnClicked(String url);


}

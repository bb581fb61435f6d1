/*
 * Declares a distinct subtype of SubscribeFavoriteObject that adds and overrides nothing.
 */
package com.dordetia.myflight.Utils;

public class SubscribeArtFavoriteObject extends SubscribeFavoriteObject {

}

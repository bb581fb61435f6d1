/*
 * Declares an empty class with no fields or methods.
 */
package com.dordetia.myflight.Transport;

public class HongkongShenzhenCustomView {

}

package com.dordetia.myflight.Utils.object;

/**
 * The profile screen's own record of the member; the screen shows ProfileObject's details.
 */
public class MyProfileDetailEntity {
}

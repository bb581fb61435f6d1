package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's phone check: code 0 when the number is free to use.
 */
public class CheckPhoneObject extends HttpResult<Object> {
}

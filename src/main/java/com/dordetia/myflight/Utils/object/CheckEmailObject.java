package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's e-mail check: code 0 when the address is free to use.
 */
public class CheckEmailObject extends HttpResult<Object> {
}

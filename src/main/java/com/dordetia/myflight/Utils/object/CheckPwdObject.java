package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's password check: code 0 when the password is the member's.
 */
public class CheckPwdObject extends HttpResult<Object> {
}

package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's password reset: code 0 when the reset e-mail is sent.
 */
public class ForgetPwdObject extends HttpResult<Object> {
}

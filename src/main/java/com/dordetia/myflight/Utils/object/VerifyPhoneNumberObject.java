package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's phone verification and registration: code 0 when the code is sent, or the member created.
 */
public class VerifyPhoneNumberObject extends HttpResult<Object> {
}

package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's SMS request: code 0 when the verification code is sent.
 */
public class SendSMSObject extends HttpResult<Object> {
}

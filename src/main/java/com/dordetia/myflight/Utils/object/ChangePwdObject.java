package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's password change: code 0 when the new password is set.
 */
public class ChangePwdObject extends HttpResult<Object> {
}

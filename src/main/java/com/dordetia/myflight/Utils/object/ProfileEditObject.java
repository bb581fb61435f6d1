package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's profile edit: code 0 when the changes are saved.
 */
public class ProfileEditObject extends HttpResult<Object> {
}

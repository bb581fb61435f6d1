package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's token check: code 0 while the token is valid,
 * CoreData.TOKEN_EXPIRE_CODE once it has expired.
 */
public class CheckTokenObject extends HttpResult<Object> {
}

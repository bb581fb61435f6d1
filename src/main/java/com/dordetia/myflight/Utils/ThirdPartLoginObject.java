package com.dordetia.myflight.Utils;

import com.dordetia.myflight.Utils.object.HttpResult;

/**
 * Reply of the member server's Facebook registration: code 0 when the member was created.
 */
public class ThirdPartLoginObject extends HttpResult<Object> {
}

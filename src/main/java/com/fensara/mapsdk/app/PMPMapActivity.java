/*
 * Android activity that inherits all of its behavior from the Cocos2d-x activity base and adds
 * nothing.
 */
package com.fensara.mapsdk.app;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PMPMapActivity extends Cocos2dxActivity {
}

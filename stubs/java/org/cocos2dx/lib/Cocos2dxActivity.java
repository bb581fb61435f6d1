// Stand-in for the cocos2d-x engine's Cocos2dxActivity (game engine, not rebuilt): a plain activity that
// registers itself with Cocos2dxHelper and shows an empty frame where the engine's view would render.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        setContentView(new FrameLayout(this));
    }
}

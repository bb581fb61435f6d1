// Stand-in for chatkit's ImageLoader (the app's fork, not served): the app loads every picture of the list.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, int Bg, int Stroke, int Type);
}

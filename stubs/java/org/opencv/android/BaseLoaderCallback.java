// Stand-in for OpenCV's BaseLoaderCallback (the OpenCV Manager's loader callback): the code only holds a
// field of this type, so the class has no members.
package org.opencv.android;

public abstract class BaseLoaderCallback {
}

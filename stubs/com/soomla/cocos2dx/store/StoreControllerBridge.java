/*
 * Stand-in for Soomla's cocos2d-x store bridge: it keeps the GL view it is given and logs it under
 * the tag "Soomla".
 */
package com.soomla.cocos2dx.store;

import android.opengl.GLSurfaceView;
import android.util.Log;

public class StoreControllerBridge {

    private static GLSurfaceView glView;

    public static void setGLView(GLSurfaceView view) {
        glView = view;
        Log.i("Soomla", "setGLView " + view.getClass().getSimpleName());
    }
}

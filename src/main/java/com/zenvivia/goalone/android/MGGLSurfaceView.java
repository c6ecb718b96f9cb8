/*
 * GL surface for the Cocos2d-x game. Back and Menu key presses go to ManagerGame.onBackPressed
 * before default key handling, and secondary-finger press events are dropped before the engine
 * sees them.
 */
package com.zenvivia.goalone.android;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class MGGLSurfaceView extends Cocos2dxGLSurfaceView
{
    private ManagerGame mg;

    public MGGLSurfaceView(Context context, ManagerGame mg) {
        super(context);
        this.mg=mg;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.v("MGGLSurfaceView","MGGLSurfaceView onKeyDown:"+keyCode);

        // Both keys trigger the same back action.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            mg.onBackPressed();
        }
        // Default handling still runs after the game's callback.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // secondary pointer-down events are swallowed
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
        }
        return super.onTouchEvent(event);
    }
}

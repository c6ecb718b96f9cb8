package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game template's activity; ManagerGame builds on it.
 */
public class AppActivity extends Cocos2dxActivity {
}

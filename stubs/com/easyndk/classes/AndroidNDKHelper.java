/*
 * Stand-in for EasyNDK's AndroidNDKHelper, the bridge between the game's native code and Java.
 * An engine message (a method name and its JSON parameters) goes to the receiver's public method
 * of that name taking a JSONObject; what Java sends back to the engine is logged under the tag
 * "AndroidNDKHelper" as "name json".
 */
package com.easyndk.classes;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AndroidNDKHelper {

    public static final String TAG = "AndroidNDKHelper";

    private static Object receiver;

    public static void SetNDKReceiver(Object target) {
        receiver = target;
    }

    /** The engine side: calls the receiver's method named methodName with prms. */
    public static void ReceiveEngineMessage(String methodName, JSONObject prms) {
        if (receiver == null) {
            Log.e(TAG, "no receiver for " + methodName);
            return;
        }
        try {
            Method method = receiver.getClass().getMethod(methodName, JSONObject.class);
            method.invoke(receiver, prms);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            Log.e(TAG, "no bridge method " + methodName, e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, methodName + " threw", e.getCause());
        }
    }

    public static void SendMessageWithParameters(String methodName, JSONObject prms) {
        Log.i(TAG, methodName + " " + prms);
    }
}

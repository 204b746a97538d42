/*
 * Stand-in for Unity's player class (the real one comes with the Unity export): it holds the
 * current activity and, in place of the C# side, prints each message and keeps it for tests.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as "object method message". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}

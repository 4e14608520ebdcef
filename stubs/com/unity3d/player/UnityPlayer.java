// Stand-in for Unity's player (com.unity3d.player), which can't be had here: Unity hosts this
// plug-in. Messages for Unity's scripts are printed and kept in order for tests to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "object method message", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + " " + method + " " + message;
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}

package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player class (the real one ships with the Unity engine, not with this SDK).
 * UnitySendMessage prints every message and keeps it in {@link #SENT} so tests can read what was sent.
 */
public class UnityPlayer {

    /** Every message sent so far, in order: {object, method, text}. */
    public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String text) {
        SENT.add(new String[]{obj, method, text});
        System.out.println("UnitySendMessage obj=" + obj + " method=" + method + " text=" + text);
    }
}

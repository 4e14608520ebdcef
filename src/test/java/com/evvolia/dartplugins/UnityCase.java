package com.evvolia.dartplugins;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launches CustomActivity as Unity does, and reads what the plug-in sends to Unity and prints. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityCase {
    protected ActivityController<CustomActivity> controller;
    protected CustomActivity activity;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @Before
    public void listen() {
        UnityPlayer.messages.clear();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                stdout.write(b);
            }
        }, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    protected CustomActivity launch() {
        return launch(new Intent());
    }

    protected CustomActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(CustomActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, giving background threads up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The last screen opened for a result (Robolectric gives the latest first). */
    IntentForResult lastScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Answers the last screen opened for a result, through CustomActivity, and gives its action. */
    String answer(int resultCode, Intent data) {
        IntentForResult screen = lastScreen();
        activity.onActivityResult(screen.requestCode, resultCode, data);
        idle();
        return screen.intent.getAction();
    }

    /** The messages sent to Unity since the test began, as "object method message". */
    static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<String>(UnityPlayer.messages);
        }
    }

    /** The payloads of the messages sent to that object's method. */
    protected static List<String> sent(String objectAndMethod) {
        List<String> sent = new ArrayList<String>();
        for (String m : messages())
            if (m.startsWith(objectAndMethod + " "))
                sent.add(m.substring(objectAndMethod.length() + 1));
        return sent;
    }

    /** The codes sent to SocialManagerAndroid's ReceiveMessage, in order. */
    static List<String> codes() {
        return sent("SocialManagerAndroid ReceiveMessage");
    }
}

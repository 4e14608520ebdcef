package com.evvolia.dartplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.Arrays;

public class CustomActivityTest extends UnityCase {

    @Test
    public void startMakesEveryHelperAndSignsInSilently() {
        launch();
        assertSame(activity, CustomActivity.Instance);
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity._gpgs);
        assertNotNull(activity._gpgsMulti);
        assertNotNull(activity._inapp);
        // No account has signed in yet, so the silent sign-in fails.
        assertEquals(Arrays.asList("101", "103"), codes());

        // Outside a multiplayer game, a pause gives nothing up.
        controller.pause();
        assertEquals(Arrays.asList("101", "103"), codes());
    }
}

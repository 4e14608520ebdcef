/*
 * Tests the static PlusOne helper, which keeps one PlusOneButton in the activity's content view.
 * The tests cover adding it, showing and hiding it, placing it before it is measured, and clicking
 * it. Because plusoneBtn is static, the @Before method clears it and builds a fresh activity that
 * is never made visible. Each test therefore starts with a new, unmeasured button.
 */
package com.evvolia.dartplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.plus.PlusOneButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

public class PlusOneTest extends UnityCase {

    /** The window isn't laid out yet, so the button is not measured. */
    @Before
    public void launchWithoutButton() {
        // Without this reset the static field would still point at an earlier test's button.
        PlusOne.plusoneBtn = null;
        activity = Robolectric.buildActivity(CustomActivity.class).create().start().resume().get();
        PlusOne.init_plusBtn();
    }

    @Test
    public void initAddsOneHiddenButton() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A second init leaves the child count at 1, so repeated calls don't add another button.
        PlusOne.init_plusBtn();
        assertEquals(1, content.getChildCount());
        assertEquals(PlusOne.plusoneBtn, content.getChildAt(0));
        assertEquals(View.INVISIBLE, PlusOne.plusoneBtn.getVisibility());
        assertFalse(PlusOne.plusoneBtn.isClickable());
    }

    @Test
    public void visibleShowsTheButtonOrLeavesItGone() {
        PlusOne.plusBtn_visible(true, true);
        idle();
        assertEquals(View.VISIBLE, PlusOne.plusoneBtn.getVisibility());
        // The button's first child, not the button itself, becomes clickable when shown.
        assertTrue(PlusOne.plusoneBtn.getChildAt(0).isClickable());
        PlusOne.plusBtn_visible(false, true);
        idle();
        assertEquals(View.GONE, PlusOne.plusoneBtn.getVisibility());
    }

    @Test
    public void positionBeforeMeasureUsesTheIconHeight() {
        // Unmeasured, the button's height is taken from the 24 px icon: bottomMargin 200 minus
        // half of 24 gives 188.
        PlusOne.plusBtn_pos(10, 20, 30, 200, 1, 1);
        idle();
        // The standard placeholder icon is 24 px high.
        assertEquals(200 - 12, ((FrameLayout.LayoutParams) PlusOne.plusoneBtn.getLayoutParams()).bottomMargin);
    }

    @Test
    public void clickStartsThePlusOneIntentAndShowsTheBubble() {
        PlusOne.refresh_plusBtn();
        idle();
        // Clicking the inner child opens ACTION_VIEW on GPLUS_ONE_URL followed by the package
        // name.
        PlusOne.plusoneBtn.getChildAt(0).performClick();
        IntentForResult started = lastScreen();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(PlusOne.GPLUS_ONE_URL + "com.evvolia.dartplugins", started.intent.getDataString());

        PlusOne.click_plusBtn();
        idle();
        assertEquals(PlusOneButton.ANNOTATION_BUBBLE, PlusOne.plusoneBtn.getAnnotation());
        // The bubble stays until 3000 ms of main-looper time have passed, then the annotation
        // returns to none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(PlusOneButton.ANNOTATION_NONE, PlusOne.plusoneBtn.getAnnotation());
    }
}

/*
 * Drives SceneControllerActivity under Robolectric through its controller, view clicks and a
 * paused main looper whose clock idle advances by hand. Private state of the radar view, its
 * scanner, its markers and the ad manager is read by reflection through get. Before each test,
 * launch builds a resumed activity and looks up the radar view that the later checks read.
 */
package com.ixritec.loveradarsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SceneControllerActivityTest {

    private ActivityController<SceneControllerActivity> controller;
    private SceneControllerActivity activity;
    private RadarView radar;

    @Before
    public void launch() {
        // setup runs the activity through create, start and resume, and idle(0) then runs the work
        // those steps posted.
        controller = Robolectric.buildActivity(SceneControllerActivity.class).setup();
        activity = controller.get();
        idle(0);
        radar = activity.findViewById(R.id.radar_view);
    }

    @Test
    public void startShowsChooserWithBannerFromBelowAndInterstitialLoaded() throws Exception {
        assertEquals(SceneControllerActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        assertEquals(0, switcher().getDisplayedChild());
        assertButtonsEnabled(true);
        View banner = activity.findViewById(R.id.ad_view);
        // The slide starts one banner height below its place, which shows that the default banner
        // position is the bottom.
        assertEquals(banner.getHeight(), slideStartY(banner), 0.5f);
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void femaleShowsRadarWhoseSweepLightsMarkersThatFadeAndArePlacedAnew() throws Exception {
        click(R.id.choose_female);
        assertEquals(1, switcher().getDisplayedChild());
        assertButtonsEnabled(false);
        assertRadarImages(R.drawable.radar_female, R.drawable.back_female);

        // Each idle advances the animator clock, so the sweep's rotation reflects 2900 ms of
        // running.
        idle(2900);
        int rotation = (Integer) get(get(radar, "mScanner"), "rotation");
        assertTrue(rotation > 300);
        int iconHeight = ((Bitmap[]) get(radar, "mObjImages"))[0].getHeight();
        int radius = (Integer) get(radar, "radarRadius");
        Object[] markers = (Object[]) get(radar, "mObjects");
        // Each female marker uses image index 1 and must lie between one icon height and the
        // radius plus one icon height from the centre, with 1 pixel of slack for rounding.
        for (Object m : markers) {
            assertEquals(1, get(m, "imgI"));
            int dist = radar.getDistBetweenPoints(radar.getWidth() / 2f, radar.getHeight() / 2f,
                    (Integer) get(m, "left"), (Integer) get(m, "top"));
            assertTrue(dist >= iconHeight - 1 && dist <= radius + iconHeight + 1);
            // The sweep has already passed markers whose angle is at or below the rotation, so
            // they are lit at 255; the rest are still unlit at 0.
            float expectedAlpha = (Float) get(m, "angle") <= rotation ? 255f : 0f;
            assertEquals(expectedAlpha, (Float) get(m, "alpha"), 0f);
        }

        // A View.draw here would leave the main looper spinning in Robolectric; onDraw does not.
        Canvas canvas = new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(),
                Bitmap.Config.ARGB_8888));
        radar.onDraw(canvas);
        Object lit = null;
        // Keeps the last lit marker that is found.
        for (Object m : markers)
            if ((Float) get(m, "alpha") > 0f)
                lit = m;
        // One onDraw lowers a lit marker's alpha by exactly one ALPHA_DEC step.
        assertEquals(255f - RadarView.ALPHA_DEC, (Float) get(lit, "alpha"), 0.001f);
        // With a step of 20, for example, 255 / 20 = 12 more draws plus the first make 13 × 20 =
        // 260 ≥ 255; the test expects the fade to stop at exactly 0.
        for (int i = 0; i < 255 / RadarView.ALPHA_DEC; i++)
            radar.onDraw(canvas);
        assertEquals(0f, (Float) get(lit, "alpha"), 0f);
        float oldAngle = (Float) get(lit, "angle");
        int oldLeft = (Integer) get(lit, "left");
        idle(200);
        // After 200 ms a faded marker must have a new angle or a new left position.
        assertTrue(oldAngle != (Float) get(lit, "angle") || oldLeft != (Integer) get(lit, "left"));

        // 17 ms frames, as on a 60 Hz screen, make a turn begin at rotation 1: it still turns over.
        ValueAnimator.setFrameDelay(17);
        try {
            click(R.id.but_back);
            idle(100);
            click(R.id.choose_female);
            // Reaching 2995 ms, fading every marker and then idling 100 ms carries the sweep over
            // into its next turn, after which no marker may stay detected at alpha 0.
            idle(2995);
            for (int i = 0; i <= 255 / RadarView.ALPHA_DEC; i++)
                radar.onDraw(canvas);
            idle(100);
            for (Object m : markers)
                assertFalse((Boolean) get(m, "isDetected") && (Float) get(m, "alpha") == 0f);
        } finally {
            ValueAnimator.setFrameDelay(10);
        }
    }

    @Test
    public void backFromRadarEitherWayShowsChooserStopsSweepAndShowsInterstitial() throws Exception {
        click(R.id.choose_female);
        idle(1000);
        // performClick is used without idling, so the checks below must already hold before any
        // posted work runs.
        activity.findViewById(R.id.but_back).performClick();
        assertEquals(0, switcher().getDisplayedChild());
        assertButtonsEnabled(true);
        assertFalse(rotator().isRunning());
        for (Object m : (Object[]) get(radar, "mObjects")) {
            assertEquals(0f, (Float) get(m, "alpha"), 0f);
            assertFalse((Boolean) get(m, "isDetected"));
        }
        assertFalse(activity.isFinishing());
        // Showing the interstitial clears its loaded flag, and the close callback is posted to the
        // main looper; after idle(0) the test expects a loaded interstitial again.
        assertFalse(interstitial().isLoaded());
        idle(0);
        assertTrue(interstitial().isLoaded());

        click(R.id.choose_male);
        assertRadarImages(R.drawable.radar_male, R.drawable.back_male);
        idle(100);
        // Male markers use image index 0.
        assertEquals(0, get(((Object[]) get(radar, "mObjects"))[0], "imgI"));
        // The system Back path reaches the same handling as the back button.
        activity.onBackPressed();
        assertEquals(0, switcher().getDisplayedChild());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnChooserFinishesEitherWay() {
        // On the chooser the scene declines Back, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // launch replaces the activity, controller and radar fields with fresh ones, so the button
        // check runs on an activity that has not finished.
        launch();
        click(R.id.but_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsSweepOnlyWhileRadarShowsAndResumeRestartsIt() throws Exception {
        click(R.id.choose_female);
        idle(500);
        // Pausing while the radar shows must stop the sweep, and resuming must start it again.
        controller.pause();
        assertFalse(rotator().isRunning());
        controller.resume();
        assertTrue(rotator().isRunning());

        activity.onBackPressed();
        // Once back on the chooser, a pause and resume must not restart the sweep.
        controller.pause().resume();
        assertFalse(rotator().isRunning());
    }

    @Test
    public void destroyRecyclesRadarBitmaps() throws Exception {
        click(R.id.choose_female);
        idle(100);
        // The activity goes through pause and stop before destroy, in lifecycle order.
        controller.pause().stop().destroy();
        assertTrue(((Bitmap) get(radar, "mScannerImage")).isRecycled());
        assertTrue(((Bitmap) get(radar, "mMaleImage")).isRecycled());
        assertTrue(((Bitmap) get(radar, "mFemaleImage")).isRecycled());
    }

    @Test
    public void adManagerLoadsOnlyWhenEnabledAndSlidesTopBannerFromAbove() throws Exception {
        // A plain Activity holding the same layout tests AdManager apart from
        // SceneControllerActivity.
        Activity host = Robolectric.setupActivity(Activity.class);
        host.setContentView(R.layout.layout_scene_controller);
        View banner = host.findViewById(R.id.ad_view);
        AdManager ads = new AdManager(false).loadAd(host, R.id.ad_view);
        // Enabling after a disabled load starts no animation and creates no interstitial, and
        // showInterstitial with no interstitial must return without throwing.
        ads.setEnabled(true);
        assertNull(banner.getAnimation());
        assertNull(get(ads, "mInterstitial"));
        ads.showInterstitial();

        // The top position makes the slide start one banner height above, at -height.
        ads.loadAd(host, R.id.ad_view, AdManager.BANNER_POSITION_TOP);
        idle(0);
        assertEquals(-banner.getHeight(), slideStartY(banner), 0.5f);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling at once lets the work posted by the click run before the next check.
        idle(0);
    }

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ViewSwitcher switcher() {
        return activity.findViewById(R.id.switcher);
    }

    private void assertButtonsEnabled(boolean enabled) {
        assertEquals(enabled, activity.findViewById(R.id.choose_female).isEnabled());
        assertEquals(enabled, activity.findViewById(R.id.choose_male).isEnabled());
    }

    private void assertRadarImages(int circle, int background) {
        ImageView circleView = activity.findViewById(R.id.radar_circle);
        // getCreatedFromResId names the resource each drawable came from.
        assertEquals(circle, shadowOf(circleView.getDrawable()).getCreatedFromResId());
        View root = activity.findViewById(R.id.radar_layout_root);
        assertEquals(background, shadowOf(root.getBackground()).getCreatedFromResId());
    }

    private ObjectAnimator rotator() throws Exception {
        return (ObjectAnimator) get(radar, "radarRotator");
    }

    private InterstitialAd interstitial() throws Exception {
        return (InterstitialAd) get(get(activity, "mAdManager"), "mInterstitial");
    }

    /** The banner's vertical offset at the start of its slide-in animation. */
    private static float slideStartY(View banner) {
        Animation anim = banner.getAnimation();
        // The banner's own size serves as both object and parent size, so relative offsets
        // resolve; a start time of 0, sampled at 0, gives the first frame.
        anim.initialize(banner.getWidth(), banner.getHeight(), banner.getWidth(), banner.getHeight());
        anim.setStartTime(0);
        Transformation t = new Transformation();
        anim.getTransformation(0, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    private static Object get(Object target, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in superclasses are found too;
        // NoSuchFieldException is rethrown only at the class whose superclass is null.
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                // Needed because every field read through get is private.
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null)
                    throw e;
            }
    }
}

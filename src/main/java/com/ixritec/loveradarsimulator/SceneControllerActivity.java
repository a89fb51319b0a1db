/*
 * Hosts one scene fragment in the scene_container view and forwards the activity's resume, pause
 * and Back to it, beside an AdManager that follows the same lifecycle. Back is offered to the
 * scene first, and the activity handles it itself only when the scene declines.
 */
package com.ixritec.loveradarsimulator;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

/**
 * The launcher activity: shows one FragmentScene above the banner and hands it the pause, resume
 * and Back events. AdManager runs the banner and shows an interstitial when the scene takes a Back.
 */
public class SceneControllerActivity extends Activity {

    private FragmentScene mScene;
    private AdManager mAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scene_controller);

        // After a recreation the fragment manager has already restored the scene, so a new
        // FragmentGameScene is added only when the container holds none.
        mScene = (FragmentScene) getFragmentManager().findFragmentById(R.id.scene_container);
        if (mScene == null) {
            mScene = new FragmentGameScene();
            getFragmentManager().beginTransaction().add(R.id.scene_container, mScene).commit();
        }

        // The manager kept is the one that loadAd returns, so building and loading fit in one
        // assignment.
        mAdManager = new AdManager(true).loadAd(this, R.id.ad_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScene.onSceneShow(true);
        mAdManager.onResume();
    }

    @Override
    protected void onPause() {
        // The scene is told before super.onPause, while the activity is still resumed.
        mScene.onSceneHide(true);
        mAdManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true result means the scene used Back, so an interstitial shows instead of the default
        // finish; false lets the activity finish as usual.
        if (mScene.onBackPressed())
            mAdManager.showInterstitial();
        else
            super.onBackPressed();
    }

    public static class FragmentScene extends Fragment {

        protected Activity mActivity;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast holds only while every host of a scene is an Activity.
            mActivity = (Activity) context;
        }

        public void onSceneHide(boolean isPausing) {
        }

        public void onSceneShow(boolean isResuming) {
        }

        /**
         * The base scene takes no Back, so the activity's default handling runs.
         */
        public boolean onBackPressed() {
            return false;
        }
    }
}

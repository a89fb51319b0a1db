/*
 * A scene that first offers a female and a male choice and then, through a view switcher, shows
 * the radar styled for that choice. Picking a side swaps the circle and background images, flips
 * the switcher to the radar, tells the radar which marker images to use and starts it. Pressing
 * back from the radar stops it and returns to the chooser. The radarShown flag ties the choice to
 * the host's hide and show calls, so the sweep pauses and resumes with the host only while the
 * radar is on screen.
 */
package com.ixritec.loveradarsimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class FragmentGameScene extends SceneControllerActivity.FragmentScene
        implements View.OnClickListener {

    private RadarView mRadar;
    private View mRadarBackground;

    private View mChooseFemale;
    private View mChooseMale;
    private ImageView mRadarCircle;
    private ViewSwitcher mSwitcher;
    private AlphaAnimation mChooserInAnim;
    private AlphaAnimation mChooserOutAnim;
    private boolean radarShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View scene = inflater.inflate(R.layout.layout_game_scene, container, false);

        // Its background is replaced with the image for the chosen side.
        mRadarBackground = scene.findViewById(R.id.radar_layout_root);

        scene.findViewById(R.id.but_back).setOnClickListener(this);

        mChooseFemale = scene.findViewById(R.id.choose_female);
        mChooseMale = scene.findViewById(R.id.choose_male);
        mChooseFemale.setOnClickListener(this);
        mChooseMale.setOnClickListener(this);

        mRadarCircle = scene.findViewById(R.id.radar_circle);
        mRadar = scene.findViewById(R.id.radar_view);

        mRadar.setRadarCallbackListener(new RadarView.RadarCallBackListener() {
            @Override
            public void onZombieIsNear() {
            }
        });

        mSwitcher = scene.findViewById(R.id.switcher);

        // Together the two 250 ms fades form a cross-fade whenever the switcher changes between
        // the chooser and the radar.
        mChooserOutAnim = new AlphaAnimation(1.0f, 0.0f);
        mChooserInAnim = new AlphaAnimation(0.0f, 1.0f);
        mChooserOutAnim.setDuration(250);
        mChooserInAnim.setDuration(250);

        mSwitcher.setOutAnimation(mChooserOutAnim);
        mSwitcher.setInAnimation(mChooserInAnim);

        return scene;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.choose_male):
            case (R.id.choose_female):
                // Both choice buttons stay disabled until back returns to the chooser, so another
                // tap cannot switch again.
                setRadarButEnabled(false);
                final int drawRes =
                        (v.getId() == R.id.choose_female) ?
                                R.drawable.radar_female : R.drawable.radar_male;
                final int backRes =
                        (v.getId() == R.id.choose_female) ?
                                R.drawable.back_female : R.drawable.back_male;
                mRadarCircle.setImageResource(drawRes);
                mRadarBackground.setBackgroundResource(backRes);
                // Moves from the chooser, child 0, to the radar child.
                mSwitcher.showNext();
                // Set before start, whose first turnover places the markers: 1 (female) selects
                // male images, 0 female ones
                mRadar.gender =
                        (v.getId() == R.id.choose_female) ? 1 : 0;
                // If the radar has not been laid out yet, start does nothing; the view starts
                // itself once it knows its size.
                mRadar.start();
                // Marks the radar as on screen so later pauses and resumes stop and restart it.
                radarShown = true;
                break;
            case (R.id.but_back):
                mActivity.onBackPressed();
                break;
        }
    }

    public void setRadarButEnabled(boolean enabled) {
        mChooseFemale.setEnabled(enabled);
        mChooseMale.setEnabled(enabled);
    }

    @Override
    public void onSceneHide(boolean isPausing) {
        // While the chooser is showing the radar is already stopped, so only a pause with the
        // radar in view needs to stop it.
        if (isPausing && radarShown)
            mRadar.stop();
    }

    @Override
    public void onSceneShow(boolean isResuming) {
        // Restarts the sweep only if it was showing when the host paused; the next turnover places
        // again the markers that stop cleared.
        if (isResuming && radarShown)
            mRadar.start();
    }

    @Override
    public boolean onBackPressed() {
        // Any child other than the chooser means the radar is showing, so the back press is
        // consumed and every step of the choice is undone. Returning false lets the host handle
        // back itself.
        if (mSwitcher.getDisplayedChild() != 0) {
            radarShown = false;
            mRadar.stop();
            mSwitcher.setDisplayedChild(0);
            setRadarButEnabled(true);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the radar's scaled bitmaps once the scene is gone, after which the radar must not
        // draw again.
        mRadar.recycleBitmaps();
    }
}

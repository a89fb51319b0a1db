/*
 * A custom view that draws a rotating radar sweep and fading person markers that light up as the
 * sweep passes them. When the view first gets a size it scales the bitmaps to the view height,
 * builds the sweep and eight marker objects, and starts an endless 3-second animator that feeds
 * angles 0 to 359 into the sweep's setRotation. Each time the angle wraps, markers that are faded
 * or not yet found are placed again at random. On each frame, markers whose angle the sweep has
 * reached are marked as found at full opacity, and drawing then fades them by a fixed step. All
 * objects share one Paint and the image table from loadImages, which must exist before any object
 * is initialised.
 */
package com.ixritec.loveradarsimulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Random;

public class RadarView extends View {

    /**
     * Fixed number of marker objects created for each view.
     */
    public static final int MAX_OBJECT_NUMBER = 8;
    /**
     * Opacity a found marker loses on each drawn frame; starting from 255 it takes 170 frames to
     * reach zero.
     */
    public static final float ALPHA_DEC = 1.5f;

    private Bitmap mMaleImage;
    private Bitmap mFemaleImage;
    private Bitmap mScannerImage;
    /**
     * Image table indexed by RadarObject.imgI: 0 is female, 1 is male and 2 is the sweep.
     */
    private Bitmap[] mObjImages = new Bitmap[3];
    private Random mRandom = new Random();
    private RadarObject[] mObjects;
    private RadarObject mScanner;
    private ObjectAnimator radarRotator;
    private boolean inflated;
    private float mScale;
    /**
     * Index into mObjImages for new markers, so only 0 or 1 is valid; it is read each time markers
     * are placed again.
     */
    public int gender;
    private int radarPivotX;
    private int radarPivotY;
    private int radarRadius;
    private Paint mPaint = new Paint();
    private RadarCallBackListener mListener;
    private final float resize = 0.6f;//scale factor for the male and female images

    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRadarCallbackListener(RadarCallBackListener callbacks) {
        mListener = callbacks;
    }

    public void recycleBitmaps() {
        if (mMaleImage != null)
            mMaleImage.recycle();
        if (mFemaleImage != null)
            mFemaleImage.recycle();
        if (mScannerImage != null)
            mScannerImage.recycle();
    }

    /**
     * Converts a polar position around the view centre to a screen x value; because y grows
     * downward, larger angles run clockwise.
     */
    public int getOnCircleX(double angle, int radius) {
        return (int) Math.round(radarPivotX + Math.cos(angle) * radius);
    }

    public int getOnCircleY(double angle, int radius) {
        return (int) Math.round(radarPivotY + Math.sin(angle) * radius);
    }

    /**
     * Straight-line distance rounded to the nearest pixel, so (0,0) to (3,4) gives 5.
     */
    public int getDistBetweenPoints(float x1, float y1, float x2, float y2) {
        return (int) Math.round(Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2)));
    }

    public void start() {
        // Stays null until the first layout builds the animator, so calls before that do nothing.
        if (radarRotator != null)
            radarRotator.start();
    }

    public void stop() {
        if (radarRotator != null) {
            radarRotator.setIntValues(0, 359);
            radarRotator.cancel();
        }
        // Zeroing alpha and the found flag makes the next turnover place every marker afresh; a
        // restart begins at angle 0, which triggers that turnover.
        for (int i = 0; i < mObjects.length; i++) {
            mObjects[i].alpha = 0.0f;
            mObjects[i].isDetected = false;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs the setup only once, on the first layout with a non-empty size; later layouts keep
        // the scale and radius already computed.
        if (right - left > 0 && bottom - top > 0 && !inflated)
            onViewInflated();
    }

    private void onViewInflated() {
        /*
            Creates radar scanner, zombies and starts radar
         */
        inflated = true;
        // Scale relative to a 670 px tall layout, so a view 1340 px high gives 2.0.
        mScale = getHeight() / 670.0f;
        // Example: width 1000, inset 50, mScale 2 gives (500 - 100) * 0.53 = 212.
        radarRadius =
                Math.round((getWidth() / 2.0f - getResources()
                        .getDimension(R.dimen.radar_radius_ident) * mScale) * 0.53f);
        radarPivotX = Math.round(getWidth() / 2.0f);
        radarPivotY = Math.round(getHeight() / 2.0f);

        loadImages();
        initRadarObjects();
        start();
    }

    public void loadImages() {
        /*
            Radar scanner, male, female and scanner direction objects
         */
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.radar_scanner);
        mScannerImage = Bitmap.createScaledBitmap(source, getWidth(), getHeight(), true);
        // createScaledBitmap can return the source itself when the size does not change, so the
        // source is freed only when it is a separate bitmap.
        if (source != mScannerImage)
            source.recycle();

        source = BitmapFactory.decodeResource(getResources(), R.drawable.male_ic);
        // Example: a 100 px icon with mScale 2 and resize 0.6 becomes 120 px.
        int w = Math.round(source.getWidth() * mScale * resize);
        int h = Math.round(source.getHeight() * mScale * resize);
        mMaleImage = Bitmap.createScaledBitmap(source, w, h, true);
        if (source != mMaleImage)
            source.recycle();

        source = BitmapFactory.decodeResource(getResources(), R.drawable.female_ic);
        w = Math.round(source.getWidth() * mScale * resize);
        h = Math.round(source.getHeight() * mScale * resize);
        mFemaleImage = Bitmap.createScaledBitmap(source, w, h, true);
        if (source != mFemaleImage)
            source.recycle();

        mObjImages[0] = mFemaleImage;
        mObjImages[1] = mMaleImage;
        mObjImages[2] = mScannerImage; //scanner always last, mandatory!
    }

    private void initRadarObjects() {
        /*
            Scanner and zombies objects
         */
        mScanner = new RadarObject(2, 0, 0);
        mScanner.visible = true;
        mScanner.alpha = 255.0f;
        mScanner.isScanner = true;

        // The animator sets the "rotation" property by calling RadarObject.setRotation on each
        // frame; with the linear interpolator the sweep turns at a steady 120 degrees per second.
        radarRotator = ObjectAnimator.ofInt(mScanner, "rotation", 0, 359);
        radarRotator.setDuration(3000);
        radarRotator.setInterpolator(new LinearInterpolator());
        radarRotator.setRepeatCount(ObjectAnimator.INFINITE);

        mObjects = new RadarObject[MAX_OBJECT_NUMBER];
        // New objects start hidden with alpha 0, so the first turnover places all of them.
        for (int i = 0; i < mObjects.length; i++)
            mObjects[i] = new RadarObject();
    }

    private void updateObjects() {
        /*
            Zombie generator
         */
        for (int i = 0; i < mObjects.length; i++)
            if (mObjects[i].alpha == 0.0f) {
                mObjects[i].visible = true;
                mObjects[i].isDetected = false;

                // radarRadius must be positive or nextInt throws; with radarRadius 212 and an icon
                // 120 px high, the radius falls between 120 and 331.
                int radius = mRandom.nextInt(radarRadius) + mObjImages[0].getHeight();
                float angle = mRandom.nextInt(360);
                double rad = Math.toRadians(angle);
                int x = getOnCircleX(rad, radius);
                int y = getOnCircleY(rad, radius);

                // The marker's top-left corner is placed on the computed point, and gender picks
                // its image.
                mObjects[i].initObject(gender, x, y);
                mObjects[i].angle = angle;
                // The marker stays invisible until checkDetection sees the sweep reach its angle.
                mObjects[i].alpha = 0.0f;
            }
    }

    public void onScannerTurnover() {
        updateObjects();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The sweep is drawn first so markers appear on top of it.
        mScanner.draw(canvas);
        for (RadarObject ob : mObjects)
            if (ob.visible)
                ob.draw(canvas);
        // Leaves the shared paint opaque; each object sets its own alpha before it draws.
        mPaint.setAlpha(255);
    }

    /**
     * One drawable item, either the sweep or a marker, whose bounds come from its image in
     * mObjImages and which rotates about the radar centre.
     */
    public class RadarObject {

        public int imgI;
        public int width;
        public int height;
        public int pivotX;
        public int pivotY;
        public int left;
        public int right;
        public int top;
        public int bot;
        public int rotation;
        public float alpha;
        public boolean isDetected;
        public boolean isScanner;
        public boolean visible;
        public float angle;

        public RadarObject() {
            visible = false;
            angle = 1.0f;
        }

        public RadarObject(int imageI, int x, int y) {
        /*
            Image index for cashed resources and
             x,y coordinates
         */
            initObject(imageI, x, y);
        }

        public void initObject(int imageI, int x, int y) {
            imgI = imageI;
            // Requires loadImages to have run, so the bounds match the image that draw paints.
            width = mObjImages[imgI].getWidth();
            height = mObjImages[imgI].getHeight();

            pivotX = radarPivotX;
            pivotY = radarPivotY;

            left = x;
            top = y;
            right = left + width;
            bot = top + height;
        }

        public void onObjDetected() {
            isDetected = true;
            alpha = 255.0f;
        }

        public void setRotation(int rotationAngle) {
            // A turn starts at rotation 0, or where the angle falls below the last one because a
            // frame skipped 0, and objects are regenerated there.
            boolean turnover = rotationAngle < rotation;
            rotation = rotationAngle;
            if (rotation == 0 || turnover)
                onScannerTurnover();
            // Runs on every frame of the sweep and checks all markers, not just this object.
            checkDetection();
            // For the sweep the bounds span the whole view, so each frame also redraws every
            // marker.
            invalidate(left, top, right, bot);
        }

        public void checkDetection() {
            for (int i = 0; i < mObjects.length; i++)
                if (mObjects[i].angle <= rotation && !mObjects[i].isDetected)
                    mObjects[i].onObjDetected();
        }

        public void decAlpha() {
            // The sweep never fades, and a marker not yet found keeps its zero alpha.
            if (alpha > 0.0f && !isScanner && isDetected) {
                alpha -= ALPHA_DEC;
                if (alpha < 0.0f)
                    alpha = 0.0f;
            }
        }

        public void draw(Canvas canvas) {
            // Fading happens once per draw, so its speed follows the frame rate rather than time.
            decAlpha();
            mPaint.setAlpha(Math.round(alpha));
            canvas.save();
            canvas.rotate(rotation, pivotX, pivotY);
            canvas.drawBitmap(mObjImages[imgI], left, top, mPaint);
            canvas.restore();
        }
    }

    public interface RadarCallBackListener {
        public void onZombieIsNear();
    }
}

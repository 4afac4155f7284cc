/*
 * Shows a full-screen loading layout: it picks a random frame set, fades the layout in and cycles
 * the frames on a Handler loop. Hiding fades the layout out and, when the fade ends, stops the
 * loop and removes the layout. The hideAnimation field ties these steps together: while it is set,
 * the view counts as hidden, and a later show or hide supersedes it.
 */
package com.renralia.joshige.tenka.en.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renralia.joshige.tenka.en.R;

import java.util.Random;

public class LoadingViewHelper {

    /**
     * Each row holds one animation's frames, and delayTime holds the per-frame delay in
     * milliseconds for the row with the same index, so the two arrays must stay the same length.
     */
    private int[][] loading_images = new int[][]{
            new int[] { R.drawable.loading_01_01
                    , R.drawable.loading_01_02
                    , R.drawable.loading_01_03
                    , R.drawable.loading_01_04}
            , new int[] { R.drawable.loading_02_01
                    , R.drawable.loading_02_02
                    , R.drawable.loading_02_03
                    , R.drawable.loading_02_04
                    , R.drawable.loading_02_05
                    , R.drawable.loading_02_06
                    , R.drawable.loading_02_07
                    , R.drawable.loading_02_08 }
    };

    private int[] delayTime = new int[]{ 250, 200 };

    private Runnable runnable = null;
    private Handler handler = null;

    private LinearLayout layout;
    private ImageView imageView;
    /**
     * Holds the fade-out that is running, or null. onAnimationEnd only acts on the animation
     * stored here.
     */
    private Animation hideAnimation = null;

    public LoadingViewHelper( Activity activity ) {
        this.layout = (LinearLayout) activity.findViewById(R.id.loadingLinearLayout);
        this.imageView = (ImageView) activity.findViewById(R.id.loadingImage);
    }

    /**
     * ロード画面の各種設定(透過)
     *
     */
    public void showLoadingViewLayout() {

        // Returns early while visible so the running frame loop is not restarted. A fade-out under
        // way is dropped, so its end no longer hides the view.
        if( isLoadingViewVisible() ) return;
        this.hideAnimation = null;

        Random random = new Random();
        // Picks a row at random; pos also picks the matching delay, 250 ms for the four-frame set
        // and 200 ms for the eight-frame set.
        int pos = random.nextInt(this.loading_images.length);
        int[] image = this.loading_images[pos];
        this.layout.setVisibility(View.VISIBLE);

        // ロード画面の透過設定およびアニメーション処理
        AlphaAnimation loadAnimation = new AlphaAnimation(0.0f, 1.0f);	// 透明 -> 不透明
        loadAnimation.setDuration(100);
        this.layout.startAnimation(loadAnimation);
        // ImageView に Drawable からImage設定
        startFrameAnimation(image, this.delayTime[pos]);
    }

    /**
     * ロード画面を終了
     *
     */
    public void hideLoadingViewLayout() {

        AlphaAnimation loadAnimation = new AlphaAnimation(1.0f, 0.0f);	// 不透明 -> 透明
        loadAnimation.setDuration(100);
        loadAnimation.setAnimationListener( new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // アニメーション終了
                if( animation != LoadingViewHelper.this.hideAnimation ) return;
                // A fade-out that showLoadingViewLayout cancelled, or that a newer hide replaced,
                // fails the identity check above and leaves the view alone.
                LoadingViewHelper.this.hideAnimation = null;
                stopFrameAnimation();
                LoadingViewHelper.this.layout.setVisibility(View.GONE);
            }
        });
        this.hideAnimation = loadAnimation;
        this.layout.startAnimation(loadAnimation);

    }

    public boolean isLoadingViewVisible() {
        // While it fades out, the view counts as hidden.
        return this.layout.getVisibility() == View.VISIBLE && this.hideAnimation == null;
    }

    private void startFrameAnimation(final int[] images, final int delayTime) {
        // This guard keeps a single frame loop running.
        if( this.handler != null || this.runnable != null ) return;
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the UI thread.
        this.handler = new Handler();
        this.runnable = new Runnable() {
            final int imagesSize = images.length - 1;
            int count = 0;
            @Override
            public void run() {
                LoadingViewHelper.this.imageView.setImageResource(images[count]);
                // The runnable reposts itself before it advances, and count wraps after the last
                // frame: with four frames it shows 0, 1, 2, 3, 0.
                handler.postDelayed(this, delayTime);
                if( imagesSize < ++count ) {
                    count = 0;
                }
            }
        };
        this.handler.post(this.runnable);
    }

    private void stopFrameAnimation() {
        if( this.handler == null || this.runnable == null ) return;
        this.handler.removeCallbacks(this.runnable);
        // Clearing both fields lets the next startFrameAnimation pass its guard.
        this.handler = null;
        this.runnable = null;
    }

}

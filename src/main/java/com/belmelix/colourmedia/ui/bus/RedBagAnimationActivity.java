/*
 * Shows a reward popup at the top of the screen. On creation it requests the reward with an
 * AES-encrypted hex URL. When the request succeeds, it shows the top view, runs a 1200 ms
 * scale-and-fade entrance and plays a coin sound 500 ms later. When the entrance ends,
 * goldAnimator slides the gold panel up over 400 ms, and the number then counts up to gold.
 * canFinish is false until the count finishes, so taps on the top view or outside the window do
 * not close it. A failed request closes the activity.
 */
package com.belmelix.colourmedia.ui.bus;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.common.view.CustomRunNumberTextView;
import com.belmelix.colourmedia.data.response.RedBagGetInfo;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AesCrypto;
import com.ixberix.colourmedia.R;

import rx.functions.Action1;
import rx.Observable;

import java.util.concurrent.TimeUnit;

public class RedBagAnimationActivity extends AppCompatActivity {

    @BindView(R.id.rl_animation_view)
    RelativeLayout rl_animation_view;
    @BindView(R.id.crntv_gold_number)
    CustomRunNumberTextView crntv_gold_number;
    @BindView(R.id.rl_top_show)
    RelativeLayout rl_top_show;
    @BindView(R.id.ll_scroll_up)
    LinearLayout ll_scroll_up;

    /**
     * The gold amount from the latest reply. The count-up animation and totalGold both read it.
     */
    int gold;
    SoundPool soundPool ;
    int coinSoundId;
    ObjectAnimator goldAnimator ;
    /**
     * Passing false lets each child animation keep its own interpolator. The set then applies one
     * 1200 ms duration to both.
     */
    AnimationSet animationSet = new AnimationSet(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bag_animation);
        ButterKnife.bind(this);
        Window dialogWindow = getWindow();
        // The coin clip is loaded once here, played from fetchRedBag, and the pool is released in
        // onDestroy.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        coinSoundId = soundPool.load(this,R.raw.coins,1);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP;
        // The window is anchored to the top and moved down by 120 converted through
        // SystemUtils.toPixels.
        lp.y = SystemUtils.toPixels(this,120);
        dialogWindow.setAttributes(lp);
        // Outside touches stay disabled until the count-up finishes or the request fails.
        setFinishOnTouchOutside(false);
        rl_top_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canFinish){
                    finish();
                }
            }
        });
        // Grows the animated view from zero to full size around its own centre, with a bounce,
        // while the fade runs linearly.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        //设置动画插入器,AccelerateDecelerateInterpolator 开始结束速度慢,中间快 BounceInterpolator 弹簧震动式
        scaleAnimation.setInterpolator(new BounceInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1200);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Moves the gold panel down by its own height so that goldAnimator can slide it
                // back to 0. canFinish is also reset so that a close during the entrance is
                // refused.
                ll_scroll_up.setTranslationY(ll_scroll_up.getMeasuredHeight());
                canFinish = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // goldAnimator is created in onWindowFocusChanged, so the window must have gained
                // focus before this 1200 ms entrance ends.
                goldAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fetchRedBag();
    }

    private void fetchRedBag() {
        // uid and token from SharedPrefsHelper go into a query string that is encrypted to hex
        // with the PrefKeys prefix and key before it is sent.
        String url = "bonus/pickup?uid="+ SharedPrefsHelper.getInstance().getUid(this)+"&token="+SharedPrefsHelper.getInstance().getToken(this);
        String enUrl = AesCrypto.encryptToHex(url,PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        ServiceHolder.deviceService.getRedBag(enUrl)
                .compose(ServiceHolder.networkScheduling())
                .subscribe(new DialogSubscriber<RedBagGetInfo>() {
                    @Override
                    public void onNext(RedBagGetInfo redBagGetInfo) {
                        gold = redBagGetInfo.data.gold;
                        rl_top_show.setVisibility(View.VISIBLE);
                        rl_animation_view.startAnimation(animationSet);
                        // Delays the coin sound by 500 ms so it plays partway through the entrance
                        // animation.
                        Observable.timer(500, TimeUnit.MILLISECONDS).compose(ServiceHolder.networkScheduling())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        soundPool.play(coinSoundId,1.0f,1.0f,1,0,1.0f);
                                    }
                                });
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, closing is allowed and the activity finishes at once, so no
                        // popup remains on screen.
                        canFinish = true;
                        finish();
                        setFinishOnTouchOutside(true);
                        super.onError(e);
                    }
                });
    }
    private int stateCode = 1;
    private boolean canFinish = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animator is rebuilt on every focus change, using the panel height measured at that
        // moment, so the slide runs from that height to 0.
        goldAnimator = ObjectAnimator.ofFloat(ll_scroll_up,"translationY",ll_scroll_up.getMeasuredHeight(),0);
        goldAnimator.setDuration(400);
        goldAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Counting starts only after the panel has finished sliding in.
                crntv_gold_number.runToNumber(gold);
                crntv_gold_number.setAnimationEndListener(new CustomRunNumberTextView.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        // The count has finished, so a close is allowed again, and this bag's gold
                        // is added to totalGold.
                        canFinish = true;
                        totalGold = totalGold + gold;
                        setFinishOnTouchOutside(true);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Running sum of the gold from every completed count in this activity instance.
     */
    int totalGold = 0;
    int extraCount = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded coin sound along with the pool.
        soundPool.release();
    }

}

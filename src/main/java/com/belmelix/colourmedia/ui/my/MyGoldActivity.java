/*
 * Shows the user's gold balance and a shared daily red-bag pool, lets the user claim from the pool
 * when the server allows it, and pays share bonuses. onCreate builds the claim animation and the
 * coin sound, then fetches the pool once. onResume fetches account detail each time to drive the
 * red dot on the detail icon. A claim runs as a chain: server request, pop-in of
 * rl_animation_view, slide-up of ll_scroll_up, count-up of the reward, and then a final listener
 * that adds the reward to goldTotal, subtracts it from remainBonus and redraws the five pool
 * digits. lotteryState, clickable, goldTotal and remainBonus are shared between click handling and
 * these callbacks.
 */
package com.belmelix.colourmedia.ui.my;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.common.view.CustomRedPointImageView;
import com.belmelix.colourmedia.common.view.CustomRunNumberTextView;
import com.belmelix.colourmedia.common.view.CustomSpaceTextView;
import com.belmelix.colourmedia.data.response.AccountDetail;
import com.belmelix.colourmedia.data.response.MySelfRedBagInfo;
import com.belmelix.colourmedia.data.response.RedBagGetInfo;
import com.belmelix.colourmedia.data.response.ShareWeiXinInfo;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;
import com.umeng.socialize.UMShareListener;

import rx.functions.Action1;
import rx.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for every bound control; each share tap instead builds its own
 * anonymous share listener.
 */
public class MyGoldActivity extends BaseActivity implements View.OnClickListener, UMShareListener {
    @BindView(R.id.fl_scan_back)
    FrameLayout fl_scan_back;

    @BindView(R.id.tv_get_redbag)
    TextView tv_get_redbag;

    @BindView(R.id.ll_share_weixin)
    LinearLayout ll_share_weixin;

    @BindView(R.id.ll_share_all)
    LinearLayout ll_share_all;

    @BindView(R.id.rl_animation_view)
    RelativeLayout rl_animation_view;

    @BindView(R.id.rl_top_show)
    RelativeLayout rl_top_show;

    @BindView(R.id.ll_scroll_up)
    LinearLayout ll_scroll_up;

    @BindView(R.id.tv_gold_icon)
    CustomSpaceTextView tv_gold_icon;

    @BindView(R.id.crntv_gold_number)
    CustomRunNumberTextView crntv_gold_number;

    @BindView(R.id.crpiv_gold_detail)
    CustomRedPointImageView crpiv_gold_detail;

    /**
     * Created in onCreate with room for 10 concurrent streams on the system stream; it holds only
     * the coin sound.
     */
    private SoundPool soundPool;

    /**
     * Id returned by SoundPool.load; each claim's delayed play call uses it.
     */
    int coinSoundId;

    @BindView(R.id.tv_wan)
    CustomRunNumberTextView tv_wan;

    @BindView(R.id.tv_qian)
    CustomRunNumberTextView tv_qian;

    @BindView(R.id.tv_bai)
    CustomRunNumberTextView tv_bai;

    @BindView(R.id.tv_shi)
    CustomRunNumberTextView tv_shi;

    @BindView(R.id.tv_ge)
    CustomRunNumberTextView tv_ge;

    @BindView(R.id.tv_total_icon)
    TextView tv_total_icon;

    /**
     * Pop-in effect for rl_animation_view. Its listener starts scrollUpAnimator when it ends, so
     * the two always run in sequence.
     */
    AnimationSet redBagAnimation;

    /**
     * Slides ll_scroll_up from its measured height back to 0 over 300 ms. It must exist before
     * redBagAnimation ends, because that listener calls start() on it.
     */
    ObjectAnimator scrollUpAnimator;
    /**
     * Gold won by the latest claim. It is set from the server reply and read two animations later
     * by the count-up and the final bookkeeping.
     */
    int rewardGold;
    /**
     * Starts at 1 ("already claimed"), so taps on the claim button are refused with a toast until
     * loadRedBagAmount reports lottery 0; a finished claim sets it back to 1.
     */
    private int lotteryState = 1;

    /**
     * False from the start of the pop-in until the reward count-up ends. While false, claim taps
     * and taps on the result panel are ignored.
     */
    private boolean clickable = true;

    /**
     * Local running balance. It is seeded from the pool response, then raised by claims and shares
     * without asking the server again, and it supplies each animateBetween start value.
     */
    int goldTotal = 0;
    /**
     * Gold left in the pool. It is seeded from the pool response and lowered by each claim;
     * onClick sends no claim once it is 0 or below.
     */
    int remainBonus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gold);
        ButterKnife.bind(this);
        UiUtils.setFullScreen(getWindow());

        //使用OnClickListener 做view点击事件
        fl_scan_back.setOnClickListener(this);
        ll_share_weixin.setOnClickListener(this);
        ll_share_all.setOnClickListener(this);
        tv_get_redbag.setOnClickListener(this);
        rl_top_show.setOnClickListener(this);
        crpiv_gold_detail.setOnClickListener(this);
        tv_gold_icon.setSpacing(2);
        // The button starts with the disabled background; loadRedBagAmount switches to the
        // selector background only when the server reports lottery 0.
        tv_get_redbag.setBackgroundResource(R.drawable.bg_redbag_unable);
        //红包动画集合
        redBagAnimation = new AnimationSet(false);
        // Scales from 0 to full size about the view's centre (0.5f of its own width and height).
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//缩放动画
        scaleAnimation.setInterpolator(new BounceInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);//透明动画
        alphaAnimation.setInterpolator(new LinearInterpolator());
        redBagAnimation.addAnimation(scaleAnimation);
        redBagAnimation.addAnimation(alphaAnimation);
        redBagAnimation.setDuration(1000);
        //加载音效池
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        coinSoundId = soundPool.load(this, R.raw.coins, 1);
        redBagAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Pushes the list down by its own height, so the later scroll-up starts from the
                // same offset it animates from. clickable drops to false here, when the pop-in
                // starts, not when the request is sent.
                ll_scroll_up.setTranslationY(ll_scroll_up.getMeasuredHeight());
                clickable = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Continues the chain. scrollUpAnimator is built in onWindowFocusChanged, which
                // has to have run by this point.
                scrollUpAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //加载红包金额
        loadRedBagAmount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from GoldDetailInfoActivity re-checks the md5 and
        // sets the red dot again.
        loadAccountDetail();
    }

    /**
     * Uses the account detail's md5 as a change marker. A value that differs from the cached one
     * shows the red dot, and an equal value hides it. The new value is cached either way, so an
     * unchanged hash on the next load clears the dot.
     */
    private void loadAccountDetail() {

        // The plain query carries uid and token. It is AES-encrypted to hex with the prefix and
        // key from PrefKeys and sent as a single parameter; every request in this class follows
        // the same pattern.
        String param = "bonus/detail?uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this);
        String encryptParam = AesCrypto.encryptToHex(param, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        ServiceHolder.deviceService.getAccountDetail(encryptParam).compose(ServiceHolder.ioScheduler()).subscribe(new DialogSubscriber() {

            @Override
            public void onNext(Object response) {
                // The service emits plain Object, so each handler casts the reply to the response
                // class for its endpoint.
                handleAccountDetail((AccountDetail) response);
            }

            public void handleAccountDetail(AccountDetail response) {
                super.onNext(response);
                String orderMd5 = SharedPrefsHelper.getInstance().getOrderMd5();//从缓存取出md5
                if (!response.md5.equals(orderMd5)) {
                    //将最近从网络加载的数据 红点设置 显示
                    crpiv_gold_detail.setShowPoint(true);
                } else {
                    crpiv_gold_detail.setShowPoint(false);
                }
                //更新缓存
                SharedPrefsHelper.getInstance().setOrderMd5(response.md5);

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

    }

    /**
     * Fetches the pool state: the total-bonus label, remaining gold split across five digit
     * wheels, the user's gold total, and the lottery flag that enables or disables claiming.
     */
    private void loadRedBagAmount() {

        String param = "bonus/amount?uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this);
        String encryptParam = AesCrypto.encryptToHex(param, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        ServiceHolder.deviceService.getMySelfRedBag(encryptParam).compose(ServiceHolder.ioScheduler()).subscribe(new DialogSubscriber() {

            @Override
            public void onNext(Object response) {
                handleRedBagAmount((MySelfRedBagInfo) response);
            }

            public void handleRedBagAmount(MySelfRedBagInfo response) {
                super.onNext(response);
                MySelfRedBagInfo.DataBean dataBean = response.data;
                tv_total_icon.setText("红包总额" + dataBean.bonus + "金币");
                int remain = dataBean.remain;
                remainBonus = dataBean.remain;
                // Splits remain into decimal digits for the wheels: 12345 gives wan 1, qian 2, bai
                // 3, shi 4, ge 5. wan keeps everything above 9999, so 123456 gives 12, 3, 4, 5, 6.
                int wan = remain / 10000;
                int qian = remain % 10000 / 1000;
                int bai = remain % 1000 / 100;
                int shi = remain % 100 / 10;
                int ge = remain % 10;
                tv_gold_icon.setSpacing(2);
                goldTotal = dataBean.gold;
                tv_gold_icon.setNumber(goldTotal);
                tv_wan.runToNumber(wan);
                tv_qian.runToNumber(qian);
                tv_bai.runToNumber(bai);
                tv_shi.runToNumber(shi);
                tv_ge.runToNumber(ge);
                // Replaces the initial value of 1; only a value of 0 lets onClick send a claim.
                lotteryState = dataBean.lottery;

                if (lotteryState == 0) {
                    // The same listener was already set in onCreate, so setting it again changes
                    // nothing; the selector background marks the button as active.
                    tv_get_redbag.setOnClickListener(MyGoldActivity.this);
                    tv_get_redbag.setBackgroundResource(R.drawable.bg_redbag_selector);
                } else {
                    tv_get_redbag.setBackgroundResource(R.drawable.bg_redbag_unable);
                    tv_get_redbag.setText("今日已抢过红包");
                }

                // Checked after the lottery branch, so an empty pool's text and disabled
                // background override it even when lottery is 0.
                if (remain == 0) {
                    tv_get_redbag.setText("红包已领完");
                    tv_get_redbag.setBackgroundResource(R.drawable.bg_redbag_unable);
                }

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Claims the reward. The reply only starts the visual chain; goldTotal, remainBonus and
     * lotteryState change later, in the count-up end listener.
     */
    private void requestRedBag() {

        String param = "bonus/vie?uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this);
        String encryptParam = AesCrypto.encryptToHex(param, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        ServiceHolder.deviceService.getRedBag(encryptParam).compose(ServiceHolder.ioScheduler()).subscribe(new DialogSubscriber() {

            @Override
            public void onNext(Object response) {
                handleRedBagGet((RedBagGetInfo) response);
            }

            public void handleRedBagGet(RedBagGetInfo response) {
                // Stored before the animation starts, because the count-up reads it only after
                // both animations finish.
                rewardGold = response.data.gold;
                // Shows the result panel; a tap hides it again once clickable is back to true.
                rl_top_show.setVisibility(View.VISIBLE);
                rl_animation_view.startAnimation(redBagAnimation);
                //播放抢到金币的声音
                Observable.timer(500, TimeUnit.MILLISECONDS).compose(ServiceHolder.ioScheduler()).subscribe(new Action1() {
                    @Override
                    public void call(Object tick) {
                        playCoinSound((Long) tick);
                    }

                    public void playCoinSound(Long tick) {
                        // Full volume on both channels, priority 1, no loop (0), normal rate (1).
                        soundPool.play(coinSoundId, 1, 1, 1, 0, 1);
                    }
                });
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    //创建列表上滑动画，结束后金币滚动
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Built here because ll_scroll_up has a measured height only after layout. This runs on
        // every focus gain or loss, and each run replaces the animator and its listener.
        scrollUpAnimator = ObjectAnimator.ofFloat(ll_scroll_up, "translationY", ll_scroll_up.getMeasuredHeight(), 0).setDuration(300);
        scrollUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Counts crntv_gold_number up to rewardGold; the end listener attached next does
                // the bookkeeping.
                crntv_gold_number.runToNumber(rewardGold);
                crntv_gold_number.setAnimationEndListener(new CustomRunNumberTextView.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        // Order matters: the balance label animates from the old goldTotal before
                        // goldTotal is raised. lotteryState returns to 1, so later taps get the
                        // already-claimed toast.
                        clickable = true;
                        tv_gold_icon.animateBetween(goldTotal, goldTotal + rewardGold);
                        goldTotal = goldTotal + rewardGold;
                        lotteryState = 1;
                        tv_get_redbag.setBackgroundResource(R.drawable.bg_redbag_unable);
                        // The pool shrinks locally by the reward and the wheels rerun with the
                        // same split as loadRedBagAmount; for example, 12345 minus 45 gives 1, 2,
                        // 3, 0, 0.
                        remainBonus = remainBonus - rewardGold;
                        int wan = remainBonus / 10000;
                        int qian = remainBonus % 10000 / 1000;
                        int bai = remainBonus % 1000 / 100;
                        int shi = remainBonus % 100 / 10;
                        int ge = remainBonus % 10;
                        tv_wan.runToNumber(wan);
                        tv_qian.runToNumber(qian);
                        tv_bai.runToNumber(bai);
                        tv_shi.runToNumber(shi);
                        tv_ge.runToNumber(ge);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_scan_back:
                finish();
                break;
            case R.id.crpiv_gold_detail:
                startActivity(new Intent(MyGoldActivity.this, GoldDetailInfoActivity.class));
                //点击后将右上角红点去掉
                crpiv_gold_detail.setShowPoint(false);
                break;
            case R.id.tv_get_redbag:
                // When SystemUtils.isFrequentCall() reports true, the tap reaches break and does
                // nothing; otherwise every path returns inside this block.
                if (!SystemUtils.isFrequentCall()) {
                    if (lotteryState == 1) {
                        Toast.makeText(this, "亲，今天已经抢过红包了", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // During the claim animation, or with the pool empty, a tap is dropped with no
                    // message.
                    if (clickable && remainBonus > 0) {
                        requestRedBag();
                    }
                    return;
                }
                break;
            case R.id.ll_share_weixin:
                // Paints the app icon onto a white ARGB_8888 bitmap of the same size, so
                // transparent parts of the icon show as white in the share thumbnail.
                Bitmap oldBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.appcon);
                Bitmap newBitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(oldBitmap, 0, 0, null);
                BusHelper.shareToWeixin("公交实时查询", "公交信息随时查，实时显示公交位置", "http://api.buslink.example/app/mobile", newBitmap, new UMShareListener() {

                    @Override
                    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                        // On success the balance label animates up by 10 and goldTotal grows by 10
                        // locally; this path makes no server call.
                        tv_gold_icon.animateBetween(goldTotal, goldTotal + 10);
                        goldTotal = goldTotal + 10;
                    }

                    @Override
                    public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                    }
                });
                break;
            case R.id.ll_share_all:
                Bitmap chooserIcon = BitmapFactory.decodeResource(getResources(),R.mipmap.appcon);
                Bitmap chooserThumb = Bitmap.createBitmap(chooserIcon.getWidth(), chooserIcon.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas chooserCanvas = new Canvas(chooserThumb);
                chooserCanvas.drawColor(Color.WHITE);
                chooserCanvas.drawBitmap(chooserIcon, 0, 0, null);
                // The shared link carries the user's uid; the bonus is requested only after the
                // share reports success.
                BusHelper.shareWithChooser(AppContext.context.getString(R.string.gjk)+"——公交查询", "粗大事了！公交查询神器现身，速去围观!", "http://api.buslink.example/app/mobile?uid="+ SharedPrefsHelper.getInstance().getUid(this), chooserThumb, new UMShareListener() {

                    @Override
                    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                        // Reports the share to the bonus/share endpoint, then animates the label
                        // from the old goldTotal and adds the returned data.share amount.
                        String param = "bonus/share?uid=" + SharedPrefsHelper.getInstance().getUid(MyGoldActivity.this) + "&token=" + SharedPrefsHelper.getInstance().getToken(MyGoldActivity.this);
                        String encryptParam = AesCrypto.encryptToHex(param, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
                        ServiceHolder.deviceService.getShareWeiXin(encryptParam).compose(ServiceHolder.ioScheduler()).subscribe(new DialogSubscriber() {

                            @Override
                            public void onNext(Object response) {
                                handleShareReward((ShareWeiXinInfo) response);
                            }

                            public void handleShareReward(ShareWeiXinInfo response) {
                                super.onNext(response);
                                tv_gold_icon.animateBetween(goldTotal, goldTotal + response.data.share);
                                goldTotal = goldTotal + response.data.share;
                                Toast.makeText(MyGoldActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, Throwable throwable) {
                        // An error message containing "2008" gets its own toast; any other error
                        // shows its message text appended to the failure toast.
                        if (throwable.getMessage().contains("2008")) {
                            Toast.makeText(MyGoldActivity.this, "微信未安装", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyGoldActivity.this, "分享失败" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                        Toast.makeText(MyGoldActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.rl_top_show:
                // Ignored while the claim chain runs, so the result panel stays up until the
                // count-up ends.
                if (clickable) {
                    rl_top_show.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    @Override
    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media) {

    }
}

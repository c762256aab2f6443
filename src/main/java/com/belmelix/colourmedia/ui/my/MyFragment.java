/*
 * Runs the account screen: it shows the user's nickname, avatar, app version and a bonus marker,
 * and sends each tapped row to another screen, a sign-in prompt or a version check. Signed in
 * means SharedPrefsHelper holds true under the saved phone number, and refreshUserInfo uses that
 * flag to choose between cached-plus-server data and signed-out texts. onCreateView binds the
 * views, fills them from the cached MyInfoEntity, then calls refreshUserInfo; onResume reloads the
 * bonus amount. The version check keeps a loading dialog up for about a second, then passes the
 * result through handler. onActivityResult applies a changed name or a sign-out from the user info
 * screen and redraws.
 */
package com.belmelix.colourmedia.ui.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.common.view.ShapeBitmapTransform;
import com.belmelix.colourmedia.data.event.EventRefreshUserIcon;
import com.belmelix.colourmedia.data.event.EventShowVerifyDialog;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.data.response.MySelfRedBagInfo;
import com.belmelix.colourmedia.data.response.VersionResponseEntity;
import com.belmelix.common.base.BaseFragment;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.event.DataSynEvent;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.ActivityStack;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.SpUtils;
import com.ixberix.colourmedia.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class MyFragment extends BaseFragment implements View.OnClickListener, MyContract.View {
    private MyContract.Presenter presenter;
    @BindView(R.id.tv_version_name)
    TextView tv_version_name;
    @BindView(R.id.tv_account_my)
    TextView tv_account_my;
    @BindView(R.id.ll_check_version)
    LinearLayout ll_check_version;
    @BindView(R.id.ll_user_info)
    LinearLayout ll_user_info;
    @BindView(R.id.tv_nick_name)
    TextView tv_nick_name;

    @BindView(R.id.iv_head)
    ImageView iv_head;

    @BindView(R.id.title_bar_left_fl)
    FrameLayout title_bar_left_fl;

    @BindView(R.id.ll_my_coin)
    LinearLayout ll_my_coin;

    @BindView(R.id.ll_my_store)
    LinearLayout ll_my_store;

    @BindView(R.id.ll_home_work)
    LinearLayout ll_home_work;
    @BindView(R.id.iv_redbag)
    ImageView iv_redbag;
    /**
     * Its visibility is set only by the bonus response in loadRedBagInfo.
     */
    @BindView(R.id.iv_round_ball)
    ImageView iv_round_ball;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // Fills every @BindView field, so it must run before any of them is used below.
        ButterKnife.bind(this, rootView);
        String versionName = SystemUtils.getVersionName(getActivity());
        // A version name of "2.1" shows as "V2.1".
        tv_version_name.setText("V" + versionName);
        ll_check_version.setOnClickListener(this);
        ll_user_info.setOnClickListener(this);
        ll_my_coin.setOnClickListener(this);
        ll_my_store.setOnClickListener(this);
        ll_home_work.setOnClickListener(this);
        title_bar_left_fl.setOnClickListener(this);
        //初始化头像
        String userMobileNumber = SharedPrefsHelper.getInstance().getPhoneNumber(getActivity());
        MyInfoEntity infoEntity = SharedPrefsHelper.getInstance().getUserInfo(getActivity(), userMobileNumber);
        if (infoEntity != null) {
            tv_nick_name.setText(infoEntity.getData().getNick());
            // Draws the avatar file big.png from the app's files directory, cropped to a circle;
            // if the file is missing, the placeholder icon stays.
            Glide.with(getActivity()).load(getActivity().getFilesDir().getPath()+"/big.png").placeholder(R.mipmap.user_icon_tx).error(R.mipmap.user_icon_tx).bitmapTransform(new Transformation[]{new ShapeBitmapTransform(getActivity(), ShapeBitmapTransform.SHAPE_CIRCLE)}).into(iv_head);
        }
        // Runs after the cached fill, so its sign-in-dependent texts replace what was just set.
        refreshUserInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Placed in onResume so the bonus marker is refetched each time the screen comes back, not
        // just when the view is created.
        loadRedBagInfo();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 网络请求
     */
    private void loadRedBagInfo() {
        // Builds the query with uid and token and encrypts the whole string to hex with the
        // PrefKeys prefix and key; only that hex text is sent.
        String encryptParam = AesCrypto.encryptToHex("bonus/amount?uid=" + SharedPrefsHelper.getInstance().getUid(getActivity()) + "&token=" + SharedPrefsHelper.getInstance().getToken(getActivity()), PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        ServiceHolder.deviceService.getMySelfRedBag(encryptParam).compose(ServiceHolder.applySchedulers()).subscribe(new DialogSubscriber<MySelfRedBagInfo>() {
            @Override
            public void onNext(MySelfRedBagInfo redBagInfo) {
                super.onNext(redBagInfo);
                int lottery = redBagInfo.data.lottery;
                int remain = redBagInfo.data.remain;
                // With lottery 0 and remain 5, the ball shows and "lottery0" is posted; with
                // lottery 3 it is hidden and "lottery3" is posted. When remain is 0, it is hidden
                // anyway and "remain0" is also posted, so it shows only when lottery is 0 and
                // remain is not.
                if (lottery == 0) {
                    iv_round_ball.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post("lottery"+lottery);
                } else {
                    iv_round_ball.setVisibility(View.INVISIBLE);
                    EventBus.getDefault().post("lottery"+lottery);
                }
                if (remain == 0) {
                    iv_round_ball.setVisibility(View.INVISIBLE);
                    EventBus.getDefault().post("remain"+remain);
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

    @Override
    public void setPresenter(MyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                // Closes the host activity, not just this fragment.
                getActivity().finish();
                break;
            // Signed in here means the boolean stored under the phone number is true. Otherwise a
            // verify-dialog event is posted.
            case R.id.ll_user_info:
                //没登录
                if (!SharedPrefsHelper.getInstance().getBoolean(getActivity(), SharedPrefsHelper.getInstance().getPhoneNumber(getActivity()))) {
                    BusUtil.post(new EventShowVerifyDialog(getActivity()));
                } else {
                    openUserInfo();
                }
                break;
            case R.id.ll_my_coin:
                // Unlike the other rows, this check uses only a non-empty phone number, not the
                // stored sign-in flag.
                String userMobileNumber = SharedPrefsHelper.getInstance().getPhoneNumber(AppContext.context);
                if (!TextUtils.isEmpty(userMobileNumber)) {
                    Intent intent = new Intent(AppContext.context, MyGoldActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "您还未登录,请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_my_store:
                //先判断登录
                if (!SharedPrefsHelper.getInstance().getBoolean(getActivity(), SharedPrefsHelper.getInstance().getPhoneNumber(getActivity()))) {
                    Toast.makeText(getActivity(), "您还未登录,请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                ActivityStack.startActivity(getActivity(), MyStoreActivity.class);
                break;
            case R.id.ll_home_work:
                // Opens without any sign-in check.
                ActivityStack.startActivity(getActivity(), FrequentAddressActivity.class);
                break;
            case R.id.ll_check_version:
                //进入检查版本
                checkVersion();
                break;
        }
    }

    /**
     * 跳转进入用户信息
     */
    private void openUserInfo() {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("userMobileNumber", SharedPrefsHelper.getInstance().getPhoneNumber(getActivity()));  //传递手机号码
        // Request code 200 is the one onActivityResult tests for a changed name.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 200; a null "usernameback" extra leaves the shown name as it was.
        if (requestCode == 200 && resultCode == 200) {
            String userName = data.getStringExtra("usernameback");
            if (userName != null) {
                tv_nick_name.setText(userName);
            }
        }
        // Checked for any request code: clears the saved login with empty values, clears the bus
        // cache and posts the "EXITLOGIN" string event.
        if (resultCode == 500) {
            SharedPrefsHelper.getInstance().saveLoginInfo(getContext(), "", "", "");
            BusHelper.clearBusCache();
            EventBus.getDefault().post("EXITLOGIN");
        }
        // Runs on every result, cancel included, so the screen always redraws from the current
        // stored state.
        refreshUserInfo();
    }

    /**
     * Shared by checkVersion and handler, which both dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * 检查有没有版本更新
     */
    private void checkVersion() {
        // Taken before the request so the dialog's time on screen can be measured.
        final long startTime = System.currentTimeMillis();
        loadingDialog = new Dialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_updata);
        loadingDialog.show();
        // A tap outside the dialog does not close it while the check runs.
        loadingDialog.setCanceledOnTouchOutside(false);
        addSubscription(ServiceHolder.deviceService.getVersion().compose(ServiceHolder.applySchedulers()).subscribe(new DialogSubscriber<VersionResponseEntity>(loadingDialog) {

            @Override
            public void onNext(VersionResponseEntity versionResponseEntity) {
                //判断版本跟包
                long endTime = System.currentTimeMillis(); // 记录结束时间以检测是否需要延迟显示结果
                Message message = new Message();
                message.obj = versionResponseEntity;
                message.what = 0;
                // If the reply comes after 300 ms, the message is delayed 700 ms, so the dialog
                // stays up a full second; after 1500 ms it is sent at once. handler dismisses the
                // dialog again either way.
                if (endTime - startTime >= 1000) {
                    loadingDialog.dismiss();
                    handler.sendMessage(message); //消息直接发送出去
                } else {
                    handler.sendMessageDelayed(message, 1000 - (endTime - startTime)); //消息延迟发送
                }
            }
        }));
    }

    /**
     * Built with no Looper argument, so messages run on the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The user may have left the screen during the delay.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    VersionResponseEntity data = (VersionResponseEntity) msg.obj;
                    loadingDialog.dismiss();
                    // Both values are compared as whole numbers, so server "12 " against local 11
                    // opens the update screen and passes the entity as "data"; equal or lower
                    // values show a toast.
                    int newversion = SystemUtils.parseIntSafe(data.getNewversion().trim());
                    int curversion = SystemUtils.parseIntSafe(SystemUtils.getVersionCode(getActivity()));
                    if (newversion > curversion) {
                        //真真的有更新
                        Intent intent = new Intent(getActivity(), UpdateTipActivity.class);
                        intent.putExtra("data", data);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Reads the stored sign-in flag under the current phone number.
        if (SharedPrefsHelper.getInstance().getBoolean(getActivity(), SharedPrefsHelper.getInstance().getPhoneNumber(getActivity()))) {
            final String userMobileNumber = SharedPrefsHelper.getInstance().getPhoneNumber(getActivity());

            tv_account_my.setText("账号: " + userMobileNumber);
            // Cleared first so a failed cache read cannot leave a stale name; the cached nick or
            // the placeholder text then fills it before the server reply.
            tv_nick_name.setText("");
            MyInfoEntity infoEntity = SharedPrefsHelper.getInstance().getUserInfo(getActivity(), userMobileNumber);
            if (infoEntity != null && infoEntity.getData() != null && infoEntity.getData().getNick() != null) {
                tv_nick_name.setText(infoEntity.getData().getNick());
            } else {
                tv_nick_name.setText("未设置昵称");
            }
            // Unlike the bonus request, this path is sent as plain text.
            addSubscription(ServiceHolder.deviceService.getMyInfo("user/info?").compose(ServiceHolder.applySchedulers()).subscribe(new DialogSubscriber<MyInfoEntity>() {


                @Override
                public void onNext(MyInfoEntity myInfoEntity) {
                    if (myInfoEntity.getData() != null) {
                        BusHelper.cacheHomeWorkAddresses(myInfoEntity);
                        // The addresses are cached from the reply first, then synced, so the sync
                        // works on fresh data.
                        BusHelper.syncHomeWorkAddresses();
                        MyInfoEntity.DataBean data = myInfoEntity.getData();
                        String nick = data.getNick();
                        if (TextUtils.isEmpty(nick)) {
                            tv_nick_name.setText("未设置昵称");
                        } else {
                            tv_nick_name.setText(nick);
                        }
                        String bhead = data.getBhead();
                        String lastHeadUrl = SpUtils.getString("head_icon", "");
                        // Compares the new avatar URL with the one stored under "head_icon". Only
                        // on a change is it stored and an EventRefreshUserIcon posted, so
                        // other screens reload the icon.
                        if (!TextUtils.equals(bhead, lastHeadUrl)) {
                            //有变化
                            SpUtils.put("head_icon", bhead);
                            //发一个重新加载头像的事件
                            BusUtil.post(new EventRefreshUserIcon(false));
                        }
                        // Glide.with(MyFragment.this) ties the load to this fragment's lifecycle.
                        Glide.with(MyFragment.this).load(bhead).placeholder(R.mipmap.user_icon_tx).error(R.mipmap.user_icon_tx).bitmapTransform(new Transformation[]{new ShapeBitmapTransform(getActivity(), ShapeBitmapTransform.SHAPE_CIRCLE)}).into(iv_head);
                        // Saves the reply under the phone number, which onCreateView reads the
                        // next time it builds the view.
                        SharedPrefsHelper.getInstance().saveUserInfo(getActivity(), SharedPrefsHelper.getInstance().getPhoneNumber(getActivity()), myInfoEntity);
                    }
                }
            }));

        } else {
            // Signed-out state: a sign-in label, a slogan and the default icon.
            tv_nick_name.setText("登录"+AppContext.resources.getString(R.string.gjk));
            tv_account_my.setText("公交实时查询，等车不再盲目");
            Glide.with(this).load(R.mipmap.user_icon_tx).into(iv_head);
        }
    }
    //收到数据同步事件后刷新用户信息
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onDataSynEvent(DataSynEvent event) {
        refreshUserInfo();

    }
}

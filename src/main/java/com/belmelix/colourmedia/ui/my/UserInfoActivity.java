/*
 * Displays and edits the signed-in user's profile, which covers the nickname, sex, avatar and
 * phone number, and offers logout. onCreate first fills the screen from the profile cached in
 * shared preferences and the locally saved avatar. If the phone number is marked as logged in, it
 * then fetches fresh data from the server. Nickname and avatar changes come back through
 * onActivityResult from other screens, while sex is changed through a dialog. Each change is
 * posted to the server as an encrypted user/modify query in form field "d", and the calling screen
 * receives result 200 after a rename and 500 on logout.
 */
package com.belmelix.colourmedia.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.common.view.SexCheckDialog;
import com.belmelix.colourmedia.common.view.ShapeBitmapTransform;
import com.belmelix.colourmedia.data.event.EventRefreshUserIcon;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.FormatUtils;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.title_bar_center_tv)
    TextView mCenterText;
    @BindView(R.id.title_bar_left_fl)
    FrameLayout titleBarLeft;
    @BindView(R.id.ll_user_name)
    LinearLayout ll_user_name;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    @BindView(R.id.tv_user_number)
    TextView tv_user_number;
    @BindView(R.id.tv_sex)
    TextView tv_sex;
    @BindView(R.id.tv_signtime)
    TextView tv_signtime;
    @BindView(R.id.rl_image_head)
    RelativeLayout rl_image_head;
    @BindView(R.id.iv_head_image)
    ImageView iv_head_image;
    @BindView(R.id.tv_exitLogin)
    TextView tv_exitLogin;
    @BindView(R.id.ll_user_sex)
    LinearLayout ll_user_sex;
    @BindView(R.id.ll_userMobile)
    LinearLayout ll_userMobile;
    /**
     * Path of the last image chosen in the picker.
     */
    private String headImagePath;
    /**
     * Counts taps on the phone row within the current 1.5-second window; clickResetHandler sets it
     * back to zero.
     */
    private int clickCount = 0;//点击次数

    /**
     * The handler is created with the activity on the main thread, so the reset runs on the same
     * thread that increments clickCount. Message 1 is the only one it handles.
     */
    private Handler clickResetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    clickCount = 0;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        UiUtils.setFullScreen(getWindow());
        ButterKnife.bind(this);
        mCenterText.setText("个人信息");

        ll_user_name.setOnClickListener(this);
        ll_user_sex.setOnClickListener(this);
        rl_image_head.setOnClickListener(this);
        ll_userMobile.setOnClickListener(this);
        tv_exitLogin.setOnClickListener(this);
        titleBarLeft.setOnClickListener(this);

        // The phone number passed by the caller is both displayed and used as the key for the
        // cached profile.
        String userMobileNumber = getIntent().getStringExtra("userMobileNumber");
        tv_user_number.setText(userMobileNumber);
        // The cached profile lets the screen show the name, avatar and sex without waiting for the
        // network. It is null when nothing has been saved for this number.
        MyInfoEntity userInfo = SharedPrefsHelper.getInstance().getUserInfo(this, userMobileNumber);
        if (userInfo != null) {
            tv_user_name.setText(userInfo.getData().getNick());
            // big.png is the 300-pixel avatar that onActivityResult writes to app storage. When
            // the file is absent, the default icon is shown instead, and either image is cropped
            // to a circle.
            Glide.with(this)
                    .load(getFilesDir().getPath() + "/big.png")
                    .placeholder(R.mipmap.user_icon_tx)
                    .error(R.mipmap.user_icon_tx)
                    .bitmapTransform(new Transformation[]{new ShapeBitmapTransform(this, ShapeBitmapTransform.SHAPE_CIRCLE)})
                    .into(iv_head_image);
            // Sex 0 is shown as female and any other value as male; showSexDialog sends values
            // with the same meaning.
            if (userInfo.getData().getSex() == 0) {
                tv_sex.setText("女");
            } else {
                tv_sex.setText("男");
            }
        }

        //登录了去请求
        if (SharedPrefsHelper.getInstance().getBoolean(this, SharedPrefsHelper.getInstance().getPhoneNumber(this))) {
            // This request is made only when the boolean stored under the saved phone number is
            // true. Its result replaces the cached values already on screen.
            ServiceHolder.deviceService.getMyInfo("user/info?").compose(ServiceHolder.<MyInfoEntity>transformer()).subscribe(new DialogSubscriber<MyInfoEntity>() {

                @Override
                public void onNext(MyInfoEntity myInfo) {
                    bindUserInfo(myInfo);
                }

                public void bindUserInfo(MyInfoEntity myInfo) {
                    // A response without data leaves the cached values on screen.
                    if (myInfo.getData() != null) {
                        final MyInfoEntity.DataBean user = myInfo.getData();
                        tv_user_name.setText(user.getNick());
                        if (user.getSex() == 0) {
                            tv_sex.setText("女");
                        } else {
                            tv_sex.setText("男");
                        }
                        // The network result can arrive after the activity is gone. On API 17 and
                        // later, isDestroyed skips the avatar load; on older versions, the
                        // RuntimeException that Glide throws for a destroyed activity is swallowed
                        // instead.
                        try {
                            //根据生命周期判断，当Activity已经结束的时候，不去做任何操作
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (!isDestroyed()) {
                                    Glide.with(UserInfoActivity.this)
                                            .load(user.getBhead())
                                            .bitmapTransform(new Transformation[]{new ShapeBitmapTransform(UserInfoActivity.this, ShapeBitmapTransform.SHAPE_CIRCLE)})
                                            .into(iv_head_image);
                                }
                            } else {
                                Glide.with(UserInfoActivity.this)
                                        .load(user.getBhead())
                                        .bitmapTransform(new Transformation[]{new ShapeBitmapTransform(UserInfoActivity.this, ShapeBitmapTransform.SHAPE_CIRCLE)})
                                        .into(iv_head_image);
                            }
                        } catch (RuntimeException e) {

                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.rl_image_head:
                //打开选择图片对话框
                ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, true, false, true);

                break;
            case R.id.ll_user_name:
                openChangeName();
                break;
            case R.id.ll_user_sex:
                //设置性别
                String sex = tv_sex.getText().toString().trim();
                showSexDialog(sex);
                break;
            case R.id.ll_userMobile:
                // Hidden sign-in time: the first tap starts a 1.5-second window, and the fourth
                // tap inside it reveals the formatted time stored in preferences. For example,
                // taps at 0, 0.3, 0.6 and 0.9 s show it, while taps one to three keep it
                // invisible. After the reset message the count restarts, so the next tap hides the
                // time again and opens a new window.
                if (clickCount == 0) {
                    clickResetHandler.sendEmptyMessageDelayed(1, 1500);//多久后重置为0
                }
                clickCount++;
                if (clickCount > 3) {
                    tv_signtime.setText(FormatUtils.formatDateTime(SharedPrefsHelper.getInstance().getTime(this)));
                    tv_signtime.setVisibility(View.VISIBLE);
                } else {
                    tv_signtime.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tv_exitLogin:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出登录吗");
        builder.setTitle("退出登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 在该方法中设置确定按钮的动作
                setResult(500);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showSexDialog(String sex) {
        SexCheckDialog sexCheckDialog = new SexCheckDialog(this, sex);
        sexCheckDialog.setOnSexSelectedListener(new SexCheckDialog.OnSexSelectedListener() {
            @Override
            public void onSexSelected(int number) {
                // Dialog choice 0 shows male and sends "1", and choice 1 shows female and sends
                // "0". Any other number leaves the label unchanged but still sends "0".
                String sex = "0";
                if (number == 0) {
                    tv_sex.setText("男");
                    sex = "1";
                } else if (number == 1) {
                    tv_sex.setText("女");
                    sex = "0";
                }
                updateSex(sex);
            }
        });
        sexCheckDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 打开修改昵称界面
     */
    private void openChangeName() {
        Intent intent = new Intent(this, ChangeNameActivity.class);
        // Request code 0 ties the reply to the rename branch in onActivityResult.
        intent.putExtra(ChangeNameActivity.EXTRA_USERNAME, tv_user_name.getText().toString().trim());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 接收修改过的用户名信息，返回到我的界面
         */
        if (requestCode == 0 && resultCode == ChangeNameActivity.RESULT_NAME_CHANGED) {
            String username = data.getStringExtra(ChangeNameActivity.EXTRA_USERNAME);
            if (username != null) {
                tv_user_name.setText(username);
                Intent backIntent = new Intent();
                backIntent.putExtra("usernameback", username);
                setResult(200, backIntent);
                updateNickname(username);
            }
        }

        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            ArrayList<String> outputList = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
            // Only the first returned path is used, which matches the single-selection mode the
            // picker was opened in.
            headImagePath = outputList.get(0);
            // The preview is shown before decoding, so it appears even when decoding then fails
            // and the method returns without saving or uploading anything.
            Glide.with(this).load(new File(outputList.get(0))).bitmapTransform(new Transformation[]{new ShapeBitmapTransform(this, ShapeBitmapTransform.SHAPE_CIRCLE)}).into(iv_head_image);
            Bitmap headBitmap = BitmapFactory.decodeFile(outputList.get(0));
            if (headBitmap == null) {
                return;
            }
            // 获得图片的宽，高
            int srcWidth = headBitmap.getWidth();
            int srcHeight = headBitmap.getHeight();
            // 计算缩放比例
            Matrix littlematrix = new Matrix();
            // Each size is scaled per axis to a fixed square, so the aspect ratio is not kept. A
            // 600×400 photo gets factors 50/600≈0.083 and 50/400=0.125 and becomes 50×50; the 180
            // and 300 versions work the same way.
            float sLittle = ((float) 50) / srcWidth;
            littlematrix.postScale(sLittle, ((float) 50) / srcHeight);
            Bitmap bm_little = Bitmap.createBitmap(headBitmap, 0, 0,
                    srcWidth, srcHeight, littlematrix,
                    true);
            Matrix normalmatrix = new Matrix();
            float sNormal = ((float) 180) / srcWidth;
            normalmatrix.postScale(sNormal, ((float) 180) / srcHeight);
            Bitmap bm_normal = Bitmap.createBitmap(headBitmap, 0, 0,
                    srcWidth, srcHeight, normalmatrix,
                    true);
            Matrix bigmatrix = new Matrix();
            float sBig = ((float) 300) / srcWidth;
            bigmatrix.postScale(sBig, ((float) 300) / srcHeight);
            Bitmap bm_big = Bitmap.createBitmap(headBitmap, 0, 0,
                    srcWidth, srcHeight, bigmatrix,
                    true);
            FileOutputStream fos_little = null;
            FileOutputStream fos_normal = null;
            FileOutputStream fos_big = null;
            // The three PNGs overwrite the previous files in app storage, and big.png is what
            // onCreate shows next time. The upload starts only after all three files are written
            // and closed, because uploadHeadImage reads them back from disk. An IOException is
            // logged and no upload happens.
            try {
                fos_little = new FileOutputStream(new File(this.getFilesDir() + "/" + "little.png"));
                fos_normal = new FileOutputStream(new File(this.getFilesDir() + "/" + "normal.png"));
                fos_big = new FileOutputStream(new File(this.getFilesDir() + "/" + "big.png"));
                bm_little.compress(Bitmap.CompressFormat.PNG, 100, fos_little);
                bm_normal.compress(Bitmap.CompressFormat.PNG, 100, fos_normal);
                bm_big.compress(Bitmap.CompressFormat.PNG, 100, fos_big);
                fos_little.close();
                fos_normal.close();
                fos_big.close();
                uploadHeadImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadHeadImage() {
        // The query carries uid and token from preferences. It is encrypted to hex with the app's
        // prefix and key and sent as field "d", followed by the three images as repeated "head[]"
        // parts in the order little, normal, big.
        String urlEncrypt = "user/modify?" + "uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this);
        String encryptParam = AesCrypto.encryptToHex(urlEncrypt, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        MediaType imageType = MediaType.parse("image/png");
        OkHttpClient mOkHttpClient = new OkHttpClient();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("d", encryptParam)
                .addFormDataPart("head[]", new File(this.getFilesDir() + "/" + "little.png").getName(), RequestBody.create(imageType, new File(this.getFilesDir() + "/" + "little.png")))
                .addFormDataPart("head[]", new File(this.getFilesDir() + "/" + "normal.png").getName(), RequestBody.create(imageType, new File(this.getFilesDir() + "/" + "normal.png")))
                .addFormDataPart("head[]", new File(this.getFilesDir() + "/" + "big.png").getName(), RequestBody.create(imageType, new File(this.getFilesDir() + "/" + "big.png")))
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID XX")
                .url(AppConfig.SERVER_URL)
                .post(requestBody)
                .build();
        // OkHttp invokes these callbacks on a background thread, so the toast and the bus event
        // are posted to the main handler. A response that is not successful triggers nothing.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContext.context, "头像上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BusUtil.post(new EventRefreshUserIcon(true));
                        }
                    });
                }

            }
        });
    }

    /**
     * 同步用户昵称到服务器
     */
    private void updateNickname(String userName) {
        // The nickname is Uri-encoded so that spaces, '&', '=' or non-ASCII characters stay inside
        // the nick parameter instead of splitting the query; for example, "a&b" becomes "a%26b".
        String urlEncrypt = "user/modify?" + "uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this) + "&nick=" + Uri.encode(userName);
        String encryptParam = AesCrypto.encryptToHex(urlEncrypt, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("d", encryptParam)
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID XX")
                .url(AppConfig.SERVER_URL)
                .post(requestBody)
                .build();
        // The outcome is ignored: the name on screen was already updated and is not reverted if
        // the request fails.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    /**
     * 同步用户性别
     */
    private void updateSex(final String sex) {
        // sex is "1" or "0" from showSexDialog, so it is appended without encoding.
        String urlEncrypt = "user/modify?" + "uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this) + "&sex=" + sex;
        String encryptParam = AesCrypto.encryptToHex(urlEncrypt, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("d", encryptParam)
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID XX")
                .url(AppConfig.SERVER_URL)
                .post(requestBody)
                .build();
        // The outcome is only logged, and the label keeps the new value even if the request fails.
        // body().string() reads the whole response body and consumes it.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("111111", "2222222");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("222222", "3333333" + response.body().string());
            }
        });
    }
}

/*
 * Composes and posts a headline: the user picks one of up to three display tiers, types text and
 * sends it. onCreate hides the root, then loads the tiers through an md5-checked cache and the
 * user's gold balance over the network, and asks for the keyboard. The tiers fill three fixed rows
 * whose tags hold the tier ids. selectedRuleId is set to the first tier on load and changed by row
 * clicks, and the send button posts it with the trimmed text. ContentWatcher enables sending only
 * while the box has text and keeps the counter up to date.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.view.ContainsEmojiEditTextCopy;
import com.belmelix.colourmedia.data.response.HeadNewsRule;
import com.belmelix.colourmedia.data.response.MySelfRedBagInfo;
import com.belmelix.colourmedia.data.response.OnlyState;
import com.belmelix.colourmedia.ui.my.MyGoldActivity;
import com.belmelix.common.base.TitleBarActivity;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.ActivityStack;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.JsonUtils;
import com.belmelix.common.utils.SpUtils;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import java.util.List;

/**
 * @info 发布头条
 */
public class SendNewsActivity extends TitleBarActivity {

  @BindView(R.id.one_parent)
  LinearLayout mOneParent;
  @BindView(R.id.rule_one)
  TextView mRuleOne;
  @BindView(R.id.rule_one_money)
  TextView mRuleOneMoney;
  @BindView(R.id.one_img)
  ImageView mOneImg;
  @BindView(R.id.two_parent)
  LinearLayout mTwoParent;
  @BindView(R.id.rule_two)
  TextView mRuleTwo;
  @BindView(R.id.rule_two_money)
  TextView mRuleTwoMoney;
  @BindView(R.id.two_img)
  ImageView mTwoImg;
  @BindView(R.id.three_parent)
  LinearLayout mThreeParent;
  @BindView(R.id.rule_three)
  TextView mRuleThree;
  @BindView(R.id.rule_three_money)
  TextView mRuleThreeMoney;
  @BindView(R.id.three_img)
  ImageView mThreeImg;
  @BindView(R.id.my_gold)
  TextView mMyGold;
  @BindView(R.id.et_content)
  ContainsEmojiEditTextCopy mEtContent;
  @BindView(R.id.compare)
  TextView mCompare;
  @BindView(R.id.root)
  LinearLayout mRoot;
  /**
   * Tier id to post with. It stays null until loadRules fills the first row, and the send handler
   * refuses to post while it is empty.
   */
  private String selectedRuleId;
  /**
   * Message 1 shows the soft keyboard for the content box; onCreate sends it with a delay.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          InputMethodManager imm = ((InputMethodManager) mEtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
          imm.showSoftInput(mEtContent, 0);
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_send_news);
    ButterKnife.bind(this);
    // Stays hidden until loadRules has at least one tier to show.
    mRoot.setVisibility(View.INVISIBLE);
    centerText.setText("发布头条");
    rightText.setText("发送");
    rightText.setVisibility(View.VISIBLE);
    // Send starts disabled; ContentWatcher enables it once text is entered and attaches its click
    // listener then.
    rightText.setClickable(false);//默认不能点击
    //设置底部内容
    loadRules();
    //设置头部金币信息
    loadGoldAmount();
    // The watcher drives the counter and the send button; after it is attached, the keyboard is
    // requested 150 ms later through handler message 1.
    mEtContent.addTextChangedListener(new ContentWatcher());
    //弹出键盘
    handler.sendEmptyMessageDelayed(1, 150);
  }

  private void loadGoldAmount() {
    // The query path carrying uid and token is AES-encrypted to a hex string with keys from
    // PrefKeys, and that string is what the request sends.
    String encryptedQuery = AesCrypto.encryptToHex("bonus/amount?uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this), PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
    addSubscription(ServiceHolder.deviceService.getMySelfRedBag(encryptedQuery).compose(ServiceHolder.ioToMainTransformer()).subscribe(new DialogSubscriber<MySelfRedBagInfo>() {

      @Override
      public void onNext(MySelfRedBagInfo mySelfRedBagInfo) {
        super.onNext(mySelfRedBagInfo);
        //拿到金币信息
        MySelfRedBagInfo.DataBean data = mySelfRedBagInfo.data;
        // Only the gold field of the reply's data is shown.
        mMyGold.setText("我的金币：" + data.gold);
      }

      @Override
      public void onCompleted() {
        super.onCompleted();
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
      }
    }));
  }

  private void loadRules() {
    // The last reply is cached as JSON; with no cache, "{}" parses to an object whose md5 is
    // empty.
    String cachedJson = SpUtils.getString("HEAD_NEWS_RULE_CACHE", "{}");
    final HeadNewsRule cachedRules = JsonUtils.fromJson(cachedJson, HeadNewsRule.class);

    // An empty md5 is sent as "0", and the server's reuse flag in the reply decides whether the
    // cached list still applies.
    String md5 = TextUtils.isEmpty(cachedRules.md5) ? "0" : cachedRules.md5;
    addSubscription(ServiceHolder.deviceService.getHeadNewsRule("head/rule?", md5).compose(ServiceHolder.ioToMainTransformer()).subscribe(new DialogSubscriber<HeadNewsRule>() {
      @Override
      public void onNext(HeadNewsRule headNewsRule) {
        //接口返回数据
        if (TextUtils.equals("success", headNewsRule.status)) {
          List<HeadNewsRule.DataEntity> listData;
          // With reuse "1" the cached list is used; otherwise the new reply overwrites the cache
          // and its own list is used.
          if (TextUtils.equals(headNewsRule.reuse, "1")) {//需要使用缓存数据
            listData = cachedRules.data;
          } else {
            //不能使用缓存，缓存所给数据
            SpUtils.put("HEAD_NEWS_RULE_CACHE", JsonUtils.toJson(headNewsRule));
            listData = headNewsRule.data;
          }
          //顺序是固定的
          if (listData != null && listData.size() > 0) {
            // Only indexes 0 to 2 have a row, so the switch skips any further tiers. Each row's
            // tag keeps its tier id for onClick.
            for (int i = 0; i < listData.size(); i++) {
              HeadNewsRule.DataEntity dataEntity = listData.get(i);
              switch (i) {
                // The first tier becomes the default selectedRuleId as soon as rules load.
                case 0:
                  mRuleOne.setText(dataEntity.name);
                  mRuleOneMoney.setText(dataEntity.price);
                  mOneParent.setTag(dataEntity.id);

                  //强制选中第一个,后续来判断,发布是否可以使用
                  selectedRuleId = dataEntity.id;

                  break;
                case 1:
                  mRuleTwo.setText(dataEntity.name);
                  mRuleTwoMoney.setText(dataEntity.price);
                  mTwoParent.setTag(dataEntity.id);
                  break;
                case 2:
                  mRuleThree.setText(dataEntity.name);
                  mRuleThreeMoney.setText(dataEntity.price);
                  mThreeParent.setTag(dataEntity.id);
                  break;
              }
            }
            // The screen appears only after at least one tier is filled in; an empty, non-success
            // or failed reply leaves it hidden.
            mRoot.setVisibility(View.VISIBLE);
          }
        }
      }
    }));
  }


  /**
   * The tier rows are mutually exclusive. Each click styles one row as selected and the other two
   * as not, then takes its id from the row tag set in loadRules.
   */
  @OnClick({R.id.one_parent, R.id.two_parent, R.id.three_parent, R.id.earn_cash})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.one_parent:
        selectRuleOne(true);
        selectRuleTwo(false);
        selectRuleThree(false);
        // The tag is the tier id stored by loadRules; a row that loadRules never filled has a null
        // tag, and that null becomes selectedRuleId.
        selectedRuleId = (String) mOneParent.getTag();
        break;
      case R.id.two_parent:
        selectRuleOne(false);
        selectRuleTwo(true);
        selectRuleThree(false);
        selectedRuleId = (String) mTwoParent.getTag();
        break;
      case R.id.three_parent:
        selectRuleOne(false);
        selectRuleTwo(false);
        selectRuleThree(true);
        selectedRuleId = (String) mThreeParent.getTag();
        break;
      case R.id.earn_cash://赚现金页面
        ActivityStack.startActivity(this, MyGoldActivity.class);
        break;
    }
  }

  /**
   * 选中选项1样式
   *
   * @param selected 是否选中
   */
  private void selectRuleOne(boolean selected) {
    // All three rows go through styleFor and applyStyle, so they differ only in the views passed
    // in.
    int[] style = styleFor(selected);
    applyStyle(mOneParent, mRuleOne, mRuleOneMoney, mOneImg, style);
  }

  private void selectRuleTwo(boolean selected) {
    int[] style = styleFor(selected);
    applyStyle(mTwoParent, mRuleTwo, mRuleTwoMoney, mTwoImg, style);
  }

  private void selectRuleThree(boolean selected) {
    int[] style = styleFor(selected);
    applyStyle(mThreeParent, mRuleThree, mRuleThreeMoney, mThreeImg, style);
  }

  // 抽取公共样式
  private int[] styleFor(boolean selected) {
    // Returns {background, text colour, coin icon, flag visibility as 1 or 0}, and applyStyle
    // reads the entries by these positions.
    int rootBg = selected ? R.drawable.bg_new_buy_yes : R.drawable.bg_new_buy_no;
    int textColor = selected ? R.color.publish_buy_yes : R.color.publish_buy_no;
    int coin = selected ? R.mipmap.head_news_coin_yes : R.mipmap.head_news_coin_no;
    int imgVisible = selected ? 1 : 0;
    return new int[]{rootBg, textColor, coin, imgVisible};
  }

  private void applyStyle(LinearLayout root, TextView head, TextView price, ImageView flag, int[] style) {
    int rootBg = style[0];
    int textColorRes = style[1];
    int coinRes = style[2];
    int flagVisible = style[3];
    root.setBackgroundResource(rootBg);
    // Name and price share the text colour, and the coin drawable goes to the left of the price.
    head.setTextColor(AppContext.resources.getColor(textColorRes));
    price.setTextColor(AppContext.resources.getColor(textColorRes));
    price.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(coinRes), null, null, null);
    // INVISIBLE rather than GONE, so the row keeps its layout when the flag is hidden.
    flag.setVisibility(flagVisible == 0 ? View.INVISIBLE : View.VISIBLE);
  }

  class ContentWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      //内容变化,获取内容长度
      int length = mEtContent.getText().toString().length();
      // The counter shows the untrimmed length, so twelve characters including spaces show as
      // "12/50".
      mCompare.setText(length + "/50");
      // With no text the send button is greyed out and unclickable again.
      if (length <= 0) {
        rightText.setTextColor(getResources().getColor(com.belmelix.common.R.color.title_bar_right_text));
        rightText.setClickable(false);
      } else {
        //允许点击
        rightText.setTextColor(Color.parseColor("#ff4200"));
        rightText.setClickable(true);
        // A new listener is set on each change while text is present, and each one replaces the
        // last, so one tap posts once.
        rightText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            //检验选中状态
            String editString = UiUtils.getTrimmedText(mEtContent);
            // The tier is checked before the text. The text is trimmed, so a box holding only
            // spaces enables the button but is refused here.
            if (TextUtils.isEmpty(selectedRuleId)) {
              UiUtils.showLongToast("请选择展示模式");
              return;
            } else if (TextUtils.isEmpty(editString)) {
              UiUtils.showLongToast("请输入内容");
              return;
            }
            //发送头条
            addSubscription(ServiceHolder.deviceService.saveRule("head/add?", selectedRuleId, editString).compose(ServiceHolder.ioToMainTransformer()).subscribe(new DialogSubscriber<OnlyState>() {
              @Override
              public void onNext(OnlyState onlyState) {
                // Any detail message from the server is shown whatever the status, but the screen
                // closes only on "success".
                if (!TextUtils.isEmpty(onlyState.detail)) {
                  UiUtils.showLongToast(onlyState.detail);
                }
                if (TextUtils.equals(onlyState.status, "success")) {
                  finish();
                }
              }

              @Override
              public void onError(Throwable e) {
                // On a request error the screen stays open with the text intact, so the user can
                // send again.
                super.onError(e);
                //失败
                UiUtils.showLongToast("发布失败,请在网络畅通时重试");
              }
            }));
          }
        });

      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }
}

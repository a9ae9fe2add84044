/*
 * Drives the personal-center screen: a vertical pager whose first page shows the signed-in user's
 * profile, ride counters and shortcut rows, and whose second page lists explanation entries built
 * from string arrays. Login state comes from ACache: a non-empty access_token means signed in, and
 * user_id, user_phone, user_info and the IS_CHECKED flags are read from the same cache. initUI
 * builds both pages and starts the profile and message requests; onResume calls showView to redraw
 * from the cache; loadUser and getUserStatus refresh the cache from the server. Photo and nickname
 * taps either route at once from the verification flags or store a pending action in needDoJson
 * for getUserStatus to finish, and onActivityResult passes some child result codes up to the
 * caller.
 */
package com.obroro.zhipin.controller.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.common.ObservableScrollView;
import com.obroro.zhipin.common.viewpager.VerticalViewPager;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.controller.callcenter.UserServiceActivity_;
import com.obroro.zhipin.controller.login.BindCard2Activity_;
import com.obroro.zhipin.controller.login.IdentifyVerify2Activity_;
import com.obroro.zhipin.controller.login.Login2Activity_;
import com.obroro.zhipin.controller.login.RegisterActivity_;
import com.obroro.zhipin.controller.login.VerifyFinish2Activity_;
import com.obroro.zhipin.controller.wallet.RideCouponActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.RegisterHelper;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.http.interfaces.IGetInviteCodeConfig;
import com.obroro.zhipin.interfaces.ILoginNotice;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.model.MsgListModel;
import com.obroro.zhipin.model.UserInfoModel;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.DisplayUtil;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.ImageLoaderManager;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.StringUtils;
import com.obroro.zhipin.util.WindowInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for scroll changes, login notices and event-bus LoginModel.Data posts; TagAndCode
 * supplies removeList, the cache keys cleared before registration.
 */
@EActivity(R.layout.activity_mycenter)
public class MyCenterActivity extends BaseBackActivity implements ObservableScrollView.OnScrollChangedListener, ILoginNotice, TagAndCode {
    private String TAG = "mTag MyCenterActivity ";

    /**
     * Intent extra key under which the invitation screen receives the last photo URL seen, which
     * may still be null.
     */
    public static String keyHeadViewUrl = "keyHeadViewUrl";

    /**
     * Access token read once in initUI; getMsg needs this copy to be non-empty, while checkLogin
     * rereads the cache on every call instead.
     */
    String token;
    ConstraintLayout mLayNickName;
    CircleImageView mIvPhoto;
    RelativeLayout mLayoutTitle;
    TextView mTvNickName;
    TextView mTvCheckStatus;
    Button mBtnLogin;
    TextView mTvRide;
    TextView mTvSave;
    TextView mTvCreditScore;
    /**
     * Unread indicator on the message row; it starts hidden and is shown by getMsg only when the
     * server list has at least one entry.
     */
    View msgDot;
    /**
     * Ride and saving counters block, visible only while signed in.
     */
    View layoutRidingInfo;
    /**
     * Link on the profile page that flips the pager to the instructions page; visible only while
     * signed out.
     */
    View skipToInstruction;
    View layoutRideCoupon;
    /**
     * Last photo URL with escaped slashes undone, handed to the invitation screen.
     */
    String imageUrl;

    /**
     * Cached user_id, set in initUI only when a token exists, so while signed out it stays null
     * and getMsg returns early.
     */
    String userId = null;
    /**
     * Message list from the last successful getMsg, passed to the message screen as an extra; null
     * until that call succeeds.
     */
    MsgListModel.Data msgData = null;
    View defaultView = null;
    View instructions = null;
    VerticalViewPager centerViewPager = null;
    View centerView = null;
    /**
     * Set in initUI to the window height minus a 45dp bar and to the window width; initUI's locals
     * of the same names hide these while the pages are sized.
     */
    int height = -1;
    int width = -1;

    private ACache mACache;
    /**
     * Credit score from the last successful loadUser, passed on to the credit screen; 0 until
     * then.
     */
    int score;
    /**
     * Created in goRegister together with the register helper; onDestroy drops its pending posts,
     * so a delayed register launch does not run after the screen is destroyed.
     */
    Handler delayHandler;

    /**
     * Runs once the layout is set: reads the login state, builds both pager pages by hand, wires
     * their clicks and starts the profile and message requests; showView later touches the views
     * found here.
     */
    @AfterViews
    void initUI() {
        StatusUtil.statusBarImmersive(this, false, 0);
        mACache = ACache.get(this);
        token = mACache.getAsString("access_token");
        // user_id is read only when a token exists, so a leftover id without a token is ignored.
        if (!TextUtils.isEmpty(token)) {
            userId = mACache.getAsString("user_id");
        }
        centerViewPager = findViewById(R.id.center_view_pager);
        centerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("mTag", "onPageScrolled: position off set "+positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Returning to the profile page makes it focusable again.
                if(position == 0) {
                    defaultView.setFocusable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both pages draw under the status bar, so their top areas are padded down by its height.
        int statusHeight = StatusUtil.getStatusHeight(this);
        RelativeLayout title = findViewById(R.id.layout_my_title);
        title.setPadding(0, statusHeight, 0, 0);

        WindowInfo info = new WindowInfo(this);
        // These locals hide the fields of the same name; the fields are set further down from a
        // second WindowInfo.
        int width, height;
        width = info.getWidth();

        height = info.getHeight();
        centerView = findViewById(R.id.center_view);
        LayoutInflater inflater= getLayoutInflater();
        // Inflated with no parent, since the page is added to the pager by hand at the end of
        // initUI.
        defaultView = inflater.inflate(R.layout.layout_login, null);
        LinearLayout bg = defaultView.findViewById(R.id.layout_my_bg);
        bg.setPadding(0, statusHeight, 0, 0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bg.getLayoutParams();
        params.width = width;
        // The header is two thirds as tall as it is wide: for a 1080-pixel width, 1080f/3*2 gives
        // 720; for 1000 it gives 666.67, truncated to 666 by the cast.
        params.height = (int)((float)width/3*2);
        bg.setLayoutParams(params);

        ViewPager.LayoutParams pagerParams = new ViewPager.LayoutParams();
        pagerParams.width = width;
        // The profile page gets twice the window height, so it is taller than the screen.
        pagerParams.height =  height + height;
        defaultView.setLayoutParams(pagerParams);

        mIvPhoto = defaultView.findViewById(R.id.iv_photo);
        mLayNickName = defaultView.findViewById(R.id.layout_nickname);
        mTvNickName = defaultView.findViewById(R.id.tv_nickname);
        mTvCheckStatus = defaultView.findViewById(R.id.tv_status);
        mBtnLogin = defaultView.findViewById(R.id.btn_login);
        mTvRide = defaultView.findViewById(R.id.tv_ride);
        mTvSave = defaultView.findViewById(R.id.tv_save);
        mTvCreditScore = defaultView.findViewById(R.id.btn_credit);

        // All these rows share layoutLoginListener, which branches on the clicked view id.
        defaultView.findViewById(R.id.layout_my_route).setOnClickListener(layoutLoginListener);
        defaultView.findViewById(R.id.layout_my_msg).setOnClickListener(layoutLoginListener);
        defaultView.findViewById(R.id.layout_invitation).setOnClickListener(layoutLoginListener);
        defaultView.findViewById(R.id.layout_guide).setOnClickListener(layoutLoginListener);
        msgDot = defaultView.findViewById(R.id.msg_dot);
        // Hidden until getMsg finds at least one message.
        msgDot.setVisibility(View.GONE);
        mLayNickName.setOnClickListener(layoutLoginListener);
        skipToInstruction = defaultView.findViewById(R.id.skip_to_login);
        skipToInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerViewPager.setCurrentItem(1);
            }
        });
        layoutRidingInfo = defaultView.findViewById(R.id.layout_riding_info);
        layoutRideCoupon = defaultView.findViewById(R.id.layout_my_coupons);
        layoutRideCoupon.setOnClickListener(layoutLoginListener);
        // Signed in: show the counters, hide the link to the instructions page and fetch the
        // profile; showView repeats these visibility changes on each resume.
        if(checkLogin()) {
            layoutRidingInfo.setVisibility(View.VISIBLE);
            skipToInstruction.setVisibility(View.GONE);
            userId = mACache.getAsString("user_id");
            loadUser(userId);
        }
        mBtnLogin.setOnClickListener(layoutLoginListener);
        mIvPhoto.setOnClickListener(layoutLoginListener);

        WindowInfo info1 = new WindowInfo(this);
        // The field height is the window height less the pixel value DisplayUtil.dip2px gives for
        // 45dp.
        this.height = info1.getHeight() - DisplayUtil.dip2px(this, 45);
        this.width = info1.getWidth();

        // Second pager page; its padded top link returns to the profile page.
        instructions = inflater.inflate(R.layout.layout_instruction, null);
        instructions.findViewById(R.id.skip_to_login_p).setPadding(0, statusHeight,0,0);
        instructions.findViewById(R.id.skip_to_login_p).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerViewPager.setCurrentItem(0);
            }
        });

        // Pairs each title with the detail at the same index; the loop runs over titles, so
        // details needs at least as many entries or the index goes out of bounds.
        ArrayList<String[]> list = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.explain_title);
        String[] details = getResources().getStringArray(R.array.explain_detail);
        for (int i = 0; i < titles.length; i++) {
            list.add(new String[]{titles[i], details[i]});
        }
        RecyclerView explanations = instructions.findViewById(R.id.rv_explain);
        explanations.setLayoutManager(new LinearLayoutManager(this));
        // Adds a fixed gap below every explanation item and no other offset.
        class MyDecoration extends RecyclerView.ItemDecoration {
            int mSpace;

            MyDecoration(int space) {
                this.mSpace = space;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = mSpace;
            }
        }
        // The gap is 29.4dp converted to pixels.
        explanations.addItemDecoration(new MyDecoration(DisplayUtil.dip2px(this, 29.4f)));
        // Binds each title and detail pair from list into an explain row; list is complete before
        // the adapter is set, so the count stays fixed.
        explanations.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Inflated with a null root, so the row's own root size attributes are dropped and
                // the layout manager supplies default params.
                return new MyViewHolder(inflater.inflate(R.layout.explain, null));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                ((MyViewHolder)viewHolder).setInfo(list.get(i));
            }

            @Override
            public int getItemCount() {
                return list.size();
            }

            class MyViewHolder extends RecyclerView.ViewHolder {
                TextView title;
                TextView detail;
                MyViewHolder(@NonNull View itemView) {
                    super(itemView);
                    title = itemView.findViewById(R.id.explain_title);
                    detail = itemView.findViewById(R.id.explain_detail);
                }

                /**
                 * info[0] is the title and info[1] the detail, matching how list is filled.
                 */
                void setInfo(String[] info) {
                    title.setText(info[0]);
                    detail.setText(info[1]);
                }
            }
        });
        // Both pages are added to the pager directly and the adapter then returns these same view
        // objects, so isViewFromObject can match them by equality.
        MyAdapter adapter = new MyAdapter();
        centerViewPager.setAdapter(adapter);
        centerViewPager.addView(defaultView);
        centerViewPager.addView(instructions);
        adapter.notifyDataSetChanged();
        // Loads messages only when signed in with a cached user_id.
        getMsg();
    }

    /**
     * Pager adapter over exactly two pre-built views, position 0 the profile page and 1 the
     * instructions page.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view.equals(o);
        }

        /**
         * Hands back the existing page without adding it to the container, relying on initUI
         * having added both pages already.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if(position == 0) {
                return defaultView;
            } else if(position == 1) {
                return instructions;
            }
            // Unreachable while getCount returns 2.
            return null;
        }

        /**
         * Removes the matching page from the pager by position.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if(position == 0) {
                container.removeView(defaultView);
            } else if(position == 1) {
                container.removeView(instructions);
            }
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Registers for event-bus delivery so getUserInfo can receive login data; onDestroy
     * unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventUtil.register(this);
    }

    /**
     * Redraws the profile page from the cache on every return, for example after login or after a
     * child screen changed the profile.
     */
    @Override
    protected void onResume() {
        super.onResume();

        showView();
    }

    @Override
    protected void onDestroy() {
        // Drops any delayed register launch before the screen goes away.
        if(delayHandler != null)
            delayHandler.removeCallbacksAndMessages(null);
        EventUtil.unregister(this);
        super.onDestroy();
    }

    /**
     * Picks one of two layouts from checkLogin. Signed in with cached user_info, it fills name,
     * photo and counters from the cache and either shows the stored verification result or asks
     * the server; with no cached user_info it shows the masked phone and the default photo and
     * calls loadUser. Signed out, it shows the login button and resets the in-memory flags.
     */
    private void showView() {
        if (checkLogin()) {
            mLayNickName.setVisibility(View.VISIBLE);
            mBtnLogin.setVisibility(View.GONE);
            String phone = mACache.getAsString("user_phone");
            userData = (UserInfoModel.Data)mACache.getAsObject("user_info");
            if (userData != null) {
                String nickName = userData.getR1_User().getNickname();
                // An empty nickname falls back to the phone as StringUtils.getBarrierPhone formats
                // it.
                mTvNickName.setText(TextUtils.isEmpty(nickName) ? StringUtils.getBarrierPhone(phone) : nickName);
                String imgUrl = userData.getR1_User().getImageUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    // Undoes JSON-escaped slashes: each backslash-slash pair becomes a single
                    // slash.
                    imgUrl = imgUrl.replace("\\/", "/");
                    imageUrl = imgUrl;
                    ImageLoaderManager.setLoadPhoto(imgUrl, mIvPhoto);
                }
                mTvRide.setText(String.valueOf(userData.getR5_Riding()));
                mTvSave.setText(String.valueOf(userData.getR3_Save()));
                // Flags are stored as the strings "true" or "false"; a missing key reads as false.
                isChecked = "true".equals(mACache.getAsString("IS_CHECKED"));
                isCheckedSuccess = "true".equals(mACache.getAsString("IS_CHECKED_SUCCESS"));
                // A stored result is shown without a request; only when IS_CHECKED is not "true"
                // does getUserStatus run, refreshing the flags for the next resume.
                if (isChecked) {
                    if (isCheckedSuccess) {
                        showCheckedSuccess();
                    } else {
                        showCheckedFailed();
                    }
                } else {
                    getUserStatus(mACache.getAsString("user_id"));
                }
            } else {
                mIvPhoto.setImageResource(R.drawable.headphoto);
                mTvNickName.setText(StringUtils.getBarrierPhone(phone));
                loadUser(mACache.getAsString("user_id"));
            }
            // Visibility is changed only when it differs from the target.
            if(skipToInstruction.getVisibility() == View.VISIBLE)
                skipToInstruction.setVisibility(View.GONE);
            if(layoutRidingInfo.getVisibility() != View.VISIBLE)
                layoutRidingInfo.setVisibility(View.VISIBLE);
        } else {
            mLayNickName.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.VISIBLE);
            mIvPhoto.setImageResource(R.drawable.headphoto);
            // Clearing the in-memory flags sends the next photo or nickname tap through
            // getUserStatus; the cached strings are left unchanged.
            isChecked = false;
            isCheckedSuccess = false;
            if(skipToInstruction.getVisibility() != View.VISIBLE)
                skipToInstruction.setVisibility(View.VISIBLE);
            if(layoutRidingInfo.getVisibility() == View.VISIBLE)
                layoutRidingInfo.setVisibility(View.GONE);
        }
    }

    public void showCheckedFailed() {
        mTvCheckStatus.setText(R.string.status_check_failed);
    }

    public void showCheckedSuccess() {
        mTvCheckStatus.setText(R.string.status_check_success);
    }

    /**
     * Event-bus handler run on the main thread when a LoginModel.Data is posted: fetches profile
     * and verification status for that id, and the status reply can also finish any action still
     * pending in needDoJson.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserInfo(LoginModel.Data data) {
        loadUser(data.getR1_UserId());
        getUserStatus(data.getR1_UserId());
    }

    /**
     * Returns at once for an empty id and does nothing on a failed response or a null model. On
     * code API_CODE_OK it fills the name, photo, counters and credit line and caches the data as
     * user_info, which showView reads on each resume.
     */
    private void loadUser(final String userId) {
        if (TextUtils.isEmpty(userId)) return;
        apiHelper.getUserInfo(userId, getHttpUIDelegate(), "", new ApiCallback<UserInfoModel>() {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onApiCallback(HttpResponse rsp, UserInfoModel model) {
                super.onApiCallback(rsp, model);
                if (rsp.isSuccessful() == false) return;
                if (model == null) {
                    return;
                }
                if (model.code.equals(Config.API_CODE_OK)) {
                    String phone = mACache.getAsString("user_phone");
                    UserInfoModel.Data data = model.getData();
                    if (data != null) {
                        String nickName = data.getR1_User().getNickname();
                        mTvNickName.setText(TextUtils.isEmpty(nickName) ? StringUtils.getBarrierPhone(phone) : nickName);
                        String imgUrl = data.getR1_User().getImageUrl();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            imgUrl = imgUrl.replace("\\/", "/");
                            imageUrl = imgUrl;
                            ImageLoaderManager.setLoadPhoto(imgUrl, mIvPhoto);
                        }
                        mTvRide.setText(String.valueOf(data.getR5_Riding()));
                        mTvSave.setText(String.valueOf(data.getR3_Save()));
                        // Credit text is the credit_score string, a space, then the number, e.g.
                        // label + " " + 90.
                        mTvCreditScore.setText(getString(R.string.credit_score) + " " + data.getR4_Credit());
                        score = data.getR4_Credit();
                    }
                    mACache.put("user_info", data);
                }
            }
        });
    }

    /**
     * Opens the verify-finish screen for a result; a result code of 14 from any child also routes
     * here through onActivityResult.
     */
    public void goVerifyFinish() {
        startActivityForResult(new Intent(this, VerifyFinish2Activity_.class), REQUEST_GO_VERIFY_FINISH);
    }

    public void goBindBank() {
        startActivityForResult(new Intent(this, BindCard2Activity_.class), REQUEST_GO_BIND_BANK);
    }

    public void goIdentifyVerify() {
        startActivityForResult(new Intent(this, IdentifyVerify2Activity_.class), REQUEST_GO_IDENDITY_VERIFY);
    }

    public void goPersonal() {
        startActivityForResult(new Intent(this, PersonalDataActivity2_.class), REQUEST_GO_PERSONAL);
    }

    /**
     * Passes the last loaded credit score in a Bundle under EXTRA_CREDIT_INFO; this screen is
     * started without a result.
     */
    public void goCredit() {
        Bundle b = new Bundle();
        b.putInt("score", score);
        startActivity(new Intent(this, CreditActivity_.class).putExtra("EXTRA_CREDIT_INFO", b));
    }

    /**
     * Request codes for screens started for a result; of these, only REQUEST_GO_PERSONAL has its
     * own branch in onActivityResult.
     */
    final int REQUEST_GO_VERIFY_FINISH = 6;
    final int REQUEST_GO_BIND_BANK = 7;
    final int REQUEST_GO_IDENDITY_VERIFY = 8;
    final int REQUEST_GO_PERSONAL = 56;

    /**
     * Last user_info read from the cache, refreshed in showView and after each status reply.
     */
    UserInfoModel.Data userData = null;

    /**
     * Settings icon in the activity layout, bound through AndroidAnnotations rather than
     * layoutLoginListener.
     */
    @Click(R.id.iv_setting)
    void Click(View view) {
        switch (view.getId()) {
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingActiviy_.class));
                break;
        }
    }

    /**
     * Fetches the verification status and runs any pending action stored in needDoJson. Status "4"
     * caches IS_CHECKED and IS_CHECKED_SUCCESS as "true"; the rejected status "5" caches only
     * IS_CHECKED as "true". Any other status caches both as "false", so the next showView asks the
     * server again. With a pending "goPersonal", status "5" or "3" opens
     * verify-finish, "2" opens bind-bank, and "1" or "0" opens identify-verify. A pending
     * "goCredit" opens the credit screen for every listed status. needDoJson is cleared only when
     * an action runs; for any other status it stays set until the next click replaces it.
     */
    private void getUserStatus(String userID) {
        // With no user id no request is sent, so a pending needDoJson stays set.
        if (TextUtils.isEmpty(userID)) return;
        apiHelper.getUserStatus(userID, getHttpUIDelegate(), "", new ApiCallback<UserStatusModel>() {
            @Override
            public void onApiCallback(HttpResponse rsp, UserStatusModel model, boolean isHttpCache) {
                super.onApiCallback(rsp, model, isHttpCache);
                // A failed response leaves the flags and needDoJson as they were.
                if (rsp.isSuccessful() == false) return;
                if (model.code.equals(Config.API_CODE_OK)) {
                    if ("4".equals(model.getData().getR1_Status())) {
                        isChecked = true;
                        isCheckedSuccess = true;
                        mACache.put("IS_CHECKED", "true");
                        mACache.put("IS_CHECKED_SUCCESS", "true");
                        try {
                            if(needDoJson != null) {
                                String needDo = needDoJson.getString("action");
                                if ("goPersonal".equals(needDo)) {
                                    goPersonal();
                                    needDoJson = null;
                                } else if ("goCredit".equals(needDo)) {
                                    goCredit();
                                    needDoJson = null;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("5".equals(model.getData().getR1_Status())) {
                        isChecked = true;
                        isCheckedSuccess = false;
                        mACache.put("IS_CHECKED", "true");
                        mACache.put("IS_CHECKED_SUCCESS", "false");
                        // Unlike the status-4 branch, this one also checks has("action") before
                        // reading it.
                        if (needDoJson != null && needDoJson.has("action")) {
                            try {
                                String needDo = needDoJson.getString("action");
                                if ("goPersonal".equals(needDo)) {
                                    needDoJson = null;
                                    goVerifyFinish();
                                } else if ("goCredit".equals(needDo)) {
                                    goCredit();
                                    needDoJson = null;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        isChecked = false;
                        isCheckedSuccess = false;
                        mACache.put("IS_CHECKED", "false");
                        mACache.put("IS_CHECKED_SUCCESS", "false");
                        if ("3".equals(model.getData().getR1_Status())) {
                            if (needDoJson != null && needDoJson.has("action")) {
                                try {
                                    String needDo = needDoJson.getString("action");
                                    if ("goPersonal".equals(needDo)) {
                                        needDoJson = null;
                                        goVerifyFinish();
                                    } else if ("goCredit".equals(needDo)) {
                                        goCredit();
                                        needDoJson = null;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if ("2".equals(model.getData().getR1_Status())) {
                            if ((needDoJson != null) && needDoJson.has("action")) {
                                try {
                                    String needDo = needDoJson.getString("action");
                                    if ("goPersonal".equals(needDo)) {
                                        needDoJson = null;
                                        goBindBank();
                                    } else if ("goCredit".equals(needDo)) {
                                        goCredit();
                                        needDoJson = null;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if ("1".equals(model.getData().getR1_Status()) || "0".equals(model.getData().getR1_Status())) {
                            if ((needDoJson != null) && needDoJson.has("action")) {
                                try {
                                    String needDo = needDoJson.getString("action");
                                    if ("goPersonal".equals(needDo)) {
                                        needDoJson = null;
                                        goIdentifyVerify();
                                    } else if ("goCredit".equals(needDo)) {
                                        goCredit();
                                        needDoJson = null;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Re-read so userData reflects any profile loadUser has cached in the
                    // meantime.
                    userData = (UserInfoModel.Data)mACache.getAsObject("user_info");
                }
            }
        });
    }

    public boolean checkVerify() {
        String status = mACache.getAsString("0");
        if ("4".equals(status)) return true;
        return false;
    }

    /**
     * Signed in means a non-empty access_token in the cache right now; it is re-read on each call,
     * so a token written by the login screen is seen on the next check.
     */
    public boolean checkLogin() {
        String accessToken = mACache.getAsString("access_token");
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * Fades the title bar's background in as content scrolls: alpha rises linearly from 0 at t = 0
     * to 255 once t reaches h, the photo height minus the title height. For h = 200 and t = 50,
     * alpha is 50/200*255 = 63.75, truncated to 63. When h is zero or negative, any t of 0 or more
     * takes the first branch, so the division runs only for 0 <= t < h. Negative t below h leaves
     * alpha unchanged; mutate keeps the change off other users of the drawable.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mLayoutTitle.getHeight() > 0) {
            int height = mLayoutTitle.getHeight();
            int h = mIvPhoto.getHeight() - height;
            Log.i("Debug", "h " + h + "   y:" + t + "   oldy:" + oldt);
            if (t >= h) {
                mLayoutTitle.getBackground().mutate().setAlpha(255);
            } else if (t >= 0) {
                int alpha = (int) ((new Float(t) / new Float(h)) * 255);
                mLayoutTitle.getBackground().mutate().setAlpha(alpha);
            }
        }
    }

    /**
     * Uses the token and user id captured in initUI, not the live cache. On an OK reply it keeps
     * the list for the message screen and shows the dot when the list is non-empty, hiding it
     * otherwise.
     */
    private void getMsg() {
        if (!checkLogin()) return;
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            return;
        }
        apiHelper.getMsg(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MsgListModel>() {
            @Override
            protected void onApiCallback(HttpResponse rsp, MsgListModel model) {
                super.onApiCallback(rsp, model);
                if (rsp.isSuccessful()) {
                    if (model == null) {
                        return;
                    }
                    if (model.code.equals(Config.API_CODE_OK)) {
                        msgData = model.getData();
                        if (model.getData().getR1_MsgList().size() < 1) {
                            hideMsgIndicate();
                        } else {
                            showMsgDot();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reapplies the immersive status bar each time the window regains focus, for example after
     * another screen covered it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            StatusUtil.statusBarImmersive(this, false, 0);
        }
    }

    /**
     * Shared handler for the profile page's rows and buttons, branching on view id. Photo and
     * nickname taps read the in-memory flags: verified opens personal data or credit, checked but
     * not verified opens verify-finish, and unchecked stores the wanted action in needDoJson and
     * queries status so getUserStatus can finish the route.
     */
    View.OnClickListener layoutLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.layout_my_coupons:
                    startActivity(new Intent(MyCenterActivity.this, RideCouponActivity_.class));
                    break;
                case R.id.layout_my_route:
                    startActivity(new Intent(MyCenterActivity.this, MyRouteActivity_.class));
                    break;
                case R.id.layout_my_msg:
                    // msgData is null until getMsg succeeds, so the message screen may receive a
                    // null extra.
                    startActivity(new Intent(MyCenterActivity.this, MyMsgActivity_.class)
                            .putExtra(MyMsgActivity.keyMsg, msgData));
                    break;
                case R.id.btn_login:
                    startActivityForResult(new Intent(MyCenterActivity.this, Login2Activity_.class), REQUEST_GO_LOGIN);
                    break;
                case R.id.iv_photo:
                    if (isChecked) {
                        if (isCheckedSuccess) {
                            goPersonal();
                        } else {
                            goVerifyFinish();
                        }
                    } else {
                        // Each tap replaces any earlier pending action, so only the latest tap is
                        // finished.
                        needDoJson = new JSONObject();
                        try {
                            needDoJson.put("action", "goPersonal");
                            // user_id is re-read from the cache, since it may have been written
                            // after initUI ran.
                            userId = mACache.getAsString("user_id");
                            getUserStatus(userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.layout_nickname:
                    if (isChecked) {
                        if (isCheckedSuccess) {
                            goCredit();
                        } else {
                            goVerifyFinish();
                        }
                    } else {
                        needDoJson = new JSONObject();
                        try {
                            needDoJson.put("action", "goCredit");
                            userId = mACache.getAsString("user_id");
                            getUserStatus(userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.layout_invitation:
                    // imageUrl is null until a photo URL has been seen in showView or loadUser.
                    startActivity(new Intent(MyCenterActivity.this, InviteFriendActivity2_.class).putExtra(keyHeadViewUrl, imageUrl));
                    break;
                case R.id.layout_guide:
                    startActivity(new Intent(MyCenterActivity.this, UserServiceActivity_.class));
                    break;
            }
        }
    };

    /**
     * Pending action of the form {"action": "goPersonal"} or {"action": "goCredit"}, set by a tap
     * while unchecked and consumed by getUserStatus; null when nothing is pending.
     */
    JSONObject needDoJson = null;

    /**
     * isChecked becomes true after status 4 or 5, isCheckedSuccess only after status 4; both
     * mirror the cached IS_CHECKED strings.
     */
    boolean isChecked = false;
    boolean isCheckedSuccess = false;

    /**
     * First handles request-specific cases, then checks result codes from any child: 14 opens
     * verify-finish, 12 and 13 are passed up with setResult before finishing, and 10 starts
     * registration.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GO_LOGIN) {
            if (resultCode == RESULT_OK) {
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("onActivityResult", "login result canceled");
            }
        } else if (requestCode == REQUEST_GO_PERSONAL) {
            // Result 16 from personal data reloads the profile from the server.
            if (resultCode == 16) {
                userId = mACache.getAsString("user_id");
                loadUser(userId);
            }
        }

        // These codes apply whatever request produced them, so a 12 from the login screen also
        // closes this screen.
        if (resultCode == 14) {
            goVerifyFinish();
        } else if (resultCode == 12) {
            setResult(12);
            finish();
        } else if (resultCode == 13) {
            setResult(13);
            finish();
        } else if (resultCode == 10) {
            goRegister();
        } else if(requestCode == REQUEST_GO_REGISTER) {
            if (resultCode == RESULT_OK) {
                // onLoginSuccess and onLogOut have empty bodies here, so RESULT_OK and
                // RESULT_CANCELED from registration change nothing on this screen.
                onLoginSuccess();
            } else if (resultCode == RESULT_CANCELED) {
                onLogOut();
            } else if (resultCode == 17) {
                setResult(17);
                finish();
            }
        }
    }

    /**
     * 跳转注册界面
     **/
    public void goRegister() {
        // Clears every cache key in TagAndCode.removeList, then asks the server whether an invite
        // code is needed and opens registration with that answer. The helper, its callbacks and
        // delayHandler are built on the first call and reused afterwards.
        for (String key : TagAndCode.removeList) {
            mACache.remove(key);
        }
        if(getInviteCodeConfigHelper == null) {
            getInviteCodeConfigHelper = new RegisterHelper(this);
            ((RegisterHelper)getInviteCodeConfigHelper).setDelegate(getHttpUIDelegate());
            ((RegisterHelper)getInviteCodeConfigHelper).setInviteCodeCallback(new RegisterHelper.IGetInviteConfiResult() {
                @Override
                public void onSuccess(boolean needInviteCode) {
                    Intent registerIntent = new Intent(MyCenterActivity.this, RegisterActivity_.class);
                    registerIntent.putExtra("TAG_NEED_INVITE_CODE", needInviteCode);
                    startActivityForResult(registerIntent, REQUEST_GO_REGISTER);
                }

                @Override
                public void onFailed(boolean defaultNeedInviteCode, String msg) {
                    // On failure the message is shown and registration opens 2000 ms later with
                    // the helper's default invite-code flag; onDestroy cancels this if the screen
                    // closes first.
                    MyCenterActivity.this.toast(msg);
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent registerIntent = new Intent(MyCenterActivity.this, RegisterActivity_.class);
                            registerIntent.putExtra("TAG_NEED_INVITE_CODE", defaultNeedInviteCode);
                            startActivityForResult(registerIntent, REQUEST_GO_REGISTER);
                        }
                    }, 2000);
                }
            });
            // Created before the request below is sent, so it exists by the time onFailed posts to
            // it.
            delayHandler = new Handler();
        }
        getInviteCodeConfigHelper.getInviteCodeConfig();
    }

    /**
     * RegisterHelper built lazily, null until the first goRegister.
     */
    IGetInviteCodeConfig getInviteCodeConfigHelper;
    /**
     * Request codes checked in onActivityResult.
     */
    final int REQUEST_GO_REGISTER = 23;
    final int REQUEST_GO_LOGIN = 18;

    /**
     * ILoginNotice callbacks with empty bodies; onActivityResult still calls both after
     * registration.
     */
    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLogOut() {
    }

    /**
     * Both indicator methods change visibility only when it differs from the target.
     */
    private void hideMsgIndicate() {
        if (msgDot.getVisibility() == View.VISIBLE) {
            msgDot.setVisibility(View.GONE);
        }
    }

    void showMsgDot() {
        if(msgDot.getVisibility() != View.VISIBLE) {
            msgDot.setVisibility(View.VISIBLE);
        }
    }
}

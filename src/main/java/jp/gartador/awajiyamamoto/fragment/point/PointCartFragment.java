/*
 * Builds the point card screen: a card image chosen by card code, with the card number and name
 * laid over it, then a CODE_128 barcode of the member code and rows of image buttons that depend
 * on the card tier. onCreateView inflates the layout once and starts this fragment as a worker
 * thread. run sleeps 400 ms, then posts to the main thread, where setupViews builds every view
 * only if the shared cardInfo has status "200" and no refresh is running. A pull on the refresh
 * layout calls activity.reloadCardInfo after 2 s and sets isRefreshing. The public refreshViews
 * re-reads cardInfo and updates the image, texts and row visibility in place, then clears
 * isRefreshing. applyCardRank writes the shared fields cardResId and cardTier, so it must run
 * before either builder reads them.
 */
package jp.gartador.awajiyamamoto.fragment.point;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import jp.gartador.awajiyamamoto.R;
import jp.gartador.awajiyamamoto.RootActivityImpl;
import jp.gartador.awajiyamamoto.common.fragment.BaseFragment;
import jp.gartador.awajiyamamoto.common.method.BitmapScaler;
import jp.gartador.awajiyamamoto.network.api.ApiRequest;
import jp.gartador.awajiyamamoto.settings.SettingsStore;

/**
 * カードフラグメント
 */
public class PointCartFragment extends BaseFragment implements Runnable, ApiRequest.ImageLoadListener{

    /**
     * Kept across onCreateView calls so the same view tree is reused. onDestroy nulls it, and the
     * delayed build step checks it for null.
     */
    RelativeLayout rootView;// ベースレイアウト
    RootActivityImpl activity;// Activity Controller
    Resources resources;  // リソースファイル群
    /**
     * Replaced by a new dialog instance on each tap of the barcode area.
     */
    CartPlusDialog cartPlusDialog;

    FrameLayout cardFrame;// カード描画領域
    LinearLayout contentLayout;// 背景枠
    /**
     * Owner row. It is shown instead of useFrame when cardTier is not "A".
     */
    FrameLayout ownerFrame;
    /**
     * Row holding the use and about buttons. It is shown only for tier "A".
     */
    FrameLayout useFrame;
    /**
     * Row holding the stamp and coupon buttons. It is shown only for tier "A". maintenanceFrame is
     * its tier "B" counterpart.
     */
    FrameLayout stampFrame;
    FrameLayout maintenanceFrame;
    /**
     * Looked up in setupViews. refreshViews stops its spinner, so refreshViews relies on
     * setupViews having run first.
     */
    SwipeRefreshLayout refreshLayout;

    ImageView cardImage;// カード
    TextView nameText;// カード名称
    TextView numberText;// カード番号
    /**
     * Reassigned for each button that setupViews builds. Each listener is attached before the next
     * reassignment, so it stays with its own button. Afterwards the field refers to the last
     * button built.
     */
    ImageView menuButton;
    ImageView changeButton;
    ImageView ownerButton;

    String cardCode;// カードコード
    /**
     * Overwritten by applyCardRank. It is "A" for codes "1", "2", "3" and any unmatched code, and
     * "B" for "4" to "21".
     */
    String cardTier = "A";// カードの階級
    /**
     * Set only by applyCardRank. It is decoded right after that call in both setupViews and
     * refreshViews.
     */
    int cardResId;  // カードの画像リソース

    public boolean isStarted = false;
    /**
     * Set true in the pull-to-refresh runnable just before reloadCardInfo, and set false at the
     * end of refreshViews. While true, it stops the delayed build and a second reload.
     */
    public boolean isRefreshing = false;

    /**
     * Caches the activity and its resources for later use. It locks paging, which is unlocked only
     * in run's posted step after a build with status "200".
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed as the source name in every changeScreen call made by the buttons.
        fragmentName = "PointFragment";
        activity = (RootActivityImpl)getActivity();
        resources = getActivity().getResources();
        // フラグメント描画中のため画面遷移不可に
        activity.setPagingLocked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// 既に貼り付け済みの場合は再レイアウトさせない
        if (rootView != null) {
            // A view can have only one parent. Detaching the cached tree lets the framework attach
            // it to the new container without an IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);

            // The reuse path starts no new thread, so setupViews is not run a second time for this
            // instance.
            return rootView;
        }
        // The layout is inflated and the delayed build started, also when state is being restored.
        rootView = (RelativeLayout)getActivity().getLayoutInflater().inflate(
                R.layout.fragment_details_cart_plus, null);
        // 画面全体の背景
        rootView.setBackgroundColor(Color.parseColor("#f2f0eb"));
        // スレッドで待機してから画面を生成する
        new Thread(this).start();
        // The view is returned empty. Its content is added later on the main thread by run's
        // posted step.
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Runs on every resume. It resets the action bar, marks menu 2 as selected and sets the
        // bar icons.
        super.onResume();

        // アクションバー初期化
        if(activity !=null){
            // ActionBarのunbind処理
            activity.unbindActionBar();
            // 選択メニュー番号
            activity.selectedMenu = 2;
            // アクションバーの左右アイコン設定
            if(activity.actionBar != null){
                // A non-negative leftIconIndex is placed in slot 0 through setIcon. Otherwise the
                // fixed left icon 0 is used.
                if( leftIconIndex >= 0 ){
                    // ハンバーガーアイコン
                    activity.actionBar.setIcon(leftIconIndex,0);
                    activity.actionBar.setIconState(leftIconIndex, 0);
                }else{
                    activity.actionBar.setLeftIcon(0);
                    activity.actionBar.setLeftIconState(0);
                }
                // The same rule for slot 1. Without an index, right icon 2 is used.
                if( rightIconIndex >= 0 ){
                    activity.actionBar.setIcon(rightIconIndex,1);
                    activity.actionBar.setIconState(rightIconIndex,1);
                }else{
                    activity.actionBar.setRightIcon(2);
                    activity.actionBar.setRightIconState(2);
                }
            }
            if(activity.tabBar !=null){
                // The tab bar is refreshed and then made visible.
                activity.tabBar.refresh() ;
                activity.setTabBarVisible(true);
            }

        }

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Clearing children and nulling rootView makes a still-pending posted build return early.
        // A new onCreateView would then inflate a fresh tree.
        if (rootView != null) {
            rootView.removeAllViews();
            rootView=null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread started in onCreateView. It only sleeps and posts, and all view
     * work happens in the posted Runnable.
     */
    public void run() {
        // The catch covers the InterruptedException from sleep. If that happens nothing is posted,
        // so views are not built and paging stays locked. Exceptions inside the posted Runnable
        // happen later on the main thread, outside this try.
        try {
            // cardInfo is checked once after this wait, and there is no retry if it is not ready.
            final int WAIT_MS = 400;

            // 一定時間スリープさせてから画面描画を行う
            Thread.sleep(WAIT_MS);
            // A Handler on the main looper runs the posted Runnable on the UI thread, where views
            // may be touched.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // onDestroy has dropped rootView when the screen was left before this step.
                    if (rootView == null) {
                        return;
                    }
                    // カード情報読込が完了するのを待つ
                    // card endpointが成功したらstatusCodeは200
                    if (RootActivityImpl.cardInfo.statusCode.equals("200")) {
                        // During a refresh the build is skipped, but the method still returns
                        // before the action bar branch.
                        if(!isRefreshing){
                            setupViews();
                            activity.setPagingLocked(false); // ページング許可
                        }
                        return;
                    }
                    // ここまで到達した場合は、APIに接続できなかった時
                    if (activity != null) {
                        if (activity.actionBar != null) {
                            activity.setActionBarVisible(true); // 接続失敗の場合のみアクションバーを表示させる
                        }
                    }
                }
            });
        } catch (Exception e) {
            // do nothing
        }
    }

    // カード情報の再取得後に表示内容を更新する
    public void refreshViews(){
        // applyCardRank must run before the decode below, because cardResId and cardTier come from
        // it.
        cardCode = RootActivityImpl.cardInfo.getCardCode();
        // カード画像設定
        applyCardRank(cardCode);

        // カード画像のビットマップを生成と画面サイズでリサイズ
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes at the resource's pixel size with no density scaling. Scaling is
        // done by activity.getScale instead; for example, a 600 px wide image with scale 2 is
        // resized to 1200.
        options.inScaled = false;
        Bitmap cardBitmap = BitmapFactory.decodeResource(resources, cardResId, options);
        // When the scale is 1, the resize is skipped and the decoded bitmap is used as is.
        if (activity.getScale() != 1) {
            cardBitmap = BitmapScaler.resize(cardBitmap, cardBitmap.getWidth() * activity.getScale(), cardBitmap.getHeight() * activity.getScale());
        }
        // cardImage is null until setupViews has run.
        if ( cardImage != null ) {
            cardImage.setImageBitmap(cardBitmap);
        }

        // カード番号、名前セット
        // 文字色設定
        if( numberText != null ) {
            // カード番号
            if( RootActivityImpl.cardInfo.getCardNumber().length() > 5) {
                // A card number longer than 5 characters is shown blank. For example, "12345" is
                // shown and "123456" is not.
                numberText.setText("");
            } else {
                numberText.setText(RootActivityImpl.cardInfo.getCardNumber());
            }
        }

        // Codes "7", "8", "16" and "17" get black text and all other codes white. This is the same
        // rule setupViews applies when it builds these texts.
        if (cardCode.equals("7") || cardCode.equals("8") || cardCode.equals("16") || cardCode.equals("17")) {
            numberText.setTextColor(Color.rgb(0, 0, 0));
        } else {
            numberText.setTextColor(Color.rgb(255, 255, 255));
        }

        // カード名称
        if( nameText != null ) {
            // カード名称
            nameText.setText(RootActivityImpl.cardInfo.getCardName());
        }
        if (cardCode.equals("7") || cardCode.equals("8") || cardCode.equals("16") || cardCode.equals("17")) {
            nameText.setTextColor(Color.rgb(0, 0, 0));
        } else {
            nameText.setTextColor(Color.rgb(255, 255, 255));
        }

        // Tier "A" shows the use/about row and hides the owner row. The next block pairs the
        // stamp/coupon row with tier "A" in the same way.
        if (cardTier.equalsIgnoreCase("A")) {
            ownerFrame.setVisibility(View.GONE);
            useFrame.setVisibility(View.VISIBLE);
        } else {
            ownerFrame.setVisibility(View.VISIBLE);
            useFrame.setVisibility(View.GONE);
        }

        if (cardTier.equalsIgnoreCase("A")) {
            stampFrame.setVisibility(View.VISIBLE);
            maintenanceFrame.setVisibility(View.GONE);
        } else {
            stampFrame.setVisibility(View.GONE);
            maintenanceFrame.setVisibility(View.VISIBLE);
        }
        // Ends the spinner and clears the flag, so the next pull can start another reload.
        refreshLayout.setRefreshing(false);
        isRefreshing = false;
    }

    /**
     * Adds children to point_frame in this order: card frame, grey line, barcode frame, grey line,
     * owner row, use/about row, change row, stamp/coupon row, maintenance row. It must run on the
     * main thread after cardInfo is loaded. Each call appends a new set of children, so it is
     * meant to run once per view tree.
     */
    private void setupViews()
    {
        // 表示されたタイミングでアクションバー非表示
        activity.hideActionBar();

        // コンテンツの主枠
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_point_cart);
        // The content container is found through the nesting refresh layout, then scroll view,
        // then point_frame.
        ScrollView scrollView = (ScrollView)refreshLayout.findViewById(R.id.scrollView1);
        contentLayout = (LinearLayout)scrollView.findViewById(R.id.point_frame);

        // カード領域BG
        cardFrame = new FrameLayout(getActivity());
        // White background of the card area, which is full width inside the vertical content
        // layout.
        cardFrame.setBackgroundColor(Color.parseColor("#ffffff"));

        // カード画像設定
        cardCode = RootActivityImpl.cardInfo.getCardCode();
        applyCardRank(cardCode);

        // カード画像のビットマップを生成と画面サイズでリサイズ
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap cardBitmap = BitmapFactory.decodeResource(resources, cardResId, options);
        if (activity.getScale() != 1) {
            cardBitmap = BitmapScaler.resize(cardBitmap, cardBitmap.getWidth() * activity.getScale(), cardBitmap.getHeight() * activity.getScale());
        }
        cardImage = new ImageView(getActivity());
        cardImage.setImageBitmap(cardBitmap);
        // Sizing the ImageView to the bitmap's pixel size keeps the card from being stretched. It
        // is centred horizontally in the frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardBitmap.getWidth(), cardBitmap.getHeight());
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        cardImage.setLayoutParams(layoutParams);
        cardFrame.addView(cardImage);
        contentLayout.addView(cardFrame);

        // カード番号、名前セット
        // カード番号
        numberText = new TextView(getActivity());
        numberText.bringToFront();
        numberText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The product is cut to int before it is used as the text size. For example, scale 2 gives
        // 110.
        numberText.setTextSize((int) (55 * activity.getScale()));
        numberText.setMaxLines(1);
        // カード番号が桁数超えの場合は出さない
        if( RootActivityImpl.cardInfo.getCardNumber().length() > 5) {
            numberText.setText("");
        } else {
            numberText.setText(RootActivityImpl.cardInfo.getCardNumber());
        }
        // The font is loaded from assets each time this method runs.
        numberText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
        numberText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (cardCode.equals("7") || cardCode.equals("8") || cardCode.equals("16") || cardCode.equals("17")) {
            numberText.setTextColor(Color.rgb(0, 0, 0));
        } else {
            numberText.setTextColor(Color.rgb(255, 255, 255));
        }
        numberText.setBackground(null); // 背景透過
        // カードフレームに対して相対的に組み込む
        FrameLayout.LayoutParams numberLayoutParams = new FrameLayout.LayoutParams((int)(activity.getScreenWidth() * 0.55), (int)(activity.getScreenWidth() * 0.15));
        numberLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // Only an exact screen width of 1440 uses 0.36. That gives topMargin 518 instead of the
        // 504 that 0.35 would give.
        if (activity.getScreenWidth() == 1440) {
            numberLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.36);
        } else {
            numberLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.35);
        }
        numberLayoutParams.rightMargin = (int) (activity.getScreenWidth() * 0.14);
        numberText.setLayoutParams(numberLayoutParams);
        // Added after cardImage, so the FrameLayout draws the number over the card.
        cardFrame.addView(numberText);

        // メイン名
        nameText = new TextView(getActivity());
        nameText.bringToFront();
        nameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        nameText.setText(RootActivityImpl.cardInfo.getCardName());
        nameText.setMaxLines(1);
        // Text size 14 times the scale, cut to int. For example, scale 2 gives 28.
        nameText.setTextSize((int) (14 * activity.getScale()));
        nameText.setTypeface(Typeface.SANS_SERIF);
        if (cardCode.equals("7") || cardCode.equals("8") || cardCode.equals("16") || cardCode.equals("17")) {
            nameText.setTextColor(Color.rgb(0, 0, 0));
        } else {
            nameText.setTextColor(Color.rgb(255, 255, 255));
        }
        nameText.setBackground(null);
        // カードフレームに対して相対的に組み込む
        FrameLayout.LayoutParams nameLayoutParams = new FrameLayout.LayoutParams((int)(activity.getScreenWidth() * 0.55), (int)(activity.getScreenWidth() * 0.15));
        nameLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        nameLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.51);
        nameLayoutParams.rightMargin = (int) (activity.getScreenWidth() * 0.08);
        nameText.setLayoutParams(nameLayoutParams);
        cardFrame.addView(nameText);

        // A 1 px grey line across the full screen width, separating the card from the barcode.
        final FrameLayout.LayoutParams topLineLayoutParams = new FrameLayout.LayoutParams(activity.getScreenWidth(), 1);
        FrameLayout topLine = new FrameLayout(getActivity());
        topLine.setBackgroundColor(Color.parseColor("#c8c7cc"));
        topLine.setLayoutParams(topLineLayoutParams);
        contentLayout.addView(topLine);

        FrameLayout codeFrame = new FrameLayout(getActivity());
        // The barcode frame's height is a quarter of screen width, for example 270 at width 1080.
        codeFrame.setLayoutParams(new FrameLayout.LayoutParams(activity.getScreenWidth(), (int)(activity.getScreenWidth() * 0.25)));
        codeFrame.setBackgroundColor(Color.WHITE);

        // The barcode text is the configured prefix followed directly by the member code.
        String contents = RootActivityImpl.appConfig.getBarcodePrefix() + RootActivityImpl.memberInfo.getMemberCode();
        ImageView barcodeImage = new ImageView(getActivity());
        Bitmap barcodeBitmap = null;
        try {
            // Encoded at a requested 1450 by 250 px, then fitted into the smaller ImageView. On a
            // WriterException or a null return, barcodeImage is left without an image.
            barcodeBitmap = createBarcodeBitmap(contents, BarcodeFormat.CODE_128, 1450, 250);
            barcodeImage.setImageBitmap(barcodeBitmap);
        } catch (WriterException e) {
        }

        // The barcode view is full width and 15% of width high, centred in the 25% high frame.
        FrameLayout.LayoutParams barcodeLayoutParams = new FrameLayout.LayoutParams(activity.getScreenWidth(), (int)(activity.getScreenWidth() * 0.15));
        barcodeLayoutParams.gravity = Gravity.CENTER;
        barcodeImage.setLayoutParams(barcodeLayoutParams);
        codeFrame.addView(barcodeImage);

        // Tapping anywhere in the barcode frame opens a new CartPlusDialog with TYPE
        // "CART_PLUS_SYSTEM", shown under the tag "Tag".
        codeFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                cartPlusDialog = CartPlusDialog.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "CART_PLUS_SYSTEM");
                cartPlusDialog.setArguments(bundle);
                cartPlusDialog.show(fragmentTransaction, "Tag");
            }
        });

        contentLayout.addView(codeFrame);

        FrameLayout bottomLine = new FrameLayout(getActivity());
        final FrameLayout.LayoutParams bottomLineLayoutParams = new FrameLayout.LayoutParams(activity.getScreenWidth(), 1);
        bottomLine.setBackgroundColor(Color.parseColor("#c8c7cc"));
        bottomLine.setLayoutParams(bottomLineLayoutParams);
        contentLayout.addView(bottomLine);

        ownerFrame = new FrameLayout(getActivity());
        // The same options object is reused, so the button images are also decoded without density
        // scaling.
        Bitmap ownerBitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_owner, options);
        if (activity.getScale() != 1) {
            ownerBitmap = BitmapScaler.resize(ownerBitmap, ownerBitmap.getWidth() * activity.getScale(), ownerBitmap.getHeight() * activity.getScale());
        }
        ownerButton = new ImageView(getActivity());
        ownerButton.setImageBitmap(ownerBitmap);
        FrameLayout.LayoutParams ownerLayoutParams = new FrameLayout.LayoutParams(ownerBitmap.getWidth(), ownerBitmap.getHeight());
        ownerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Vertical margins are 4% of screen width, for example 43 px at width 1080.
        ownerLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.04);
        ownerLayoutParams.bottomMargin = (int) (activity.getScreenWidth() * 0.04);
        ownerButton.setLayoutParams(ownerLayoutParams);
        ownerFrame.addView(ownerButton);
        contentLayout.addView(ownerFrame);

        // The listener is chosen once, at build time. A non-empty ownerUrl opens the web screen
        // with MOVE_URL. Otherwise the login type is stored and the app moves to
        // "move_login_cart_plus".
        if(activity.urlSettings.ownerUrl != null && !activity.urlSettings.ownerUrl.equals(""))
            ownerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 共通の処理
                    Bundle bundle = new Bundle();
                    bundle.putString("MOVE_URL", activity.urlSettings.ownerUrl);
                    screenListener.changeScreen(fragmentName, "move_web",bundle);
                }
            });

        else
            ownerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The activity's login type is written through SettingsStore before the screen
                    // change is requested.
                    SettingsStore.getInstance(getContext()).setLoginType(activity.loginType);
                    activity.changeScreen(fragmentName, "move_login_cart_plus", null);
                }
            });

        // This row holds two buttons, use on the left and about on the right. They share its
        // tier-based visibility.
        useFrame = new FrameLayout(getActivity());

        Bitmap menuBitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_use, options);
        if (activity.getScale() != 1) {
            menuBitmap = BitmapScaler.resize(menuBitmap, menuBitmap.getWidth() * activity.getScale(), menuBitmap.getHeight() * activity.getScale());
        }
        menuButton = new ImageView(getActivity());
        menuButton.setImageBitmap(menuBitmap);

        FrameLayout.LayoutParams useLayoutParams = new FrameLayout.LayoutParams(menuBitmap.getWidth(), menuBitmap.getHeight());

        useLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        useLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.04);
        useLayoutParams.leftMargin = (int) (activity.getScreenWidth() * 0.045);
        useLayoutParams.bottomMargin = (int) (activity.getScreenWidth() * 0.04);
        menuButton.setLayoutParams(useLayoutParams);
        useFrame.addView(menuButton);

        contentLayout.addView(useFrame);

        // The use button always opens the web screen with useUrl, without the empty check applied
        // to the owner and about URLs.
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 共通の処理
                Bundle bundle = new Bundle();
                bundle.putString("MOVE_URL", activity.urlSettings.useUrl);
                screenListener.changeScreen(fragmentName, "move_web",bundle);
            }
        });

        Bitmap aboutBitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_about_j, options);
        if (activity.getScale() != 1) {
            aboutBitmap = BitmapScaler.resize(aboutBitmap, aboutBitmap.getWidth() * activity.getScale(), aboutBitmap.getHeight() * activity.getScale());
        }
        // Reassigning menuButton does not affect the use button, whose listener is already
        // attached.
        menuButton = new ImageView(getActivity());
        menuButton.setImageBitmap(aboutBitmap);

        FrameLayout.LayoutParams aboutLayoutParams = new FrameLayout.LayoutParams(aboutBitmap.getWidth(), aboutBitmap.getHeight());

        aboutLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        aboutLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.04);
        aboutLayoutParams.rightMargin = (int) (activity.getScreenWidth() * 0.045);
        aboutLayoutParams.bottomMargin = (int) (activity.getScreenWidth() * 0.04);
        menuButton.setLayoutParams(aboutLayoutParams);

        // The about button follows the same rule as the owner button: a web page if aboutUrl is
        // set, otherwise the login screen.
        if(activity.urlSettings.aboutUrl != null && !activity.urlSettings.aboutUrl.equals(""))
            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 共通の処理
                    Bundle bundle = new Bundle();
                    bundle.putString("MOVE_URL", activity.urlSettings.aboutUrl);
                    screenListener.changeScreen(fragmentName, "move_web",bundle);
                }
            });

        else
            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SettingsStore.getInstance(getContext()).setLoginType(activity.loginType);
                    activity.changeScreen(fragmentName, "move_login_cart_plus", null);
                }
            });

        // The about button is added to useFrame, so it is hidden and shown together with the use
        // button.
        useFrame.addView(menuButton);

        // Initial row visibility by tier. This is the same rule refreshViews applies after a
        // reload.
        if (cardTier.equalsIgnoreCase("A")) {
            ownerFrame.setVisibility(View.GONE);
            useFrame.setVisibility(View.VISIBLE);
        } else {
            ownerFrame.setVisibility(View.VISIBLE);
            useFrame.setVisibility(View.GONE);
        }

        // The change row gets no visibility rule, so it shows for both tiers. Its button moves to
        // "move_settingtrans".
        FrameLayout changeFrame = new FrameLayout(getActivity());
        Bitmap changeBitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_before_change, options);
        if (activity.getScale() != 1) {
            changeBitmap = BitmapScaler.resize(changeBitmap, changeBitmap.getWidth() * activity.getScale(), changeBitmap.getHeight() * activity.getScale());
        }
        changeButton = new ImageView(getActivity());
        changeButton.setImageBitmap(changeBitmap);
        FrameLayout.LayoutParams changeLayoutParams = new FrameLayout.LayoutParams(changeBitmap.getWidth(), changeBitmap.getHeight());
        changeLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        changeButton.setLayoutParams(changeLayoutParams);
        changeFrame.addView(changeButton);
        contentLayout.addView(changeFrame);

        changeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.changeScreen(fragmentName, "move_settingtrans", null);
            }
        });

        // Stamp on the left and coupon on the right. The 20% bottom margin is 216 px at width
        // 1080.
        stampFrame = new FrameLayout(getActivity());
        Bitmap stampBitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_stamp, options);
        if (activity.getScale() != 1) {
            stampBitmap = BitmapScaler.resize(stampBitmap, stampBitmap.getWidth() * activity.getScale(), stampBitmap.getHeight() * activity.getScale());
        }
        menuButton = new ImageView(getActivity());
        menuButton.setImageBitmap(stampBitmap);
        FrameLayout.LayoutParams stampLayoutParams = new FrameLayout.LayoutParams(stampBitmap.getWidth(), stampBitmap.getHeight());
        stampLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        stampLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.04);
        stampLayoutParams.leftMargin = (int) (activity.getScreenWidth() * 0.045);
        stampLayoutParams.bottomMargin = (int) (activity.getScreenWidth() * 0.2);
        menuButton.setLayoutParams(stampLayoutParams);
        stampFrame.addView(menuButton);

        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The stamp button moves straight to "move_stamp_cart_plus" with no bundle.
                activity.changeScreen(fragmentName, "move_stamp_cart_plus", null);
            }
        });

        Bitmap couponBitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_coupon, options);
        if (activity.getScale() != 1) {
            couponBitmap = BitmapScaler.resize(couponBitmap, couponBitmap.getWidth() * activity.getScale(), couponBitmap.getHeight() * activity.getScale());
        }
        menuButton = new ImageView(getActivity());
        menuButton.setImageBitmap(couponBitmap);
        FrameLayout.LayoutParams couponLayoutParams = new FrameLayout.LayoutParams(couponBitmap.getWidth(), couponBitmap.getHeight());
        couponLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        couponLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.04);
        couponLayoutParams.rightMargin = (int) (activity.getScreenWidth() * 0.045);
        couponLayoutParams.bottomMargin = (int) (activity.getScreenWidth() * 0.2);
        menuButton.setLayoutParams(couponLayoutParams);
        stampFrame.addView(menuButton);
        contentLayout.addView(stampFrame);

        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.changeScreen(fragmentName, "move_coupon", null);
            }
        });

        // The tier "B" counterpart of stampFrame. Each of its two buttons opens the web screen,
        // with lscUrl and mainteUrl respectively.
        maintenanceFrame = new FrameLayout(getActivity());
        Bitmap lscBitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_lsc, options);
        if (activity.getScale() != 1) {
            lscBitmap = BitmapScaler.resize(lscBitmap, lscBitmap.getWidth() * activity.getScale(), lscBitmap.getHeight() * activity.getScale());
        }
        menuButton = new ImageView(getActivity());
        menuButton.setImageBitmap(lscBitmap);
        FrameLayout.LayoutParams lscLayoutParams = new FrameLayout.LayoutParams(lscBitmap.getWidth(), lscBitmap.getHeight());
        lscLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        lscLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.04);
        lscLayoutParams.leftMargin = (int) (activity.getScreenWidth() * 0.045);
        lscLayoutParams.bottomMargin = (int) (activity.getScreenWidth() * 0.2);
        menuButton.setLayoutParams(lscLayoutParams);
        maintenanceFrame.addView(menuButton);

        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("MOVE_URL", activity.urlSettings.lscUrl);
                screenListener.changeScreen(fragmentName, "move_web",bundle);
            }
        });

        Bitmap mainteBitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_after_mainte, options);
        if (activity.getScale() != 1) {
            mainteBitmap = BitmapScaler.resize(mainteBitmap, mainteBitmap.getWidth() * activity.getScale(), mainteBitmap.getHeight() * activity.getScale());
        }
        menuButton = new ImageView(getActivity());
        menuButton.setImageBitmap(mainteBitmap);
        FrameLayout.LayoutParams mainteLayoutParams = new FrameLayout.LayoutParams(mainteBitmap.getWidth(), mainteBitmap.getHeight());
        mainteLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        mainteLayoutParams.topMargin = (int) (activity.getScreenWidth() * 0.04);
        mainteLayoutParams.rightMargin = (int) (activity.getScreenWidth() * 0.045);
        mainteLayoutParams.bottomMargin = (int) (activity.getScreenWidth() * 0.2);
        menuButton.setLayoutParams(mainteLayoutParams);
        maintenanceFrame.addView(menuButton);
        contentLayout.addView(maintenanceFrame);

        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("MOVE_URL", activity.urlSettings.mainteUrl);
                screenListener.changeScreen(fragmentName, "move_web", bundle);
            }
        });

        // Tier "A" shows the stamp/coupon row and tier "B" the maintenance row, so exactly one of
        // them is visible.
        if (cardTier.equalsIgnoreCase("A")) {
            stampFrame.setVisibility(View.VISIBLE);
            maintenanceFrame.setVisibility(View.GONE);
        } else {
            stampFrame.setVisibility(View.GONE);
            maintenanceFrame.setVisibility(View.VISIBLE);
        }

        // The spinner starts off. From here on it is set by user pulls and cleared by
        // refreshViews.
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 2000 ms after the pull. If several pulls land inside that
                // window, each runnable checks the flag when it runs: the first sets it and
                // reloads, and the later ones do nothing.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isRefreshing)
                        {

                            isRefreshing = true;
                            activity.reloadCardInfo();
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Maps the card code string to a card image and a tier. For example, "13" gives the amcj
     * diamond image and tier "B", while "0" or "22" fall to the default.
     */
    private void applyCardRank(String rank) {
        switch (rank) {
            case "2": // silver
                cardResId = R.drawable.point_card_jpoint_silver;
                cardTier = "A";
                break;
            case "3": // gold
                cardResId = R.drawable.point_card_jpoint_gold;
                cardTier = "A";
                break;
            case "4": // platinum
                cardResId = R.drawable.point_card_amcj_platinum;
                cardTier = "B";
                break;
            case "5": // platinum
                cardResId = R.drawable.point_card_cozy_platinum;
                cardTier = "B";
                break;
            case "6": // platinum
                cardResId = R.drawable.point_card_cozy_cyo_platinum;
                cardTier = "B";
                break;
            case "7": // platinum
                cardResId = R.drawable.point_card_cozy_fu_platinum;
                cardTier = "B";
                break;
            case "8": // platinum
                cardResId = R.drawable.point_card_interdeco_platinum;
                cardTier = "B";
                break;
            case "9": // platinum
                cardResId = R.drawable.point_card_inzone_platinum;
                cardTier = "B";
                break;
            case "10": // platinum
                cardResId = R.drawable.point_card_johnson_platinum;
                cardTier = "B";
                break;
            case "11": // platinum
                cardResId = R.drawable.point_card_inzone_m_platinum;
                cardTier = "B";
                break;
            case "12": // platinum
                cardResId = R.drawable.point_card_naturie_platinum;
                cardTier = "B";
                break;
            case "13": // diamond
                cardResId = R.drawable.point_card_amcj_diamond;
                cardTier = "B";
                break;
            case "14": // diamond
                cardResId = R.drawable.point_card_cozy_diamond;
                cardTier = "B";
                break;
            case "15": // diamond
                cardResId = R.drawable.point_card_cozy_cyo_diamond;
                cardTier = "B";
                break;
            case "16": // diamond
                cardResId = R.drawable.point_card_cozy_fu_diamond;
                cardTier = "B";
                break;
            case "17": // diamond
                cardResId = R.drawable.point_card_interdeco_diamond;
                cardTier = "B";
                break;
            case "18": // diamond
                cardResId = R.drawable.point_card_inzone_diamond;
                cardTier = "B";
                break;
            case "19": // diamond
                cardResId = R.drawable.point_card_johnson_diamond;
                cardTier = "B";
                break;
            case "20": // diamond
                cardResId = R.drawable.point_card_inzone_m_diamond;
                cardTier = "B";
                break;
            case "21": // diamond
                cardResId = R.drawable.point_card_naturie_diamond;
                cardTier = "B";
                break;
            // Code "1" shares the default branch: the regular image and tier "A".
            case "1": // regular
            default:
                cardResId = R.drawable.point_card_jpoint_regular;
                cardTier = "A";
                break;
        }
    }
    /***
     * バーコード生成
     * @throws WriterException
     */
    private Bitmap createBarcodeBitmap(String contents, BarcodeFormat format, int imgWidth, int imgHeight) throws WriterException {
        // Null contents return null without encoding, and the caller then sets no barcode image.
        if (contents == null) {
            return null;
        }

        Map<EncodeHintType, Object> hintMap = null;
        // A character-set hint is passed only when the text has a character above 0xFF. Otherwise
        // hintMap stays null and the writer's defaults apply.
        String encoding = getEncodingHint(contents);
        if (encoding != null) {
            hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix byteMatrix;
        try {
            // An IllegalArgumentException, for example for content the format cannot encode,
            // yields null. A WriterException propagates to the caller.
            byteMatrix = writer.encode(contents, format, imgWidth, imgHeight, hintMap);
        } catch (IllegalArgumentException e) {
            return null;
        }

        // The matrix's own dimensions are used, not the requested 1450 by 250, so the bitmap
        // matches what the writer produced.
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        // Row-major pixel array with index y*width+x. With width 1450, the module at x 3, y 2 goes
        // to index 2903.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and unset ones opaque white, with no transparent
                // pixels.
                pixels[offset + x] = byteMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because each row in the array is exactly width pixels long.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /***
     * 0xffを超える文字を含む場合はUTF-8を返す
     */
    private static String getEncodingHint(CharSequence contents) {
        // Returns on the first character above 0xFF. All-Latin-1 text, including an empty string,
        // gives null.
        for (int n = 0; n < contents.length(); n++) {
            if (contents.charAt(n) > 0xff) {
                return "UTF-8";
            }
        }

        return null;
    }
    // 画像読み込み完了時の処理
    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {

    }
}

/*
 * Shows a point-card login screen: a card image with mail and password fields laid over it, a
 * login button, a forgot-credentials link, a member barcode and several buttons that lead to other
 * screens. onCreate shows the progress indicator and onCreateView inflates the root layout.
 * onCreateView then starts this fragment as a background thread that waits 400 ms and posts
 * buildViews to the main thread, which appends every view to the scroll view's container and hides
 * the indicator. The view tree is kept in rootView across onCreateView calls and dropped in
 * onDestroy, and the posted step checks rootView before building. Taps validate and send a login
 * request through the activity, open a dialog, or ask the activity or screenListener to change
 * screen with fragmentName as the source.
 */
package jp.gartador.awajiyamamoto.fragment.point;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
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
import jp.gartador.awajiyamamoto.common.view.ActionBar;
import jp.gartador.awajiyamamoto.network.api.ApiRequest;

/**
 * Runs as a Runnable so that view building can be delayed on a background thread; onBitmapLoaded
 * from ApiRequest.ImageLoadListener has an empty body.
 */
public class PointLoginFragment extends BaseFragment implements Runnable, ApiRequest.ImageLoadListener{

    /**
     * The hosting activity, cast in onCreate; used for screen metrics, dialogs, progress, requests
     * and screen changes.
     */
    RootActivityImpl activity;
    /**
     * Inflated root layout, reused by onCreateView while non-null and set to null in onDestroy;
     * the posted build step returns early when it is null.
     */
    RelativeLayout rootView;
    Resources resources;
    /**
     * The LinearLayout inside the scroll view that buildViews appends every section to, in order
     * from top to bottom.
     */
    LinearLayout container;

    /**
     * Replaced with a new instance on each barcode tap.
     */
    CartPlusDialog cartPlusDialog;

    /**
     * Holds the card image with the two input fields and the login button stacked over it,
     * positioned by margins.
     */
    FrameLayout contentFrame;
    ImageView cardImage;
    EditText mailField;
    EditText passwordField;
    ImageView loginButton;
    TextView forgotTextView;
    /**
     * Reused for the use, about, stamp and coupon buttons in turn, so after buildViews it refers
     * to the coupon button.
     */
    ImageView buttonImage;
    ImageView changeButton;
    String pendingText = "";
    public boolean isLoading = false;

    /**
     * Encodes contents with ZXing and draws the matrix one pixel per module, black for set and
     * white for clear, into an ARGB_8888 bitmap. Returns null for null contents or when the writer
     * rejects the format with IllegalArgumentException; a WriterException goes to the caller.
     */
    private Bitmap createBarcodeBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        if(contents == null){
            return null;
        }

        // hints stays null when every char fits in one byte, so the writer uses its default
        // character set; only wider chars add a UTF-8 CHARACTER_SET hint.
        Map<EncodeHintType,Object> hints = null;
        String encoding = getEncodingHint(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The matrix's own size is used rather than the requested width and height, because the
        // writer can return a larger matrix than asked for when the code needs more modules.
        int width1 = result.getWidth();
        int height1 = result.getHeight();
        // Row-major buffer: the pixel at (x, y) is at y * width1 + x; for a 1450x250 matrix that
        // is 362,500 ints.
        int[] pixels = new int[width1 * height1];
        for (int y = 0; y < height1; y++) {
            int offset = y * width1;
            for (int x = 0; x < width1; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
        // The stride equals width1 because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any char is above 0xFF and null otherwise, including for an empty
     * sequence; for example "ABC123" gives null while a string containing a kanji gives "UTF-8".
     */
    private static String getEncodingHint(CharSequence cs) {
        for (int i = 0; i < cs.length(); i++) {
            if (cs.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Builds the whole screen into container in a fixed order: card with fields and login button,
     * forgot link, spacer, divider, barcode, border, use/about row, change button and stamp/coupon
     * row. Sizes and margins are fractions of the screen width. Must run on the main thread, and
     * only once per rootView, since each call appends new views.
     */
    private void buildViews(){
        // Refreshed first so that getScale and getScreenWidth below reflect the current screen.
        activity.updateScreenMetrics();
        float scale = activity.getScale();
        float width = activity.getScreenWidth();

        //スクロールViewの取得
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
        container = (LinearLayout)scrollView.findViewById(R.id.point_frame);

        //カードイメージの表示
        contentFrame = new FrameLayout(getActivity());

        BitmapFactory.Options option = new BitmapFactory.Options();
        // inScaled false decodes each drawable at its stored pixel size without density scaling,
        // so the only scaling is the explicit getScale resize; the same options are reused for
        // every image.
        option.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.point_login_card_j,option);
        // Resized only when the scale differs from 1.0; for example a 600x200 image at scale 1.5
        // becomes 900x300.
        if(activity.getScale() != 1.0f){
            bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth()*activity.getScale() , bitmap.getHeight()*activity.getScale());
        }

        cardImage = new ImageView(getActivity());
        cardImage.setImageBitmap(bitmap);

        // The card's layout size is taken from the bitmap after scaling, so the view matches the
        // drawn image exactly.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        cardImage.setLayoutParams(frameLayoutParams);
        frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentFrame.addView(cardImage);

        //メール入力ボックス
        mailField = new EditText(getActivity());
        mailField.bringToFront();
        mailField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The font size is truncated to an int; at scale 1.5 it is 19, not 19.5.
        mailField.setTextSize((int) (13 * scale));
        mailField.setMaxLines(1);

        mailField.setHint("メールアドレス");
        mailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mailField.setTextColor(Color.parseColor("#000000"));
        mailField.setBackground(null); // EditTextの下線を消す

        // The field's box and position are fractions of screen width; at width 1080 it is 678 by
        // 162 pixels, 202 from the top and 302 from the left of the card frame.
        frameLayoutParams = new FrameLayout.LayoutParams((int) (width * 0.628), (int) (width * 0.15));
        frameLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        frameLayoutParams.topMargin = (int) (width * 0.1875);
        frameLayoutParams.leftMargin= (int) (width * 0.28);
        mailField.setLayoutParams(frameLayoutParams);

        contentFrame.addView(mailField);

        //パスワード入力ボックス
        passwordField = new EditText(getActivity());
        passwordField.bringToFront();
        passwordField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        passwordField.setHint("パスワード");
        passwordField.setMaxLines(1);
        passwordField.setTextSize((int) (13 * scale));

        passwordField.setTextColor(Color.parseColor("#000000"));
        passwordField.setBackground(null); // EditTextの下線を消す

        // 入力文字数制限
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        InputFilter[] filterArray = new InputFilter[1];
        // Caps the password at 15 characters as it is typed.
        filterArray[0] = new InputFilter.LengthFilter(15);
        passwordField.setFilters(filterArray);

        frameLayoutParams = new FrameLayout.LayoutParams((int) (width * 0.628), (int) (width * 0.15));
        frameLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        // Same box as the mail field, placed lower; at width 1080 the top margin is 375 (375.75
        // truncated).
        frameLayoutParams.topMargin = (int) (width * 0.34791666);
        frameLayoutParams.leftMargin= (int) (width * 0.28);
        passwordField.setLayoutParams(frameLayoutParams);

        contentFrame.addView(passwordField);

        //ログインボタンの表示
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.point_login_btn_j,option);
        if(activity.getScale() != 1.0f){
            bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth()*activity.getScale() , bitmap.getHeight()*activity.getScale());
        }

        loginButton = new ImageView(getActivity());
        loginButton.setImageBitmap(bitmap);

        frameLayoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        frameLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // At width 1080 the button sits 572 pixels from the top of the card frame, below both
        // fields.
        frameLayoutParams.topMargin = (int) (width * 0.53);
        loginButton.setLayoutParams(frameLayoutParams);
        contentFrame.addView(loginButton);
        // The card frame is added only after all its children, and it is the first entry in
        // container.
        container.addView(contentFrame);

        //ログインボタン押下時処理
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle param = new Bundle();

                String mailAddress = String.valueOf(mailField.getText());
                String password = String.valueOf(passwordField.getText());


                // The checks run in this order so that both fields empty gives a single combined
                // message; only when exactly one is empty does that field's own message show. Each
                // case shows a dialog and returns without sending anything.
                if(mailAddress.equals("") && password.equals("")){

                    String strTitle = getString(R.string.dialog_error_title);
                    String strButton = getString(R.string.dialog_button_close);
                    activity.showDialog(strTitle, "ログイン情報を入力してください。", strButton);
                    return;
                }


                if(mailAddress.equals("")){

                    String strTitle = getString(R.string.dialog_error_title);
                    // An empty mail address takes its message from a string resource, while the
                    // other two cases use literal text.
                    String strMessage = getString(R.string.dialog_error_cart_plus);
                    String strButton = getString(R.string.dialog_button_close);
                    activity.showDialog(strTitle, strMessage, strButton);

                    return;
                }


                if(password.equals("")){

                    String strTitle = getString(R.string.dialog_error_title);
                    String strButton = getString(R.string.dialog_button_close);
                    activity.showDialog(strTitle, "パスワードを入力してください。", strButton);
                    return;
                }

                // The values are sent only once neither is empty; no format check is made on the
                // mail address here.
                param.putString("mail_address",mailAddress);
                param.putString("name_kana",password);

                // The progress indicator is shown before the request is handed to the activity.
                activity.showProgress(true);
                activity.sendRequest("GET_CART_PLUS_REQUEST_START", null, param);
            }
        });







        //ログインID・パスワードを忘れた場合TextView
        FrameLayout forgotLayout = new FrameLayout(getActivity());
        // Full width with a white background so the link's row spans the screen; the text itself
        // is centered horizontally inside it.
        frameLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        forgotLayout.setBackgroundColor(Color.rgb(255, 255,255));

        forgotLayout.setLayoutParams(frameLayoutParams);
        forgotTextView = new TextView(getActivity());
        // Html.fromHtml turns the u tag into an underline span, so the text looks like a link.
        forgotTextView.setText(Html.fromHtml("<u>ログインID・パスワードをお忘れの場合</u>"));
        forgotTextView.setTextSize((int) (12 * scale));
        forgotTextView.setTextColor(Color.rgb(61, 61, 61));

        frameLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        forgotTextView.setLayoutParams(frameLayoutParams);
        forgotLayout.addView(forgotTextView);
        forgotTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                // Each web link on this screen goes through screenListener with "move_web" and the
                // target URL under MOVE_URL, taken from RootActivityImpl.urlSettings.
                params.putString("MOVE_URL", RootActivityImpl.urlSettings.forgotPasswordUrl);
                screenListener.changeScreen(fragmentName, "move_web", params);
            }
        });
        container.addView(forgotLayout);


        // A white spacer 3% of screen width tall, followed by a one-pixel grey divider.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(width*0.03));
        FrameLayout spacerLayout= new FrameLayout(getActivity());
        spacerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        spacerLayout.setLayoutParams(linearLayoutParams);
        container.addView(spacerLayout);

        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        FrameLayout dividerLayout= new FrameLayout(getActivity());
        dividerLayout.setBackgroundColor(Color.parseColor("#c8c7cc"));
        dividerLayout.setLayoutParams(linearLayoutParams);
        container.addView(dividerLayout);

        //会員バーコード
        FrameLayout barcodeLayout = new FrameLayout(getActivity());
        // At width 1080 the barcode row is 1080 by 270 pixels, and the barcode image inside it is
        // 1080 by 162, centered.
        barcodeLayout.setLayoutParams(new FrameLayout.LayoutParams((int)width, (int)(width * 0.25)));
        barcodeLayout.setBackgroundColor(Color.WHITE);

        // The content is the configured prefix followed by the member code, both read from static
        // state on RootActivityImpl when the views are built, so a later change to the member code
        // is not shown until the views are rebuilt.
        String barcodeData = RootActivityImpl.appConfig.getBarcodePrefix() + RootActivityImpl.memberInfo.getMemberCode();
        ImageView barcodeImage = new ImageView(getActivity());

        try {
            // The bitmap is requested at 1450 by 250 and fitted into the smaller view by the
            // ImageView's default FIT_CENTER scaling; at width 1080 the factor is 0.648, giving
            // about 939 by 162. If the helper returns null, the image view stays empty.
            barcodeImage.setImageBitmap(createBarcodeBitmap(barcodeData, BarcodeFormat.CODE_128, 1450, 250));
        }catch (WriterException ue){

        }

        frameLayoutParams = new FrameLayout.LayoutParams((int)width, (int)(width * 0.15));
        frameLayoutParams.gravity = Gravity.CENTER;
        barcodeImage.setLayoutParams(frameLayoutParams);
        barcodeLayout.addView(barcodeImage);

        // The tap target is the whole barcode row, not only the image.
        barcodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                //カートプラス案内ダイアログ表示
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                // A new dialog is built and shown on each tap with TYPE set to CART_PLUS_SYSTEM,
                // and the field keeps only the latest one.
                cartPlusDialog = CartPlusDialog.newInstance();

                Bundle args = new Bundle();
                args.putString("TYPE", "CART_PLUS_SYSTEM");
                cartPlusDialog.setArguments(args);

                cartPlusDialog.show(transaction, "Tag");
            }
        });

        container.addView(barcodeLayout);

        //区切り線
        FrameLayout frameLayoutPrepaidBorder = new FrameLayout(getActivity());
        FrameLayout.LayoutParams frameLayoutParamsPrepaidBorder = new FrameLayout.LayoutParams((int)width, 1);
        frameLayoutPrepaidBorder.setBackgroundColor(Color.parseColor("#c8c7cc"));
        frameLayoutPrepaidBorder.setLayoutParams(frameLayoutParamsPrepaidBorder);
        container.addView(frameLayoutPrepaidBorder);

        //利用方法ボタン
        FrameLayout frameLayoutPrepaidUseButtons = new FrameLayout(getActivity());
        // This row holds two buttons in one FrameLayout, the use button pinned left and the about
        // button pinned right, with equal 4.5% margins.
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_use,option);
        if(activity.getScale() != 1.0f){
            bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth()*activity.getScale() , bitmap.getHeight()*activity.getScale());
        }
        buttonImage = new ImageView(getActivity());
        buttonImage.setImageBitmap(bitmap);
        frameLayoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        frameLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        frameLayoutParams.topMargin = (int)(width*0.045);
        frameLayoutParams.leftMargin = (int)(width*0.045);
        frameLayoutParams.bottomMargin = (int)(width*0.04);
        buttonImage.setLayoutParams(frameLayoutParams);
        frameLayoutPrepaidUseButtons.addView(buttonImage);
        container.addView(frameLayoutPrepaidUseButtons);
        buttonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("MOVE_URL", RootActivityImpl.urlSettings.useUrl);
                screenListener.changeScreen(fragmentName, "move_web", params);
            }
        });

        //カード説明ボタン
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_about_j,option);
        if(activity.getScale() != 1.0f){
            bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth()*activity.getScale() , bitmap.getHeight()*activity.getScale());
        }
        buttonImage = new ImageView(getActivity());
        buttonImage.setImageBitmap(bitmap);
        frameLayoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        frameLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        frameLayoutParams.topMargin = (int)(width*0.045);
        frameLayoutParams.rightMargin = (int)(width*0.045);
        frameLayoutParams.bottomMargin = (int)(width*0.04);
        buttonImage.setLayoutParams(frameLayoutParams);
        frameLayoutPrepaidUseButtons.addView(buttonImage);
        buttonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("MOVE_URL", RootActivityImpl.urlSettings.aboutUrl);
                screenListener.changeScreen(fragmentName, "move_web", params);
            }
        });

        //カード切替ボタン
        FrameLayout changeButtonLayout = new FrameLayout(getActivity());
        // A single centered button in its own row, with no margins.
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_before_change,option);
        if(activity.getScale() != 1.0f){
            bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth()*activity.getScale() , bitmap.getHeight()*activity.getScale());
        }
        changeButton = new ImageView(getActivity());
        changeButton.setImageBitmap(bitmap);
        frameLayoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        frameLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        changeButton.setLayoutParams(frameLayoutParams);

        changeButtonLayout.addView(changeButton);
        container.addView(changeButtonLayout);

        //ボタンOnclick
        changeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the web links, this button and the stamp and coupon buttons call
                // activity.changeScreen directly rather than screenListener.
                activity.changeScreen(fragmentName, "move_settingtrans", null);

            }
        });

        //スタンプカードボタン
        FrameLayout frameLayoutStampCardButtons = new FrameLayout(getActivity());
        // Second two-button row, stamp card on the left and coupon on the right; the 20% bottom
        // margin leaves space below the last row of the scroll content.
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_stamp,option);
        if(activity.getScale() != 1.0f){
            bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth()*activity.getScale() , bitmap.getHeight()*activity.getScale());
        }
        buttonImage = new ImageView(getActivity());
        buttonImage.setImageBitmap(bitmap);
        frameLayoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        frameLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        frameLayoutParams.topMargin = (int)(width*0.04);
        frameLayoutParams.leftMargin = (int)(width*0.045);
        frameLayoutParams.bottomMargin = (int)(width*0.2);
        buttonImage.setLayoutParams(frameLayoutParams);
        frameLayoutStampCardButtons.addView(buttonImage);
        container.addView(frameLayoutStampCardButtons);
        buttonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.changeScreen(fragmentName, "move_stamp_cart_plus", null);
            }
        });

        //クーポンボタン
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.point_btn_coupon,option);
        if(activity.getScale() != 1.0f){
            bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth()*activity.getScale() , bitmap.getHeight()*activity.getScale());
        }
        buttonImage = new ImageView(getActivity());
        buttonImage.setImageBitmap(bitmap);
        frameLayoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        frameLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        frameLayoutParams.topMargin = (int)(width*0.04);
        frameLayoutParams.rightMargin = (int)(width*0.045);
        frameLayoutParams.bottomMargin = (int)(width*0.2);
        buttonImage.setLayoutParams(frameLayoutParams);
        frameLayoutStampCardButtons.addView(buttonImage);
        buttonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.changeScreen(fragmentName, "move_coupon", null);
            }
        });
    }

    /**
     * Required by ApiRequest.ImageLoadListener; no images are requested through it here, so the
     * body is empty.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, String type) {

    }

    /**
     * Runs before onCreateView, so the progress indicator is already showing while the delayed
     * build waits.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This name is passed as the source in every changeScreen call from this
        // screen.
        fragmentName = "PointFragment";
        // activity and resources are cached here for buildViews and the click listeners.
        activity = (RootActivityImpl)getActivity();
        resources = getActivity().getResources();
        activity.showProgress(true);
    }

    /**
     * The inflater and container arguments are not used; the layout is inflated with the
     * activity's inflater and no parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the fragment's view is recreated, the kept tree must first be detached from its old
        // parent, since a view that already has a parent cannot be added to another.
        if(rootView != null){
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
            return rootView;
        }

        // With no view kept, also when a saved state is restored, the layout is inflated and
        // built again.
        //レイアウトの取得
        rootView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_login_cart_plus, null);
        rootView.setBackgroundColor(Color.parseColor("#f2f0eb"));

        // The fragment itself is the Runnable; run waits and then posts buildViews to the main
        // thread. This is reached only on a fresh inflate, so the views are built once per
        // rootView.
        new Thread(this).start();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing rootView here also makes a pending build step skip its work.
        if(rootView != null){
            rootView.removeAllViews();
            rootView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Resets the shared activity chrome each time this screen becomes visible: action bar icons,
     * menu selection 2, an empty visible title, and empty input fields.
     */
    @Override
    public void onResume(){
        super.onResume();

        if(activity != null){
            activity.unbindActionBar();
            activity.selectedMenu = 2;

            ActionBar actionBar = activity.actionBar;
            if(actionBar != null){
                // A negative index means no icon of this screen's own, so that side's default
                // icon is set instead.
                if(leftIconIndex >= 0){
                    activity.actionBar.setIcon(leftIconIndex, 0);
                    activity.actionBar.setIconState(leftIconIndex, 0);
                }else{
                    activity.actionBar.setLeftIcon(0);
                    activity.actionBar.setLeftIconState(0);
                }
                if(rightIconIndex >= 0){
                    activity.actionBar.setIcon(rightIconIndex, 1);
                    activity.actionBar.setIconState(rightIconIndex, 1);
                }else{
                    activity.actionBar.setRightIcon(2);
                    activity.actionBar.setRightIconState(2);
                }
            }

            if(activity.titleView != null){
                activity.setTitle("", null);
                activity.setTitleVisible(true);
            }

            // The fields are null until buildViews has run, so the first resume clears nothing;
            // later resumes wipe any entered mail address and password.
            if(passwordField != null && mailField != null){
                passwordField.setText("");
                mailField.setText("");
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on the thread started in onCreateView. It sleeps 400 ms and then posts to the main
     * looper, because views may only be created and changed on the main thread.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(400);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // onDestroy has dropped rootView when the screen was left before this step.
                    if (rootView == null) {
                        return;
                    }
                    // Builds the views, then hides the progress indicator shown in onCreate and
                    // shows the action bar.
                    buildViews();

                    activity.showProgress(false);

                    if (activity != null && activity.actionBar != null) {
                        activity.setActionBarVisible(true);
                    }
                }
            });

        } catch (Exception e) {
        }
    }
}

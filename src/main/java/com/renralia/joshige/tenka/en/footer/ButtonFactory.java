/*
 * Builds one footer button in the WebviewActivity from a settings string, which gives the images,
 * the command and the enabled flag; createButton applies them to an existing Button. Images load
 * asynchronously through Glide from the file name plus a datetime parameter. If a load fails, a
 * bundled drawable is used when a positive resource id exists. When both active and inactive
 * images are named, the two loads share the factory's drawable fields, and the one that finishes
 * second installs a state-dependent background, so one factory should build one button at a time.
 */
package com.renralia.joshige.tenka.en.footer;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renralia.joshige.tenka.en.WebviewActivity;
import com.renralia.joshige.tenka.en.delegate.FooterButtonImageDelegate;
import com.renralia.joshige.tenka.en.util.ResIdGetter;
import com.renralia.joshige.tenka.en.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ButtonFactory {

    private WebviewActivity webviewActivity;
    /**
     * Used as the view id passed to findViewById, replacing whatever number the settings carry.
     */
    private int buttonNumber;
    /**
     * Set only by the three-argument constructor. create() needs it, while createForParam works
     * without it.
     */
    private String buttonName;

    private final String buttonSettingFileName = "footer/button.xml";

    /**
     * Hold the two halves of a two-state background until both loads have finished.
     * initImageStatus resets them before each new pair.
     */
    private Drawable activeImageDrawable = null;
    private Drawable inactiveImageDrawable = null;

    public ButtonFactory(WebviewActivity webviewActivity, int buttonNumber) {
        this.webviewActivity = webviewActivity;
        this.buttonNumber = buttonNumber;
    }

    public ButtonFactory(WebviewActivity webviewActivity, String buttonName, int buttonNumber) {
        this.webviewActivity = webviewActivity;
        this.buttonName = buttonName;
        this.buttonNumber = buttonNumber;
    }

    public void create () throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        // Looks the name up in the assets XML, then builds the button from the settings string
        // found there.
        createForParam(getFooterParamForButtonName(buttonName));
    }

    public void createForParam (String buttonParam) throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        FooterButtonSettings buttonInfo = FooterButtonSettingsGen.get(buttonParam);
        // activityからフッターボタン番号をセットする
        buttonInfo.setButtonNumber(buttonNumber);
        createButton(buttonInfo);
    }

    public void createButton(FooterButtonSettings buttonInfo) {

        // 空のボタンを取得する
        Button button = (Button) webviewActivity.findViewById(buttonInfo.getButtonNumber());

        // 画像の設定
        if (hasAllButtonImageFileName(buttonInfo)) {
            // The remote name is the file name followed by its datetime parameter, while the
            // fallback id comes from the base name alone.
            String activeImageFileName =    buttonInfo.getActiveImage().getFileName() +
                                            buttonInfo.getActiveImage().getDatetimeParam();
            String inactiveImageFileName =  buttonInfo.getInactiveImage().getFileName() +
                                            buttonInfo.getInactiveImage().getDatetimeParam();
            int activeImageId =     ResIdGetter.toImgId(buttonInfo.getActiveImage().getBaseFileName());
            int inactiveImageId =   ResIdGetter.toImgId(buttonInfo.getInactiveImage().getBaseFileName());
            // Clears drawables left from an earlier button so the new pair is not combined with an
            // old image.
            initImageStatus();

            setImageOfButtonWithStatus(button, activeImageFileName, inactiveImageFileName, activeImageId, inactiveImageId);
        } else {
            String imageFileName = buttonInfo.getImage().getFileName() +
                                    buttonInfo.getImage().getDatetimeParam();
            int imageId = ResIdGetter.toImgId(buttonInfo.getImage().getBaseFileName());
            // With a single image, the button gets one background that does not change with its
            // enabled state.
            setImageOfButton(button, imageFileName, imageId);
        }

        // ボタン処理を登録する
        setOnClickListenerOfButton(button, buttonInfo);

        // 状態をセットする
        boolean flag = buttonInfo.getEnableFlag() == 1 ? true : false;
        // Only an enable flag of 1 enables the button. Any other value disables it, which with a
        // two-state background shows the inactive image.
        button.setEnabled(flag);
    }

    private void setImageOfButton(final Button button, String imageFileName, int imageId) {

        FooterButtonImageDelegate delegate = new FooterButtonImageDelegate() {
            @Override
            public void onImageLoaded(Drawable drawable) {
                // A null drawable is ignored, leaving the previous background. A failed load with
                // no positive fallback id never reaches here.
                if (drawable == null) return;
                button.setBackground(drawable);
            }
        };
        loadImageOfButton(delegate, imageFileName, imageId, button);
    }

    private void setImageOfButtonWithStatus(final Button button, String activeImageFileName,
                                            String inactiveImageFileName, int activeImageId, int inactiveImageId) {

        FooterButtonImageDelegate activeDelegate = new FooterButtonImageDelegate() {
            @Override
            public void onImageLoaded(Drawable drawable) {
                activeImageDrawable = drawable;
                // The load that finishes second finds both fields set and installs the combined
                // background. If one image neither loads nor has a fallback, the button keeps its
                // old background.
                if (activeImageDrawable != null && inactiveImageDrawable != null) {
                    setDrawableWithStatus(button, activeImageDrawable, inactiveImageDrawable);
                }
            }
        };
        loadImageOfButton(activeDelegate, activeImageFileName, activeImageId, button);

        FooterButtonImageDelegate inactiveDelegate = new FooterButtonImageDelegate() {
            @Override
            public void onImageLoaded(Drawable drawable) {
                inactiveImageDrawable = drawable;
                if (activeImageDrawable != null && inactiveImageDrawable != null) {
                    setDrawableWithStatus(button, activeImageDrawable, inactiveImageDrawable);
                }
            }
        };
        loadImageOfButton(inactiveDelegate, inactiveImageFileName, inactiveImageId, button);
    }

    private void loadImageOfButton(final FooterButtonImageDelegate delegate, String imageFileName, final int imageId, Button button) {
        // Both listener callbacks hand the drawable to the delegate and return false, which leaves
        // Glide's own handling in place. The request uses the button's current width and height,
        // and the image reaches the button only through the delegate.
        Glide.with(webviewActivity.getBaseContext()).load(imageFileName).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                // The bundled drawable is used only for a positive id. Otherwise the delegate is
                // not called.
                if (imageId > 0) {
                    Drawable drawable = ResourcesCompat.getDrawable(webviewActivity.getBaseContext().getResources(), imageId, null);
                    delegate.onImageLoaded(drawable);
                }

                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                delegate.onImageLoaded(resource);

                return false;
            }
        }).into(button.getWidth(), button.getHeight());

    }

    private void setDrawableWithStatus(Button button, Drawable activeImageDrawable, Drawable inactiveImageDrawable) {
        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry: enabled buttons show the active image,
        // and the negated attribute matches any disabled button.
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, activeImageDrawable);
        stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, inactiveImageDrawable);

        button.setBackground(stateDrawable);
    }

    // ボタン押下処理
    private void setOnClickListenerOfButton(Button button, final FooterButtonSettings buttonInfo) {


        // A support command records its type on the activity when the button is built, before any
        // click.
        if (buttonInfo.getAction().getCommand().equals("support")) {
            webviewActivity.setSupportType(buttonInfo.getAction().getType());
        }

        // The command is read again on every click. getCommand returns an empty string for a
        // missing command, so an unknown or absent command does nothing.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // コマンド別に分岐
                if (buttonInfo.getAction().getCommand().equals("back")) {     // 戻るボタンの処理
                    // 戻るボタン処理
                    webviewActivity.back();
                } else if (buttonInfo.getAction().getCommand().equals("reload")) {   // リロードボタンの処理
                    // リロードボタン処理
                    webviewActivity.reload();
                } else if (buttonInfo.getAction().getCommand().equals("weblink")) { // 指定したサイトへ遷移
                    // 指定サイトへ飛ばす処理
                    webviewActivity.loadSiteUrl(buttonInfo.getAction().getUrl());
                } else if (buttonInfo.getAction().getCommand().equals("callback")) {    // JSコールバック
                    // コールバックを呼ぶ処理
                    webviewActivity.callNativeApi(buttonInfo.getAction().getFunction().toString(), new JSONObject());
                } else if (buttonInfo.getAction().getCommand().equals("support")) { // 問い合わせボタン処理
                    webviewActivity.MenuButton_OnClick(buttonInfo.getAction().getType());
                }

            }
        });
    }

    String getFooterParamForButtonName(String buttonName) throws IOException, JsonFormatException, SAXException, ParserConfigurationException {

        AssetManager assetManager = webviewActivity.getResources().getAssets();
        // The asset file is read again on each call. For a name such as back, the XPath is
        // /button/back, and the value found there is returned as the settings string.
        InputStream is = assetManager.open(buttonSettingFileName);

        // 対象ファイル名のxmlを読み込み
        XPathEvaluator xPathEvaluator = new XPathEvaluator(is);

        return  xPathEvaluator.getString("/button/" + buttonName);
    }

    private boolean hasAllButtonImageFileName(FooterButtonSettings buttonInfo) {
        boolean hasAllFileName;
        // StringUtils.isEmpty treats null and an empty string alike, so both names must be present
        // for the two-state path.
        hasAllFileName =    !StringUtils.isEmpty(buttonInfo.getActiveImage().getFileName()) &&
                            !StringUtils.isEmpty(buttonInfo.getInactiveImage().getFileName());

        return hasAllFileName;
    }

    private void initImageStatus() {
        activeImageDrawable = null;
        inactiveImageDrawable = null;
    }
}

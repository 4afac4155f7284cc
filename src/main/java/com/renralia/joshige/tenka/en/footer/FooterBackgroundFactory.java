/*
 * Sets the footer bar background. A settings string, either passed in or read from
 * footer/footer_background.xml in the assets, is parsed into an image setting and loaded through
 * Glide into the menuBarLayout view. If the load fails, a bundled drawable is used when the base
 * name gives a positive resource id.
 */
package com.renralia.joshige.tenka.en.footer;

import android.content.res.AssetManager;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.WebviewActivity;
import com.renralia.joshige.tenka.en.util.ResIdGetter;
import com.renralia.joshige.tenka.en.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.xml.sax.SAXException;

public class FooterBackgroundFactory {

    private WebviewActivity webviewActivity;

    private final String backgroundSettingFileName = "footer/footer_background.xml";

    public FooterBackgroundFactory(WebviewActivity webviewActivity) {
        this.webviewActivity = webviewActivity;
    }

    public void create(String backgroundParam) throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        FooterImageSetting backgroundInfo = FooterImageSettingGen.get(backgroundParam);
        createFooterBackground(backgroundInfo);
    }

    private void createFooterBackground(FooterImageSetting backGroundInfo) {

        LinearLayout layout = (LinearLayout) webviewActivity.findViewById(R.id.menuBarLayout);

        // The remote name is the file name plus its datetime parameter, while the fallback id
        // comes from the base name alone.
        String footerBackgroundFileName = backGroundInfo.getFileName() + backGroundInfo.getDatetimeParam();
        int imageId = ResIdGetter.toImgId(backGroundInfo.getBaseFileName());
        setImageFooterBackground(layout, footerBackgroundFileName, imageId);
    }

    private void setImageFooterBackground(final LinearLayout layout, String imageFileName, final int imageId) {
        // Both callbacks return false, which leaves Glide's default handling in place. The image
        // reaches the layout only through these calls, and the request uses the layout's current
        // width and height.
        Glide.with(webviewActivity.getBaseContext()).load(imageFileName).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Without a positive id, a failed load leaves the layout's current background
                // unchanged.
                if (imageId > 0) {
                    layout.setBackgroundResource(imageId);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                layout.setBackground(resource);
                return false;
            }
        }).into(layout.getWidth(), layout.getHeight());
    }

    public void setBackGroundFromAssets() throws IOException, JsonFormatException, SAXException, ParserConfigurationException {

        AssetManager assetManager = webviewActivity.getResources().getAssets();
        InputStream is = assetManager.open(backgroundSettingFileName);

        XPathEvaluator xPathEvaluator = new XPathEvaluator(is);
        // The asset file is read on every call. The XPath here is the relative expression
        // background, not a rooted path like the button lookup uses.
        String backgroundFileName = xPathEvaluator.getString("background");

        FooterImageSetting backGroundInfo = FooterImageSettingGen.get(backgroundFileName);
        createFooterBackground(backGroundInfo);

    }
}

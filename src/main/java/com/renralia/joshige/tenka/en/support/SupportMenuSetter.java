/*
 * Looks up views of the given WebviewActivity by id and gives each a drawable whose name is the
 * SeasonType.getTypeStr(type) prefix joined to a fixed base name, resolved through
 * ResIdGetter.toImgId. The header view also gets a background color parsed from
 * SeasonType.getColor(type). The constructor's type is the only selector, so one instance always
 * applies one season's set. setImages needs the activity's layout holding these ids to be in place
 * already, because each lookup is cast and used with no null check.
 */
package com.renralia.joshige.tenka.en.support;

import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.WebviewActivity;
import com.renralia.joshige.tenka.en.util.ResIdGetter;
import com.renralia.joshige.tenka.en.util.SeasonType;

public class SupportMenuSetter {

    private WebviewActivity webviewActivity;
    /**
     * Season code passed to SeasonType both for the drawable name prefix and for the header color.
     */
    private int type;

    public SupportMenuSetter(WebviewActivity webviewActivity, int type) {
        this.webviewActivity = webviewActivity;
        this.type = type;
    }

    /**
     * 各ImageViewに画像や背景色を設定
     */
    public void setImages() {
        setImageResourceOfImageView(R.id.menupopHeader, "menu_header");
        setBackgroundColorOfImageView(R.id.menupopHeader);
        setImageResourceOfImageButton(R.id.closeButton, "close_support");
        setImageResourceOfImageView(R.id.supportTopLine, "menu_line_side");
        setImageResourceOfImageView(R.id.supportUnderLine, "menu_line_side");
        setImageResourceOfImageButton(R.id.playButton, "icon_play");
        setImageResourceOfImageButton(R.id.localPushOnButton, "icon_on");
        setImageResourceOfImageButton(R.id.localPushOffButton, "icon_off");
        setImageResourceOfImageButton(R.id.cacheClearButton, "icon_cache");
    }

    private void setImageResourceOfImageView(int resId, String resName) {
        ImageView imageView = (ImageView) webviewActivity.findViewById(resId);
        imageView.setImageResource(ResIdGetter.toImgId(SeasonType.getTypeStr(this.type) + resName));
    }

    private void setImageResourceOfImageButton(int resId, String resName) {
        ImageButton imageButton = (ImageButton) webviewActivity.findViewById(resId);
        imageButton.setImageResource(ResIdGetter.toImgId(SeasonType.getTypeStr(this.type) + resName));
    }

    private void setBackgroundColorOfImageView(int resId) {
        ImageView imageView = (ImageView) webviewActivity.findViewById(resId);
        // Color.parseColor throws IllegalArgumentException when the season color string is not in
        // a form it can parse.
        imageView.setBackgroundColor(Color.parseColor(SeasonType.getColor(this.type)));
    }
}

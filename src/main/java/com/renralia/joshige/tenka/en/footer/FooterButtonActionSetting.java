/*
 * Holds the action of one footer button. The getters hide fields that do not apply to the current
 * command, so the url counts only for weblink and the function only for callback.
 */
package com.renralia.joshige.tenka.en.footer;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.util.ResIdGetter;
import com.renralia.joshige.tenka.en.util.SeasonType;

import org.apache.commons.lang3.StringUtils;

public class FooterButtonActionSetting {
    // ボタン押下時のコマンド
    private String command;
    // webviewで別のサイトへ遷移
    private String url;
    private int type;
    // JSのコールバック
    private String function;
    // url情報
    private String urlInfo;
    private String urlType;


    public String getCommand() {
        // Never returns null, so callers can call equals on the result directly.
        return command == null ? "" : command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUrl() {
        String buildUrl = "";
        // For weblink with both urlInfo and urlType set, urlInfo names a string resource whose
        // text UrlType turns into the address. Otherwise the raw url is returned, which may be
        // null. Any other command gives an empty string.
        if (!StringUtils.isEmpty(command) && command.equals("weblink")) {
            if (!StringUtils.isEmpty(urlInfo) && !StringUtils.isEmpty(urlType)) {
                int urlStrId = ResIdGetter.toStrId(urlInfo);
                buildUrl = UrlType.toEnum(urlType).getUrl(App.getInstance().getString(urlStrId));
            } else {
                buildUrl = url;
            }
        }
        return buildUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        // The value passes through SeasonType.getType both when it is stored and when it is read.
        return SeasonType.getType(type);
    }

    public void setType(int type) {
        this.type = SeasonType.getType(type);
    }

    public String getFunction() {
        String function = "";
        if (!StringUtils.isEmpty(command) && command.equals("callback")) {
            function = this.function;
        }
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getUrlInfo() {
        return urlInfo;
    }

    public void setUrlInfo(String urlInfo) {
        this.urlInfo = urlInfo;
    }

    public UrlType getUrlType() {
        return UrlType.toEnum(urlType);
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }
}

/*
 * Builds the footer's buttons from a comma-separated list of button names kept in an XML asset.
 * resolveFooterList looks up the names for a footer type. getFooterParamsForType turns each name
 * into a parameter string through a ButtonFactory numbered by position. createFooterForParams
 * passes those strings back to ButtonFactory to create the buttons.
 */
package com.renralia.joshige.tenka.en.footer;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.renralia.joshige.tenka.en.WebviewActivity;
import com.renralia.joshige.tenka.en.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * フッターを設定する
 * 
 */
public class FooterButtonSetter {
    // フッターの設定ファイルの場所
    private String footerSetting = "footer/footer_setting.xml";
    public WebviewActivity webviewActivity;
    public Context context;

    public FooterButtonSetter(WebviewActivity webviewActivity) {
        this.webviewActivity = webviewActivity;
    }

    /**
     * フッターを作成する
     */
    public ArrayList<String> createFooterForType(FooterType footerType) throws Exception {
        ArrayList<String> footerParams = getFooterParamsForType(footerType);
        createFooterForParams(footerParams);
        return footerParams;
    }

    /**
     * フッターを作成する
     */
    public void createFooterForParams(ArrayList<String> footerParams) throws Exception {
        if (footerParams == null) {
            return;
        }
        // Buttons are created only when there are exactly six params; any other count does
        // nothing. Buttons are numbered 1 to 6 in list order.
        if (footerParams.size() != 6) {
            return;
        }
        int i = 1;
        for (String param : footerParams) {
            ButtonFactory buttonFactory = new ButtonFactory(webviewActivity, i);
            buttonFactory.createForParam(param);
            i++;
        }
    }

    /**
     * 指定したフッターリストを取得
     * 
     */
    public ArrayList<String> resolveFooterList(FooterType footerType) throws SAXException, ParserConfigurationException, IOException {
        ArrayList<String> footerList = new ArrayList<String>();
        Resources resources = webviewActivity.getResources();
        AssetManager assetManager = resources.getAssets();
        InputStream inputFoot = assetManager.open(footerSetting);
        XPathEvaluator evaluator = new XPathEvaluator(inputFoot);
        // The XPath is /footer/ followed by the type's toString, so each type needs an element of
        // that name. Its text is split on commas without trimming, so "a, b" gives "a" and " b".
        // String.split also drops trailing empty entries.
        String footerstring = evaluator.getString("/footer/" + footerType.toString());
        String[] names = footerstring.split(",");

        for (int i = 0; i < names.length; i++) {
            footerList.add(names[i]);
        }
        return footerList;
    }

    /**
     * フッターの種類からフッターのパラメータを取得する
     */
    private ArrayList<String> getFooterParamsForType(FooterType footerType) throws Exception {
        ArrayList<String> footerList = resolveFooterList(footerType);

        ArrayList<String> footerParams = new ArrayList<String>();
        // Numbering starts at 1, the same numbering createFooterForParams uses for these
        // positions.
        int i = 1;
        for (String name : footerList) {
            ButtonFactory buttonFactory = new ButtonFactory(webviewActivity, i);
            String footerParam = buttonFactory.getFooterParamForButtonName(name);
            footerParams.add(footerParam);
            i++;
        }
        return footerParams;
    }

}

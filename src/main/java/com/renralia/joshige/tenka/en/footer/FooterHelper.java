/*
 * Sets and checks the footer buttons of a WebviewActivity. setFooter builds the buttons through
 * FooterButtonSetter and gives the resulting param strings to the activity. The other public
 * methods take that list, parse each JSON string with FooterButtonSettingsGen, turn its position
 * into a button view id, and then enable, disable or read that button, stopping after six entries.
 */
package com.renralia.joshige.tenka.en.footer;

import android.widget.Button;

import com.renralia.joshige.tenka.en.WebviewActivity;

import java.util.ArrayList;

/**
 * タブリンク集を取り扱ったりなど、フッターに関わる処理を行う
 * 
 */
public class FooterHelper {
    /**
     * Positions run from 1 to 6 and are passed to setButtonNumber to find each button.
     */
    private static final int    FOOTER_NUMBER_MIN   = 1;
    private static final int    FOOTER_NUMBER_MAX   = 6;

    WebviewActivity    webviewActivity;

    public FooterHelper(WebviewActivity webviewActivity) {
        this.webviewActivity = webviewActivity;
    }

    /**
     * フッターを設定する。 既存フッター情報を変更し、既存ボタンおよびwebviewとの連携で表示は変化する。
     * 
     * @param footerType
     */
    public void setFooter(FooterType footerType) throws Exception {
        ArrayList<String> footerParams = null;
        FooterButtonSetter footerButtonSetter = new FooterButtonSetter(webviewActivity);

        footerParams = footerButtonSetter.createFooterForType(footerType);

        webviewActivity.setFooterParams(footerParams);
    }

    /**
     * 指定したフッターリストを取得
     * 
     * @return footerList
     */
    private ArrayList<String> getFooterList() throws Exception {
        ArrayList<String> footerList = null;
        FooterButtonSetter footerButtonSetter = new FooterButtonSetter(webviewActivity);
        // Uses the type from FooterType.getFooterType instead of one passed in.
        footerList = footerButtonSetter.resolveFooterList(FooterType.getFooterType());
        return footerList;
    }

    /**
     * 全ボタンの有効・無効を切り替える
     */
    public void setAllbuttonEnable(ArrayList<String> footerParams, boolean flag) throws Exception {
        int i = FOOTER_NUMBER_MIN;
        for (String footerParam : footerParams) {
            FooterButtonSettings settings = FooterButtonSettingsGen.get(footerParam);
            // The position picks the button only when the param's sort_number is zero or negative.
            // A positive sort_number picks "Button" plus that number instead, because
            // getButtonNumber gives it priority.
            settings.setButtonNumber(i);
            Button button = (Button) webviewActivity.findViewById(settings.getButtonNumber());
            button.setEnabled(flag);
            i++;
            // The check comes after the increment, so six params are handled and the loop stops
            // before a seventh is parsed.
            if (i > FOOTER_NUMBER_MAX)
                break;
        }
    };

    /**
     * 全ボタンを各設定のenable_flagに従って有効化する（UIスレッドで実行）
     */
    public void setAllButtonEnableForProgress(final ArrayList<String> footerParams) throws Exception {
        // Parsing and view changes run in the Runnable posted to the UI thread, so this method
        // returns before any button changes. Each button takes its state from its own enable_flag.
        webviewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int i = FOOTER_NUMBER_MIN;
                for (String footerParam : footerParams) {
                    FooterButtonSettings settings = null;
                    try {
                        settings = FooterButtonSettingsGen.get(footerParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    settings.setButtonNumber(i);
                    Button button = (Button) webviewActivity.findViewById(settings.getButtonNumber());
                    button.setEnabled(settings.getEnabled());
                    i++;
                    if (i > FOOTER_NUMBER_MAX)
                        break;
                }

            }
        });
    };

    /**
     * 指定したボタンのcommandを判定して、一致していれば有効化（無効化）する。
     */
    public void setButtonEnabled(ArrayList<String> footerParams, boolean flag, String command) throws Exception {
        int i = FOOTER_NUMBER_MIN;
        for (String footerParam : footerParams) {
            // The bound is checked before parsing, so entries after the sixth are never parsed.
            // The counter goes up before the command test, so skipped buttons still take their
            // position. Every matching button is changed, not only the first.
            if (i > FOOTER_NUMBER_MAX)
                break;
            FooterButtonSettings settings = FooterButtonSettingsGen.get(footerParam);
            settings.setButtonNumber(i);
            i++;
            if (!settings.getAction().getCommand().equals(command))
                continue;

            Button button = (Button) webviewActivity.findViewById(settings.getButtonNumber());
            button.setEnabled(flag);
        }
    }

    /**
     * ボタンの活性非活性を返す true：活性
     */
    public boolean isButtonEnabled(ArrayList<String> footerParams, String command) throws Exception {
        int i = FOOTER_NUMBER_MIN;
        // Starts as true, so a command that matches none of the first six buttons reports enabled.
        // Otherwise the first matching button's current state is returned.
        boolean isEnabled = true;
        for (String footerParam : footerParams) {
            if (i > FOOTER_NUMBER_MAX)
                break;
            FooterButtonSettings settings = FooterButtonSettingsGen.get(footerParam);
            settings.setButtonNumber(i);
            i++;
            if (!settings.getAction().getCommand().equals(command))
                continue;
            Button button = (Button) webviewActivity.findViewById(settings.getButtonNumber());
            isEnabled = button.isEnabled();
            break;
        }
        return isEnabled;
    }
}

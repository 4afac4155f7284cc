/*
 * Loads local-push text from a key=value message file into three lists: names and two sets of
 * recovery messages. It reads the copy in the app's data directory first, and the bundled asset
 * when that read throws. The number after each key sets the list position, and gaps are filled
 * with empty strings. The getters pick an entry by position or prefer a value from a server
 * response string, and return a default when data is missing.
 */
package com.renralia.joshige.tenka.en.notification;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MessageReader {
    /** Local Notification **/
    // ヒロインの名前のリスト
    private ArrayList<String> heroinNameList;
    // 元気回復時のメッセージのリスト
    private ArrayList<String> originalRecoveryList;
    // セカンドシーズンの元気回復時のメッセージのリスト
    private ArrayList<String> secondSeasonRecoveryList;

    /**
     * Clearing first means a null name list afterwards can only come from a failed data-directory
     * read. A file with no matching lines gives empty lists and no asset fallback.
     */
    public void localPushMessageFileRead() {
        heroinNameList = null;
        originalRecoveryList = null;
        secondSeasonRecoveryList = null;

        boolean isRead = false;
        messageLineRead(isRead);

        // メッセージファイルからデータをセットできなかったので、assetsに格納されたメッセージを参照する
        if (heroinNameList == null) {
            isRead = true;
            messageLineRead(isRead);
        }
    }

    private void messageLineRead(boolean isAsset) {

        try {
            BufferedReader messageFile;
            if (!isAsset) {
                // ファイルに存在するメッセージファイルから読み込み
                String fileDire = App.getInstance().getApplicationInfo().dataDir + File.separator;
                FileInputStream in = new FileInputStream(new File(fileDire, App.getInstance().getString(R.string.local_push_message_file)));
                messageFile = new BufferedReader(new InputStreamReader(in));

            } else {
                // assetsに存在するメッセージファイルから読み込み
                InputStream in = App.getInstance().getResources().getAssets().open(App.getInstance().getString(R.string.local_push_message_file));
                messageFile = new BufferedReader(new InputStreamReader(in));
            }

            // Lists are created only once the stream has opened, so a missing file leaves them
            // null rather than empty.
            heroinNameList = new ArrayList<String>();
            originalRecoveryList = new ArrayList<String>();
            secondSeasonRecoveryList = new ArrayList<String>();

            String ret = messageFile.readLine();
            // index is shared by the three lists. It holds the last position written to whichever
            // list was updated last, and it is reset to -1 whenever the target list is still
            // empty.
            int index = -1;

            while(ret != null) {
                // With no '=' cutStart is -1 and data is the whole line, but such lines are
                // skipped below.
                int cutStart = ret.indexOf("=");
                String data = ret.substring(cutStart + 1);

                if (-1 != cutStart) {
                    int itemIndex;
                    if (ret.startsWith(App.getInstance().getString(R.string.heroin_name))) {
                        // replace strips the key text, leaving for example '2=Hello', from which
                        // getMessageNumber takes position 2.
                        String param = ret.replace(App.getInstance().getString(R.string.heroin_name),"");
                        itemIndex = getMessageNumber(param);
                        if (heroinNameList.isEmpty()) {
                            index = -1;
                        }
                        // With index 0 and itemIndex 3, positions 1 and 2 get "" and the size
                        // reaches 3, so the add below appends. This expects itemIndex to exceed
                        // index for the same list.
                        while(++index != itemIndex) {
                            heroinNameList.add(index, "");
                        }
                        heroinNameList.add(itemIndex, data);
                    } else if (ret.startsWith(App.getInstance().getString(R.string.original_stamina_recovery))) {
                        String param = ret.replace(App.getInstance().getString(R.string.original_stamina_recovery),"");
                        itemIndex = getMessageNumber(param);
                        if (originalRecoveryList.isEmpty()) {
                            index = -1;
                        }
                        while(++index != itemIndex) {
                            originalRecoveryList.add(index, "");
                        }
                        originalRecoveryList.add(itemIndex, data);
                    } else if (ret.startsWith(App.getInstance().getString(R.string.second_season_stamina_recovery))) {
                        String param = ret.replace(App.getInstance().getString(R.string.second_season_stamina_recovery), "");
                        itemIndex = getMessageNumber(param);
                        if (secondSeasonRecoveryList.isEmpty()) {
                            index = -1;
                        }
                        while(++index != itemIndex) {
                            secondSeasonRecoveryList.add(index, "");
                        }
                        secondSeasonRecoveryList.add(itemIndex, data);
                    } else {
                        // 対象外の行では位置を変えない
                        itemIndex = index;
                    }
                    index = itemIndex;
                }
                ret = messageFile.readLine();
            }

            messageFile.close();

        } catch (FileNotFoundException e) {
            // assetsのファイルでも見つからない場合のために、一度nullにしておく
            heroinNameList = null;
            originalRecoveryList = null;
            secondSeasonRecoveryList = null;

        } catch (IOException e) {
            // assetsのファイルでも見つからない場合のために、一度nullにしておく
            heroinNameList = null;
            originalRecoveryList = null;
            secondSeasonRecoveryList = null;

        }
    }

    /**
     * '12=abc' gives 12 and '=abc' gives 0. The text before the first '=' must parse as a decimal
     * int.
     */
    public int getMessageNumber(String param) {
        int number = 0;

        String str = param.substring(0, 1);
        if (!str.equals("=")) {
            String num = param.substring(0, param.indexOf("="));
            if (!num.equals("")) {
                number = Integer.parseInt(num);
            }
        }

        return number;
    }

    /**
     * A name in the server result wins, URL-decoded as UTF-8, so '%20' and '+' become spaces.
     * Otherwise the loaded list supplies the name at index, or 'you' when index is out of range.
     * With no list loaded the result stays empty.
     */
    public String getHeroinName(String phpGetResult, int index) {
        String heroinName = "";
        JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());
        heroinName = commonHelper.get_parameter(phpGetResult, App.getInstance().getString(R.string.heroin_name_param));
        if(!heroinName.equals("")) {
            try {
                // 送られてきたテキストデータをURLデコード
                heroinName = URLDecoder.decode(heroinName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        if(heroinName.equals("")) {
            if (heroinNameList != null) {
                heroinName = "you";
                try {
                    heroinName = heroinNameList.get(index);
                } catch (Exception e) {

                }

            }
        }
        return heroinName;
    }

    /**
     * Returns the integer parameter named str only when it is a valid position in the name list,
     * e.g. 2 with three names. A value of 5, a negative value, non-numeric text or an unloaded
     * list all give 0.
     */
    public int getCharaId(String phpGetResult, String str) {

        int heroinId = 0;
        int id = 0;
        try {
            JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());
            id = Integer.valueOf(commonHelper.get_parameter(phpGetResult, str));

            if (heroinNameList.size() > id && id >= 0) {
                heroinId = id;
            }
        } catch (Exception e) {

        }
        return heroinId;
    }

    public ArrayList<String> getOriginalRecoveryList(){
        return originalRecoveryList;
    }

    public ArrayList<String> getSecondSeasonRecoveryList(){
        return secondSeasonRecoveryList;
    }

    /**
     * Any failure, such as a null list or an index outside it, gives an empty string.
     */
    public String getMessage(ArrayList<String> list, int index) {
        String message = "";

        try {
            message = list.get(index);

        } catch (Exception e) {

        }

        return message;
    }
}

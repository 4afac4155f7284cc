/*
 * Shows or hides the footer of the shared WebviewActivity and, when shown, builds its buttons from
 * a list of strings in the request. The constructor parses the parameters and already passes the
 * list to the activity; run applies visibility and builds buttons only for a visible footer.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.WebviewActivity;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.tenka.en.footer.FooterButtonSetter;

import java.util.ArrayList;

import org.json.JSONArray;

public class FooterOrderService extends BaseService {

    private boolean footerVisibleFlag = true;
    ArrayList<String> footerParams = new ArrayList<>();
    private String footerBackgroundImageInfo = "";

    /**
     * Construct.
     *
     * @param dto
     * @param serviceControlDelegate
     */
    public FooterOrderService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setFooterParams(dto);
    }

    @Override
    public void run() {
        // Visibility is applied before the early return, so a request to hide the footer still
        // takes effect.
        WebviewActivity.getInstance().setFooterVisibility(footerVisibleFlag);
        if(!footerVisibleFlag) {
            onCompleted();
            return;
        }

        final FooterButtonSetter setter = new FooterButtonSetter(WebviewActivity.getInstance());
        try {
            setter.createFooterForParams(footerParams);
        } catch (Exception e) {
            // A failure while building the buttons is reported as PARAM_ERROR.
            e.printStackTrace();
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        onCompleted();
    }

    /**
     * WebDTOのフッターの情報を取得.
     *
     * @param webDTO
     */
    private void setFooterParams(final WebDTO webDTO) throws Exception {
        if (webDTO.getParams().has("visible_flag")) {
            // Only the value 1 shows the footer; 0 or 2 hide it, and an absent key keeps the
            // default of visible.
            footerVisibleFlag = (webDTO.getParams().getInt("visible_flag") == 1) ? true : false;
        }

        // "footer" holds a JSON array encoded as a string, e.g. "[\"a\",\"b\"]" gives the entries
        // a and b; a missing key or bad text throws and fails construction.
        final JSONArray footerValueArrays = new JSONArray(webDTO.getParams().getString("footer"));
        for (int i = 0; i < footerValueArrays.length(); ++i) {
            footerParams.add(footerValueArrays.getString(i));
        }

        WebviewActivity.getInstance().setFooterParams(footerParams);
    }
}

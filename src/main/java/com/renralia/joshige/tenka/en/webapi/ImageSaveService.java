/*
 * Reads an image URL from the request, under a key stored as a string resource, and when run
 * starts a SaveImageAsyncTask bound to the shared WebviewActivity; an empty URL is reported as
 * PARAM_ERROR.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.WebviewActivity;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.tenka.en.task.SaveImageAsyncTask;

import org.json.JSONObject;

/**
 * URLから画像を保存する.
 *
 */
public class ImageSaveService extends BaseService {
    private String imageUrl = "";

    public ImageSaveService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setImageName(dto);
    }

    @Override
    public void run() {
        if(imageUrl.equals("")) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        new SaveImageAsyncTask(WebviewActivity.getInstance(), imageUrl).execute();
        // Completion is reported right after the task is started, without waiting for the save, so
        // the result carries no outcome of the save itself.
        onCompleted();
    }

    /**
     *
     * WebDTOからURLを取得する
     *
     * @param webDto
     */
    private void setImageName(final WebDTO webDto) throws Exception {
        final String key = App.getInstance().getString(R.string.save_image_access_key);
        final JSONObject param = webDto.getParams();
        imageUrl = param.getString(key);
    }
}

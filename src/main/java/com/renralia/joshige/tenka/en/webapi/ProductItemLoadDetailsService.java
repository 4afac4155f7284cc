/*
 * Loads details for a list of item ids from the request and returns one productId and price pair
 * for each item the loader reports. The constructor parses the id list; run starts
 * ItemInfoService.load, whose callbacks either add the formatted array and complete, or report
 * UNHANDLED_ERROR.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.delegate.ItemInfoDelegate;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.tenka.en.util.ItemInfo;
import com.renralia.joshige.tenka.en.util.ItemInfoService;

import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品の詳細.
 *
 */
public class ProductItemLoadDetailsService extends BaseService {
    ArrayList<String> requestItemList = new ArrayList<>();


    /**
     * Construct.
     *
     * @param dto
     * @param serviceControlDelegate
     */
    public ProductItemLoadDetailsService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setItemList(dto);
    }

    @Override
    public void run() {
        try {
            ItemInfoService itemService = new ItemInfoService(requestItemList);
            // Completion is reported from inside these callbacks whenever load invokes them, not
            // when run returns.
            itemService.load(new ItemInfoDelegate() {
                @Override
                public void onLoaded(final ItemInfo info) {
                    // jsonに整形
                    try {
                        addParams(getAllItemInfo(info));

                        onCompleted();
                    } catch (Exception e) {
                        // A failure while formatting, such as an entry without "price", is
                        // reported as UNHANDLED_ERROR and no parameters are added, because
                        // addParams is never reached.
                        ProductItemLoadDetailsService.this.onError(WebApiStatus.UNHANDLED_ERROR);
                    }
                }

                @Override
                public void onError() {
                    ProductItemLoadDetailsService.this.onError(WebApiStatus.UNHANDLED_ERROR);
                }
            });

        } catch (Exception ignore) {
        }
    }

    private void setItemList(final WebDTO dto) throws Exception {
        // "itemList" holds a JSON array encoded as a string, e.g. "[\"a\",\"b\"]" gives the ids a
        // and b; a missing key or bad text fails construction.
        final JSONArray itemIds = new JSONArray(dto.getParams().getString("itemList"));
        for (int i = 0; i < itemIds.length(); i++) {
            requestItemList.add(itemIds.getString(i));
        }
    }

    /**
     * 商品アイテムの情報.<br>
     * JSONArray型にして返す.<br>
     * @param info
     * @return
     */
    private JSONArray getAllItemInfo(final ItemInfo info) throws Exception {
        final JSONArray jsonArray = new JSONArray();

        // The output follows the order in which the keys enumerate, and an info with no keys
        // yields an empty array.
        Enumeration<String> keys = info.keys();
        while (keys.hasMoreElements()) {
            final String productId = keys.nextElement();
            final String price = info.get(productId).getString("price");

            final JSONObject productInfo = new JSONObject();
            productInfo.put("productId", productId);
            productInfo.put("price", price);

            jsonArray.put(productInfo);
        }

        return jsonArray;
    }
}

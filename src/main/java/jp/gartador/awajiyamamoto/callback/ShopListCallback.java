/*
 * Callback interface through which a list of Shop objects is delivered.
 */
package jp.gartador.awajiyamamoto.callback;

import java.util.List;

import jp.gartador.awajiyamamoto.model.Shop;

public interface ShopListCallback {
    /**
     * リストを通知する。
     *
     * @param shops リスト
     */
    void deliverShops(List<Shop> shops);
}

/*
 * Callback interface through which a list of FavoriteShop objects is delivered to its listener.
 */
package jp.gartador.awajiyamamoto.callback;

import java.util.List;

import jp.gartador.awajiyamamoto.model.FavoriteShop;

public interface FavoriteListCallback {
    /**
     * リストを通知する。
     *
     * @param favorites リスト
     */
    void deliverFavorites(List<FavoriteShop> favorites);
}

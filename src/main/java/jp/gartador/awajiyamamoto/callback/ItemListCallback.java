/*
 * Callback interface through which a list of ShopSummary objects is delivered to its listener.
 */
package jp.gartador.awajiyamamoto.callback;

import java.util.List;

import jp.gartador.awajiyamamoto.model.ShopSummary;

public interface ItemListCallback {
    /**
     * リストを通知する。
     *
     * @param shopSummarys リスト
     */
    void deliverItems(List<ShopSummary> shopSummarys);
}

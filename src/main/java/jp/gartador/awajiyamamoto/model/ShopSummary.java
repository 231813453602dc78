package jp.gartador.awajiyamamoto.model;

/**
 * A shop row as shown in a list.
 */
public class ShopSummary extends Shop {
}

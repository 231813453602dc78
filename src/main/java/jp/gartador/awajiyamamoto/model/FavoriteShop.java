package jp.gartador.awajiyamamoto.model;

/**
 * A shop row kept as a favorite.
 */
public class FavoriteShop extends Shop {
}

/*
 * Tests the favorites and shop database helpers on a real activity context. Each test starts with
 * three favorites at the same longitude and at latitudes 34.60, 34.50 and 34.90, so distance from
 * (34.50, 135.00) orders them 2, 1, 3. searchShops is expected to return the rows inserted as
 * favorites. The upgrade test changes each helper's static version by reflection and restores it
 * in finally.
 */
package jp.gartador.awajiyamamoto.database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.awajiyamamoto.RootActivityImpl;
import jp.gartador.awajiyamamoto.model.FavoriteShop;
import jp.gartador.awajiyamamoto.model.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopDatabaseTest {
    private RootActivityImpl activity;
    private FavoriteDatabaseHelper favorites;
    private ShopDatabaseHelper shops;

    /**
     * Fills only the fields the searches read; the others stay null or 0.
     */
    private static FavoriteShop shop(int id, String code, String name, String address, String keyword,
                                     float latitude, float longitude, String categories) {
        FavoriteShop shop = new FavoriteShop();
        shop.setId(id);
        shop.setShopCode(code);
        shop.setShopName(name);
        shop.setAddress(address);
        shop.setKeyword(keyword);
        shop.setLatitude(latitude);
        shop.setLongitude(longitude);
        shop.setCategoryId(categories);
        return shop;
    }

    /**
     * Comparing lists of ids checks the order of results as well as their content.
     */
    private static List<Integer> ids(List<? extends Shop> list) {
        List<Integer> ids = new ArrayList<>();
        for (Shop shop : list) {
            ids.add(shop.getId());
        }
        return ids;
    }

    @Before
    public void openOnTheActivity() {
        // setup takes the activity through create, start and resume, so its static settings are
        // filled before the helpers open.
        activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
        favorites = new FavoriteDatabaseHelper(activity);
        shops = new ShopDatabaseHelper(activity);
        favorites.insertFavorite(shop(1, "S001", "Awaji Fish", "Sumoto 1-1", "seafood", 34.60f, 135.00f, "3+7"));
        favorites.insertFavorite(shop(2, "S002", "Yamamoto Cafe", "Kobe 2-2", "coffee", 34.50f, 135.00f, "03"));
        favorites.insertFavorite(shop(3, "S003", "Onion Farm", "Minamiawaji 3-3", "onion", 34.90f, 135.00f, "1"));
    }

    @Test
    public void searchShopsNearestFirstAndPages() {
        shops.searchShops(34.50, 135.00, null, null);
        // Distances from (34.50, 135.00): shop 2 at 0, shop 1 at 0.10 and shop 3 at 0.40 degrees.
        assertEquals(List.of(2, 1, 3), ids(shops.getShops()));
        // The expected results are the first rows up to first times second argument, capped at the
        // rows there are: 2 x 1 gives two, 2 x 5 gives all three and 0 x 3 gives none.
        assertEquals(List.of(2, 1), ids(shops.getFirstShops(2, 1)));
        assertEquals(List.of(2, 1, 3), ids(shops.getFirstShops(2, 5)));
        assertTrue(shops.getFirstShops(0, 3).isEmpty());
    }

    @Test
    public void keywordAndCategoryFilters() {
        // One keyword is tried against code, name, address and keyword: S003 matches a code, Cafe
        // a name, Sumoto an address and onion a keyword.
        shops.searchShops(34.50, 135.00, "S003", null);
        assertEquals(List.of(3), ids(shops.getShops()));
        shops.searchShops(34.50, 135.00, "Cafe", null);
        assertEquals(List.of(2), ids(shops.getShops()));
        shops.searchShops(34.50, 135.00, "Sumoto", null);
        assertEquals(List.of(1), ids(shops.getShops()));
        shops.searchShops(34.50, 135.00, "onion", null);
        assertEquals(List.of(3), ids(shops.getShops()));
        // Every code starts with S, so an empty result shows that % is matched literally rather
        // than as a wildcard.
        shops.searchShops(34.50, 135.00, "S%", null);
        assertTrue(shops.getShops().isEmpty());

        // "1-3" wants categories 1 and 3: "3+7" matches, "03" does not.
        shops.searchShops(34.50, 135.00, null, "1-3");
        // The results stay nearest first: shop 1 at 0.10 comes before shop 3 at 0.40.
        assertEquals(List.of(1, 3), ids(shops.getShops()));
    }

    @Test
    public void newVersionDropsAndRecreatesTheTable() throws Exception {
        // Both helpers are closed first, so the new helpers open the database again and see the
        // changed version.
        favorites.close();
        shops.close();
        try {
            // Favorites go to version 2 and shops to 3. Each is expected to drop its table and
            // start empty, so favorite 1 is gone.
            setVersion(FavoriteDatabaseHelper.class, 2);
            FavoriteDatabaseHelper upgradedFavorites = new FavoriteDatabaseHelper(activity);
            assertFalse(upgradedFavorites.existsFavorite(1));
            upgradedFavorites.insertFavorite(shop(4, "S004", "Beach Shop", "Sumoto 4-4", "sea", 34.55f, 135.00f, "7"));
            upgradedFavorites.close();

            setVersion(ShopDatabaseHelper.class, 3);
            ShopDatabaseHelper upgradedShops = new ShopDatabaseHelper(activity);
            upgradedShops.searchShops(34.50, 135.00, null, null);
            assertTrue(upgradedShops.getShops().isEmpty());
        } finally {
            // Restored because the field is static and would otherwise outlive this test and
            // change how later tests open the databases.
            setVersion(FavoriteDatabaseHelper.class, 1);
            setVersion(ShopDatabaseHelper.class, 1);
        }
    }

    private static void setVersion(Class<?> helper, int value) throws Exception {
        // version must be a static int field, since setInt with a null target works only for
        // statics.
        Field version = helper.getDeclaredField("version");
        version.setAccessible(true);
        version.setInt(null, value);
    }

    @Test
    public void favoritesExistUpdateAndSearch() {
        assertFalse(favorites.existsFavorite(4));
        favorites.insertFavorite(shop(4, "S004", "Beach Shop", "Sumoto 4-4", "sea", 34.55f, 135.00f, "7"));
        assertTrue(favorites.existsFavorite(4));

        FavoriteShop renamed = shop(4, "S004", "Beach House", "Sumoto 4-4", "sea", 34.55f, 135.00f, "7");
        // updateFavorite returns the number of rows changed: 1 for a known id and 0 for id 99.
        assertEquals(1, favorites.updateFavorite(renamed));
        assertEquals(0, favorites.updateFavorite(shop(99, "S099", "None", "", "", 0f, 0f, "1")));

        // Keyword and category must both match, so only Beach Shop qualifies, and it is found
        // under its new name.
        favorites.searchFavorites(34.50, 135.00, "Beach", "7");
        assertEquals(List.of(4), ids(favorites.getFavorites()));
        assertEquals("Beach House", favorites.getFavorites().get(0).getShopName());
        favorites.searchFavorites(34.50, 135.00, null, null);
        // Nearest first: shop 2 at 0, shop 4 at 0.05, shop 1 at 0.10 and shop 3 at 0.40.
        assertEquals(List.of(2, 4, 1, 3), ids(favorites.getFirstFavorites(10, 1)));
    }
}

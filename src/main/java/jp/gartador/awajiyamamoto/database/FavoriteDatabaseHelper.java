/*
 * Stores shops in a local SQLite table and answers nearest-first searches over it. searchFavorites
 * runs the private loader, which builds a SELECT with an optional four-column LIKE filter, fills
 * the shared shops list from the cursor, drops shops outside the requested categories and re-sorts
 * the rest by ground distance. getFavorites and getFirstFavorites only read that list, so a search
 * has to come first. insertFavorite, existsFavorite and updateFavorite each open the database for
 * one insert, lookup by id or update by id, and close it again. The file name "shop_db", the
 * version and the "shops" schema match ShopDatabaseHelper, so both helpers work on the same table.
 */
package jp.gartador.awajiyamamoto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.gartador.awajiyamamoto.RootActivityImpl;
import jp.gartador.awajiyamamoto.model.FavoriteShop;

public class FavoriteDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version given to SQLiteOpenHelper. Raising it makes onUpgrade drop and recreate the
     * table, which discards every stored row.
     */
    private static int version = 1;

    /**
     * Column names used in onCreate and when reading or writing rows. The SELECT list in the
     * loader spells the same names out literally, so a rename must be made in both places.
     */
    private String idColumn = "id";
    private String shopNameColumn = "shop_name";
    private String addressColumn = "address";
    private String latitudeColumn = "latitude";
    private String longitudeColumn = "longitude";
    private String companyNameColumn = "company_name";
    private String categoryIdColumn = "id_category";
    private String textExplainColumn = "text_explain";
    private String urlColumn = "url";
    private String phoneNumberColumn = "phone_number";
    private String workTimeColumn = "work_time";
    private String dayOffColumn = "day_off";
    private String image1Column = "image1";
    private String image2Column = "image2";
    private String image3Column = "image3";
    private String image4Column = "image4";
    private String appIconColumn = "app_icon";
    private String appIdColumn = "app_id";
    private String shopCodeColumn = "shop_code";
    private String keywordColumn = "keyword";

    private Context context;
    /**
     * Result of the last search, reused across calls. Each load clears and refills this same
     * object, and getFavorites hands it out directly, so anyone holding an earlier reference sees
     * the new contents.
     */
    private ArrayList<FavoriteShop> shops = new ArrayList<>();
    RootActivityImpl activity;

    public FavoriteDatabaseHelper(Context context) {
        // Opening is lazy: the file is created and onCreate runs only on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, "shop_db", null, version);
        this.context = context;
        // The cast requires the context to be a RootActivityImpl; any other Context makes the
        // constructor throw ClassCastException.
        this.activity = (RootActivityImpl)context;
    }

    /**
     * Fills shops with matching rows, nearest first. The keyword is matched as a substring of shop
     * code, name, address or keyword, and a null keyword selects every row. When pageSize and
     * pageNumber are both positive, the query is capped at their product; otherwise all rows are
     * read.
     */
    private void loadFavorites(final double latitude, final double longitude,
                               String keyword, String categories, int pageSize, int pageNumber) {
        SQLiteDatabase database = getReadableDatabase();

        // クエリを作成。
        StringBuilder sql = new StringBuilder();
        sql.append("select")
                .append(" ")
                .append("id,shop_name,address,latitude,longitude,company_name,id_category,")
                .append("text_explain,url,phone_number,work_time,day_off,image1,image2,image3,image4,")
                .append("app_icon,app_id,shop_code,keyword")
                .append(" ")
                .append("from")
                .append(" ")
                .append("shops")
                .append(" ");

        // WHERE is added only when there is a keyword, so a null keyword leaves the statement with
        // no filter at all.
        if (keyword != null) {
            sql.append(" ")
                    .append("where")
                    .append(" ");
        }

        // Stays null when there is no keyword, which rawQuery accepts because the statement then
        // has no placeholders.
        String[] selectionArgs = null;
        if (keyword != null) {
            // Any '%' in the keyword yields an empty list without querying. The same list is
            // emptied, so a list taken earlier from getFavorites shows no rows either.
            if (keyword.startsWith("%")
                    || keyword.endsWith("%")
                    || keyword.contains("%")) {

                shops.clear();

                return;
            }

            // 検索語はバインド引数で渡す。
            String pattern = "%" + keyword + "%";
            // One copy per placeholder, in the order shop_code, shop_name, address, keyword; the
            // count must match the four ? marks appended below.
            selectionArgs = new String[] {pattern, pattern, pattern, pattern};

            sql.append("shop_code")
                    .append(" ")
                    .append("like")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("or")
                    .append(" ")
                    .append("shop_name")
                    .append(" ")
                    .append("like")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("or")
                    .append(" ")
                    .append("address")
                    .append(" ")
                    .append("like")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("or")
                    .append(" ")
                    .append("keyword")
                    .append(" ")
                    .append("like")
                    .append(" ")
                    .append("?")
                    .append(" ");
        }

        // Orders rows by squared difference in degrees, a cheap approximation of distance. Each
        // coordinate is wrapped in parentheses so a negative value prints as latitude-(-33.5) and
        // not latitude--33.5, which SQL would read as the start of a comment. For a search point
        // at 34.0, 135.0, a row at 34.1, 135.2 scores 0.01 + 0.04 = 0.05.
        sql.append("order by")
                .append(" ")
                .append("(((")
                .append("latitude")
                .append("-")
                .append("(")
                .append(latitude)
                .append(")")
                .append(")")
                .append("*")
                .append("(")
                .append("latitude")
                .append("-")
                .append("(")
                .append(latitude)
                .append(")")
                .append(")")
                .append(")")

                .append("+")

                .append("(")
                .append("(")
                .append("longitude")
                .append("-")
                .append("(")
                .append(longitude)
                .append(")")
                .append(")")
                .append("*")
                .append("(")
                .append("longitude")
                .append("-")
                .append("(")
                .append(longitude)
                .append(")")
                .append(")")
                .append(")")
                .append(")")
                .append(" ")
                .append("asc");


        // The cap is a product, not an offset: pageSize 20 and pageNumber 3 give limit 60, the
        // first three pages together. searchFavorites passes 0 and 0, so its loads are never
        // capped.
        if (pageNumber > 0 && pageSize > 0) {

            sql.append(" ")
                    .append("limit")
                    .append(" ")
                    .append(pageNumber * pageSize);
        }

        Cursor cursor = database.rawQuery(sql.toString(), selectionArgs);

        // Clearing happens only after the query has run, so the previous results are still there
        // if rawQuery throws.
        if (shops.size() > 0) {
            shops.clear();
        }

        // カーソルを使って検索処理を行う
        if (cursor != null && cursor.moveToFirst()) {
            // One FavoriteShop per row. Each value is looked up by column name, so the order of
            // the SELECT list does not matter here.
            do {

                shops.add(new FavoriteShop());

                shops.get(shops.size() - 1).setId(
                        cursor.getInt(cursor.getColumnIndex(idColumn)));
                shops.get(shops.size() - 1).setShopName(
                        cursor.getString(cursor.getColumnIndex(shopNameColumn)));
                shops.get(shops.size() - 1).setAddress(
                        cursor.getString(cursor.getColumnIndex(addressColumn)));
                shops.get(shops.size() - 1).setLatitude(
                        cursor.getFloat(cursor.getColumnIndex(latitudeColumn)));
                shops.get(shops.size() - 1).setLongitude(
                        cursor.getFloat(cursor.getColumnIndex(longitudeColumn)));
                shops.get(shops.size() - 1).setCompanyName(
                        cursor.getString(cursor.getColumnIndex(companyNameColumn)));
                shops.get(shops.size() - 1).setCategoryId(
                        cursor.getString(cursor.getColumnIndex(categoryIdColumn)));
                shops.get(shops.size() - 1).setTextExplain(
                        cursor.getString(cursor.getColumnIndex(textExplainColumn)));
                shops.get(shops.size() - 1).setUrl(
                        cursor.getString(cursor.getColumnIndex(urlColumn)));
                shops.get(shops.size() - 1).setPhoneNumber(
                        cursor.getString(cursor.getColumnIndex(phoneNumberColumn)));
                shops.get(shops.size() - 1).setWorkTime(
                        cursor.getString(cursor.getColumnIndex(workTimeColumn)));
                shops.get(shops.size() - 1).setDayOff(
                        cursor.getString(cursor.getColumnIndex(dayOffColumn)));
                shops.get(shops.size() - 1).setImage1(
                        cursor.getString(cursor.getColumnIndex(image1Column)));
                shops.get(shops.size() - 1).setImage2(
                        cursor.getString(cursor.getColumnIndex(image2Column)));
                shops.get(shops.size() - 1).setImage3(
                        cursor.getString(cursor.getColumnIndex(image3Column)));
                shops.get(shops.size() - 1).setImage4(
                        cursor.getString(cursor.getColumnIndex(image4Column)));
                shops.get(shops.size() - 1).setAppIcon(
                        cursor.getString(cursor.getColumnIndex(appIconColumn)));
                shops.get(shops.size() - 1).setAppId(
                        cursor.getInt(cursor.getColumnIndex(appIdColumn)));
                shops.get(shops.size() - 1).setShopCode(
                        cursor.getString(cursor.getColumnIndex(shopCodeColumn)));
                shops.get(shops.size() - 1).setKeyword(
                        cursor.getString(cursor.getColumnIndex(keywordColumn)));

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        // The connection is closed once the rows are read; the category filter and the sort below
        // work only on the in-memory list.
        database.close();

        // Category filter. The request is a hyphen-separated list and each shop's category field
        // is plus-separated; a shop is kept when any of its categories appears in the request. For
        // categories "1-4", a shop with "2+4" stays and one with "2+3" is dropped. A null
        // categories skips the filter.
        if (categories != null) {
            ArrayList<FavoriteShop> matchedShops = new ArrayList<>();
            List<String> categoryList = Arrays.asList(categories.split("-"));
            for (FavoriteShop shop : shops) {
                String[] shopCategories = shop.getCategoryId().split("\\+");
                for (String category : shopCategories) {
                    if (categoryList.contains(category)) {
                        matchedShops.add(shop);
                        // Stops at the first match, so a shop with several requested categories is
                        // added only once.
                        break;
                    }
                }
            }
            // The kept shops are copied back into the same list object instead of replacing it, so
            // the reference returned by getFavorites stays valid.
            shops.clear();
            shops.addAll(matchedShops);


        }

            /*
            緯度・経度からの距離で並べ替える
             */
        Collections.sort(shops, new Comparator<FavoriteShop>() {
            @Override
            public int compare(FavoriteShop val1, FavoriteShop val2) {

                return compareDistance(val1, val2);
            }

            // Compares true ground distances in meters from the search point, computed by
            // Location.distanceBetween on the WGS84 ellipsoid. The final order can therefore
            // differ from the SQL order, which weighs a degree of longitude the same as a degree
            // of latitude. Each comparison computes both distances afresh.
            public int compareDistance(FavoriteShop val1, FavoriteShop val2) {
                // distanceBetween writes its result into the first element of a caller-supplied
                // array, so a one-element array is enough.
                float[] distance1 = new float[1];
                float[] distance2 = new float[1];
                Location.distanceBetween(
                        latitude, longitude,
                        val1.getLatitude(), val1.getLongitude(),
                        distance1);
                Location.distanceBetween(
                        latitude, longitude,
                        val2.getLatitude(), val2.getLongitude(),
                        distance2);

                // The floats are compared directly, not subtracted, giving 1, -1 or 0 for an
                // ascending order.
                if (distance1[0] > distance2[0]) {
                    return 1;
                } else if (distance1[0] < distance2[0]) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Returns the internal list itself, not a copy. It is empty until a search has run and changes
     * with every later search.
     */
    public ArrayList<FavoriteShop> getFavorites() {
        return shops;
    }

    /**
     * Copies the first pageSize * pageNumber shops of the last search, or fewer if the list is
     * shorter. With pageSize 10, pageNumber 2 and 15 stored shops, it returns all 15; with 0 for
     * either argument, it returns an empty list.
     */
    public ArrayList<FavoriteShop> getFirstFavorites(int pageSize, int pageNumber) {

        ArrayList<FavoriteShop> firstShops = new ArrayList<>();
        for (int i = 0; i < pageSize * pageNumber && i < shops.size(); i++) {
            firstShops.add(shops.get(i));
        }

        return firstShops;
    }

    /**
     * Loads the whole table filtered by keyword and categories, with no row cap; paging is then
     * done by getFirstFavorites on the loaded list.
     */
    public void searchFavorites(double latitude, double longitude,
                            String keyword, String categories) {

        loadFavorites(latitude, longitude,
                keyword, categories, 0, 0);
    }

    /**
     * Writes every field, including the shop's own id. Because id is the primary key, a shop whose
     * id is already stored is not inserted a second time; existsFavorite and updateFavorite cover
     * that case.
     */
    public void insertFavorite(FavoriteShop shop) {
        SQLiteDatabase database = getWritableDatabase();
        // 格納する値
        ContentValues values = new ContentValues();
        values.put(idColumn, shop.getId());
        values.put(shopNameColumn, shop.getShopName());
        values.put(addressColumn, shop.getAddress());
        values.put(latitudeColumn, shop.getLatitude());
        values.put(longitudeColumn, shop.getLongitude());
        values.put(companyNameColumn, shop.getCompanyName());
        values.put(categoryIdColumn, shop.getCategoryId());
        values.put(textExplainColumn, shop.getTextExplain());
        values.put(urlColumn, shop.getUrl());
        values.put(phoneNumberColumn, shop.getPhoneNumber());
        values.put(workTimeColumn, shop.getWorkTime());
        values.put(dayOffColumn, shop.getDayOff());
        values.put(image1Column, shop.getImage1());
        values.put(image2Column, shop.getImage2());
        values.put(image3Column, shop.getImage3());
        values.put(image4Column, shop.getImage4());
        values.put(appIconColumn, shop.getAppIcon());
        values.put(appIdColumn, shop.getAppId());
        values.put(shopCodeColumn, shop.getShopCode());
        values.put(keywordColumn, shop.getKeyword());
        // 挿入する
        database.insert("shops", null, values);
        database.close();
    }

    /**
     * True when at least one row has the given id. The int is written into the SQL text as a
     * quoted literal, and the integer affinity of the id column lets '5' match a stored 5.
     */
    public boolean existsFavorite(int id) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "SELECT * FROM shops WHERE " + idColumn + "='" + id + "'", null);
        boolean exists = cursor.moveToFirst();
        database.close();
        cursor.close();

        return exists;
    }

    /**
     * Overwrites every column except id on the row whose id matches the shop's. Returns the number
     * of rows changed: 0 when no such row exists and otherwise 1, since id is unique.
     */
    public int updateFavorite(FavoriteShop shop) {
        SQLiteDatabase database = getWritableDatabase();
        // 格納する値
        ContentValues values = new ContentValues();
        values.put(shopNameColumn, shop.getShopName());
        values.put(addressColumn, shop.getAddress());
        values.put(latitudeColumn, shop.getLatitude());
        values.put(longitudeColumn, shop.getLongitude());
        values.put(companyNameColumn, shop.getCompanyName());
        values.put(categoryIdColumn, shop.getCategoryId());
        values.put(textExplainColumn, shop.getTextExplain());
        values.put(urlColumn, shop.getUrl());
        values.put(phoneNumberColumn, shop.getPhoneNumber());
        values.put(workTimeColumn, shop.getWorkTime());
        values.put(dayOffColumn, shop.getDayOff());
        values.put(image1Column, shop.getImage1());
        values.put(image2Column, shop.getImage2());
        values.put(image3Column, shop.getImage3());
        values.put(image4Column, shop.getImage4());
        values.put(appIconColumn, shop.getAppIcon());
        values.put(appIdColumn, shop.getAppId());
        values.put(shopCodeColumn, shop.getShopCode());
        values.put(keywordColumn, shop.getKeyword());
        // 更新する

        int changes = database.update(
                "shops",
                values,
                idColumn + "=?",
                new String[] {String.valueOf(shop.getId())});

        database.close();

        return changes;
    }

    /**
     * SQliteのテーブル作成
     * @param db SQLiteDatabaseのインスタンス
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is declared integer primary key, which makes it the table's row id, so each id can
        // appear only once.
        db.execSQL("CREATE TABLE shops (" +
                idColumn + " integer primary key, " +
                shopNameColumn + " TEXT, " +
                addressColumn + " TEXT, " +
                latitudeColumn + " FLOAT, " +
                longitudeColumn + " FLOAT, " +
                companyNameColumn + " TEXT, " +
                categoryIdColumn + " TEXT, " +
                textExplainColumn + " TEXT, " +
                urlColumn + " TEXT, " +
                phoneNumberColumn + " TEXT, " +
                workTimeColumn + " TEXT, " +
                dayOffColumn + " TEXT, " +
                image1Column + " TEXT, " +
                image2Column + " TEXT," +
                image3Column + " TEXT, " +
                image4Column + " TEXT, " +
                appIconColumn + " TEXT, " +
                appIdColumn + " integer, " +
                shopCodeColumn + " TEXT, " +
                keywordColumn + " TEXT" +
                ")");
    }

    /**
     * Any version change drops the table and recreates it empty, losing all stored rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 既存のテーブルを削除
        db.execSQL("DROP TABLE IF EXISTS shops");
        // テーブルを再作成
        onCreate(db);
    }




}

/*
 * Plain holder for one shop record: its identity, name and address, its position as latitude and
 * longitude, contact details, four image strings and search text. It has no behaviour beyond its
 * getters and setters. String fields start as null and numbers as 0.
 */
package jp.gartador.awajiyamamoto.model;

/**
 * One row of the "shops" table.
 */
public class Shop {
    /**
     * The tests use id to look up favorites and to check the order of results.
     */
    private int id;
    private String shopName;
    private String address;
    /**
     * Degrees, held as float; the tests expect searches to order shops by distance from a given
     * point.
     */
    private float latitude;
    private float longitude;
    private String companyName;
    /**
     * In the tests it holds one code or several joined by "+", such as "3+7".
     */
    private String categoryId;
    private String textExplain;
    private String url;
    private String phoneNumber;
    private String workTime;
    private String dayOff;
    /**
     * The four image fields are plain strings; nothing here loads them.
     */
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String appIcon;
    private int appId;
    private String shopCode;
    /**
     * The tests expect the keyword search to match this field, as with "onion".
     */
    private String keyword;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getTextExplain() {
        return textExplain;
    }

    public void setTextExplain(String textExplain) {
        this.textExplain = textExplain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getDayOff() {
        return dayOff;
    }

    public void setDayOff(String dayOff) {
        this.dayOff = dayOff;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage4() {
        return image4;
    }

    public void setImage4(String image4) {
        this.image4 = image4;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

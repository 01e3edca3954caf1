/*
 * Holds the server locations and the relative endpoint paths that are added to them.
 */
package com.example.constants;

public class Constants {
    /*发布状态常量*/
	public  static final boolean ISDEBUG= true;
	/**
	 * The host comes from the sfshop.host system property, or from the built-in default when it is
	 * unset. It is read once when the class loads, so a later change to the property has no
	 * effect. The versioned API root is that host plus "/mall/api/v2/".
	 */
	public static final String BASE_URL = System.getProperty("sfshop.host", "https://shop.example") + "/mall/api/v2/";
	/**
	 * The bare host, with no API path after it.
	 */
	public static final String IMAGE = System.getProperty("sfshop.host", "https://shop.example");
    /**
     * Unversioned API root. It differs from BASE_URL only by the missing "v2/".
     */
    public static final String URL = IMAGE + "/mall/api/";

	/**
	 * Each path below is relative and is meant to follow one of the roots, for example BASE_URL
	 * plus login.
	 */
	public static final String home_start = "home/start";
	public static final String hot_products = "home/hot_products";
	public static final String home_sales = "products/tj_product_list";
	public static final String slider = "home/slider";
	public static final String categories = "categories";
	public static final String product = "products";
	public static final String descendants = "categories/descendants";
	public static final String roots_categories = "categories/roots";
	public static final String search = "home/search_products";
	public static final String provinces = "areas/provinces";
    public static final String next_select = "areas/next_select";
    public static final String update = "home/android_apk";
    public static final String article_xq = "articles";
    /**
     * The trailing slash lets an id be added directly after it.
     */
    public static final String supplier = "supplier/";
    public static final String forget_password = "user/forget_password";
    public static final String login = "user/login";
    public static final String orders = "orders";
    public static final String addresses = "addresses";

    public static final String invoices = "invoices";

    public static final String order_item = "order_items";
    public static final String delete = "addresses/delete";
    public static final String update_area = "user/update_area";
    public static final String order_onlines = "order_onlines/fresh_price";
    public static final String my_info = "user/my_info";
    public static final String user_marks = "user_marks";
    public static final String Cart = "cart";
	//电子交易
	public static final String electricity= "home/center_suppliers";
	public static final String bargain_goods = "products/bargain_goods";
	/**
	 * Delete requests for a wish add "/" and the wish id after this path.
	 */
	public static final String purchase_demands = "purchase_demands";

	/**
	 * Starts with a slash, unlike the others, so it can follow a path that already ends in an id.
	 */
	public static final String customer_review = "/customer_review";

	public static final String feedback = "feedbacks";
	/**
	 * Ends in a slash so the mark id can be added directly.
	 */
	public static final String delete_marks = "user_marks/";
	public static final String activities = "activities/index";



	public static final String article = "home/article";

	public static final String user = "user";

	public static final String newShop = "orders/new";

	public static final String dynamic = "orders/dynamic";
	public static final String walletes_mx = "wallets/trade_list";
	public static final String walletes_pay = "orders/wallet_pay";
	public static final String walletes_password = "wallets/set_password";
	public static final String wallets_validate_mobile = "wallets/validate_mobile";
	public static final String walletes_generate_num = "wallets/generate_num";
    public static final String wallets_save_details = "wallets/save_details";
    public static final String wallets_money = "wallets/money";
public static final String user_info = "user/info";
	public static final String CartChange="cart/change";

	public static final String CartRM="cart/rm";
}

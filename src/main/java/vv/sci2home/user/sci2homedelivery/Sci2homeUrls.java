/*
 * Holds the server endpoints the app posts to, as public static strings that callers pass to
 * VVInternetQueryPost.execute; ViewOrder does this with the order-details and cancel-order
 * entries. All of them share one base path. The account and order scripts sit under its pages_user
 * folder, while promotions, pricing and update checks sit at the base itself. The fields are not
 * final, so assigning to one changes the endpoint for every later request that reads it.
 */
package vv.sci2home.user.sci2homedelivery;

public class Sci2homeUrls {
	//Promo deals
	public static String deliveryGetDealsUrl="https://www.delivery-portal.example/196_142_3_54_872_2/getPromos.php";
	/**
	 * Unlike its neighbours, this names a folder rather than a script, and it has no trailing
	 * slash.
	 */
	public static String deliveryGetPromoImageUrl="https://www.delivery-portal.example/196_142_3_54_872_2/promo_images";
	public static String deliveryCheckUpdateUrl="https://www.delivery-portal.example/196_142_3_54_872_2/checkNewUpdates.php";
	//Pricing
	public static String deliveryGetPricingUrl="https://www.delivery-portal.example/196_142_3_54_872_2/getPricing.php";
	
	//user services
	public static String deliveryResetPasswordUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/resetPassword.php";
	public static String deliveryGetPaymentsUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/getPayments.php";
	public static String deliverySendOtpUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/sendOtp.php";
	public static String deliverySubmitReviewUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/submitReview.php";
	
	public static String deliveryGetUserDetailsUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/getUserDetails.php";
	/**
	 * ViewOrder posts the order id here under the key oid, along with regId.
	 */
	public static String deliveryGetOrderDetailsUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/getOrderDetails.php";
	public static String deliveryLogoutUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/logout.php";
	public static String deliveryChangePasswordUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/changePassword.php";
	public static String deliveryLoginUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/login.php";
	public static String deliverySignupUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/signup.php";
	public static String deliveryPlaceOrderUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/placeOrder.php";
	public static String deliveryGetOrdersUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/getOrders.php";
	/**
	 * ViewOrder posts here under orderId, not oid as for the details script, plus regId.
	 */
	public static String deliveryCancelOrderUrl="https://www.delivery-portal.example/196_142_3_54_872_2/pages_user/cancelOrder.php";
	
	
    public static String PROJECT_NUMBER="YOUR_GCM_PROJECT_NUMBER";
}

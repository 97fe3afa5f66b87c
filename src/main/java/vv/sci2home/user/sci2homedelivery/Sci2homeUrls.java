package vv.sci2home.user.sci2homedelivery;

public class Sci2homeUrls {
	//Promo deals
	public static String deliveryGetDealsUrl="http://www.delivery-portal.example/196_142_3_54_872_2/getPromos.php";
	public static String deliveryGetPromoImageUrl="http://www.delivery-portal.example/196_142_3_54_872_2/promo_images";
	public static String deliveryCheckUpdateUrl="http://www.delivery-portal.example/196_142_3_54_872_2/checkNewUpdates.php";
	//Pricing
	public static String deliveryGetPricingUrl="http://www.delivery-portal.example/196_142_3_54_872_2/getPricing.php";
	
	//user services
	public static String deliveryResetPasswordUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/resetPassword.php";
	public static String deliveryGetPaymentsUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/getPayments.php";
	public static String deliverySendOtpUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/sendOtp.php";
	public static String deliverySubmitReviewUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/submitReview.php";
	
	public static String deliveryGetUserDetailsUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/getUserDetails.php";
	public static String deliveryGetOrderDetailsUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/getOrderDetails.php";
	public static String deliveryLogoutUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/logout.php";
	public static String deliveryChangePasswordUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/changePassword.php";
	public static String deliveryLoginUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/login.php";
	public static String deliverySignupUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/signup.php";
	public static String deliveryPlaceOrderUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/placeOrder.php";
	public static String deliveryGetOrdersUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/getOrders.php";
	public static String deliveryCancelOrderUrl="http://www.delivery-portal.example/196_142_3_54_872_2/pages_user/cancelOrder.php";
	
	
    public static String PROJECT_NUMBER="YOUR_GCM_PROJECT_NUMBER";
}

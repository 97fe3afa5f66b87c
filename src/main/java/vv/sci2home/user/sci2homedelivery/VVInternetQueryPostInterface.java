/*
 * Callback that VVInternetQueryPost uses to hand a POST reply to its activity.
 */
package vv.sci2home.user.sci2homedelivery;

interface VVInternetQueryPostInterface {
	void onTaskComplete(String result);
}

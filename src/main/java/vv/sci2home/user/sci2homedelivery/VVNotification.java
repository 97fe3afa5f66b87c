/*
 * Posts one notification that opens Landing when tapped. The first characters of the message are
 * read as a routing code that decides the text shown and the extras Landing receives. The message
 * must be at least three characters long, since every branch cuts its first three. The fixed
 * notification id and pending-intent request code make each new notice replace the last one,
 * extras included.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class VVNotification {
	 public void notify(String notificationTitle,String notificationMessage,Context context,Class<?> cls) {
	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(context)
	                        .setSmallIcon(R.drawable.notification_icon)
	                        .setContentTitle(notificationTitle)
	                        .setContentText(notificationMessage)
	                        .setAutoCancel(true)
	                        .setDefaults( Notification.DEFAULT_ALL);
	        
	        // Landing is always the target; cls only supplies the parent stack built below.
	        Intent resultIntent = new Intent(context,Landing.class);
	        
	        // For example, "moaOrder shipped" shows "Order shipped" and passes the same text as
	        // showAlert to the myOrders view.
	        if(notificationMessage.substring(0, 3).equals("moa")){
	        	mBuilder.setContentText(notificationMessage.substring(3));
	        	resultIntent.putExtra("target","myOrders");
	        	resultIntent.putExtra("showAlert",notificationMessage.substring(3));
	        }
	        else if(notificationMessage.substring(0, 3).equals("mor")){
	        	mBuilder.setContentText(notificationMessage.substring(3));
	        	resultIntent.putExtra("target","myOrders");
	        	resultIntent.putExtra("getReview",notificationMessage.substring(3));
	        }
	        else if(notificationMessage.substring(0, 3).equals("hoa")){
	        	mBuilder.setContentText(notificationMessage.substring(3));
	        	resultIntent.putExtra("target","home");
	        	resultIntent.putExtra("showAlert",notificationMessage.substring(3));
	        }
	        else if(notificationMessage.substring(0, 3).equals("vvv")){
	        	// This branch drops six characters, not three, so "vvvabcDone" shows only "Done".
	        	mBuilder.setContentText(notificationMessage.substring(6));	        	
	        	resultIntent.putExtra("target","home");
	        }
	        else{
	        	resultIntent.putExtra("target","home");
	        }
	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	        stackBuilder.addParentStack(cls);

	        stackBuilder.addNextIntent(resultIntent);
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent but swaps in the
	        // new extras.
	        PendingIntent resultPendingIntent =
	                stackBuilder.getPendingIntent(
	                    0,
	                    PendingIntent.FLAG_UPDATE_CURRENT
	                );
	        mBuilder.setContentIntent(resultPendingIntent);
	        NotificationManager mNotificationManager =
	            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.notify(99999, mBuilder.build());
	    }
}

/*
 * Builds and posts a system notification showing a message, with broadcast intents to
 * NotificationClickReceiver for both tapping and dismissing it.
 */
package com.dravonex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ShowNotification {

    public static void showNotification(Context context,String sendMessage, int notificationId,int paimageId) {

    	//点击通知的处理
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.setAction("notification_clicked");
        // notificationId is a copy of the caller's value, so each ++ only advances a local
        // counter: passing 5 gives click type 5, click request code 6, delete type 7, delete
        // request code 8 and notification id 9.
        intent.putExtra("type", notificationId++);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId++,intent, PendingIntent.FLAG_ONE_SHOT); 
        
        //消息删除处理
        Intent cancel = new Intent(context, NotificationClickReceiver.class);
        cancel.setAction("notification_cancelled");
        cancel.putExtra("type", notificationId++);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, notificationId++,cancel, PendingIntent.FLAG_ONE_SHOT);
        
        Notification notification = new Notification.Builder(context)  
            .setSmallIcon(paimageId)  
            .setTicker(sendMessage)
            .setContentTitle("消息")  
            .setContentText(sendMessage)  
            .setVibrate(new long[] {0, 50, 100, 150})
            .setContentIntent(pendingIntent)
            .setDeleteIntent(pendingIntentCancel)
            .setNumber(1)//指定消息角标
            .build();
            
        // Auto-cancel removes the notification from the shade once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id already on screen replaces that notification instead of adding
        // another.
        manager.notify(notificationId++, notification);
    }
}

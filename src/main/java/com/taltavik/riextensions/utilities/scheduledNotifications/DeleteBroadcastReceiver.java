/*
 * Appends the id from a swiped notification's delete intent to a comma-separated list kept under
 * one key in private shared preferences.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taltavik.riextensions.utilities.Logger;

/**
 * Records the id of a swiped notification in the shared preferences.
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("Notification Was swiped with id = "+intent.getIntExtra("ID", 0));



        SharedPreferences sh = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        String data;

        // An existing entry gets a comma and the new id appended, so ids 3 then 7 give "3,7";
        // repeated ids are kept.
        if(sh.contains("notification_ids")){
            data = sh.getString("notification_ids", null);
            // A stored null counts as empty, giving a leading comma such as ",7".
            if(data == null){
                data = "";
            }
            data += ",";
            data += intent.getIntExtra("ID", 0);
        }
        else{
            // A missing "ID" extra is recorded as 0.
            data = String.valueOf(intent.getIntExtra("ID", 0));
        }
        Logger.log("Data written = "+data);

        sh.edit().putString("notification_ids", data).apply();
    }
}

/*
 * Maps runtime permissions to hint-string resource names by group, then reads each name through
 * ResourceIds in the context's language. transformText builds the list of group names without
 * duplicates, and getHintName holds the table.
 */
package com.q1.sdk.permission;

import android.Manifest;
import android.content.Context;

import com.q1.sdk.internal.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public final class Permission {

    private Permission() {
    }

    /**
     * Turns permissions into the localized names of their groups, each name once. Permissions
     * outside the known groups are left out.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        // Entries keep the order in which each group first appears.
        List<String> textList = new ArrayList<>();
        for (String permission : permissions) {
            String name = getHintName(permission);
            // An empty or all-unknown list gives an empty result.
            if (name == null) {
                continue;
            }
            // The resource id is found by name through ResourceIds, then read in the context's
            // current locale.
            String text = context.getString(ResourceIds.getStringRes(name));
            // Duplicates are removed on the final text. READ_ and WRITE_EXTERNAL_STORAGE therefore
            // give one entry, and two groups whose strings match would also merge.
            if (!textList.contains(text)) {
                textList.add(text);
            }
        }
        return textList;
    }

    private static String getHintName(String permission) {
        // A string switch on the exact permission constant; each group of cases returns one
        // resource name.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "q1_permission_hint_storage";
            case Manifest.permission.READ_PHONE_STATE:
            // Phone state, phone number, call, call-log, voicemail and SIP permissions all share
            // the phone hint.
            case Manifest.permission.READ_PHONE_NUMBERS:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.ANSWER_PHONE_CALLS:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return "q1_permission_hint_phone";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                return "q1_permission_hint_location";
            case Manifest.permission.CAMERA:
                return "q1_permission_hint_camera";
            case Manifest.permission.RECORD_AUDIO:
                return "q1_permission_hint_audio";
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return "q1_permission_hint_calendar";
            case Manifest.permission.BODY_SENSORS:
                return "q1_permission_hint_sensors";
            // All SMS, WAP push and MMS permissions share one hint.
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                return "q1_permission_hint_sms";
            // Android groups GET_ACCOUNTS with the contacts permissions.
            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return "q1_permission_hint_accounts";
            default:
                // Any permission not listed here, custom ones included, has no hint.
                return null;
        }
    }
}

/*
 * Turns a binding error code into a user-facing string by building a string resource name from a
 * fixed prefix and the code, one prefix each for bind query, bind check and bind confirm. For
 * example, code 3 in getBindMessage looks up "Q1_Resp_MBind_3".
 */
package com.q1.sdk.config;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;

public class BindMessages {

    public static String getBindMessage(int errorCode) {
        int resId;
        // Code -1 maps to suffix "N1" because Android resource names cannot contain a minus sign.
        if(errorCode == -1){
            resId=ResourceIds.getStringRes("Q1_Resp_MBind_N1");
        }else{
            resId = ResourceIds.getStringRes("Q1_Resp_MBind_" + errorCode);
        }
        return SdkManager.getInstance().getString(resId);
    }

    public static String getBindCheckMessage(int errorCode) {
        int resId;
        if(errorCode == -1){
            resId=ResourceIds.getStringRes("Q1_Resp_MBindCheck_N1");
        }else{
            resId = ResourceIds.getStringRes("Q1_Resp_MBindCheck_" + errorCode);
        }
        return SdkManager.getInstance().getString(resId);
    }

    public static String getBindConfirmMessage(int errorCode) {
        int resId;
        if(errorCode == -1){
            resId=ResourceIds.getStringRes("Q1_Resp_MBindConfirm_N1");
        }else{
            resId = ResourceIds.getStringRes("Q1_Resp_MBindConfirm_" + errorCode);
        }
        return SdkManager.getInstance().getString(resId);
    }
}

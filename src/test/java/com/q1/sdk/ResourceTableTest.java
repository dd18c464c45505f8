/*
 * Checks that the compiled resources agree with R.java by inflating the privacy-policy hint and
 * page layouts, finding their buttons and text views by R ids, and reading two password strings.
 * The policy page is looked up by name through getIdentifier rather than by its R field, so the
 * test also proves that the layout exists under that name.
 */
package com.q1.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The resource apk gives the resources the code reaches through R.java the same numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void pinnedIdsMatchRJava() {
        // setup() takes the Activity through create and resume, so it gives a themed context from
        // which the layouts below can be inflated.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View hint = LayoutInflater.from(activity).inflate(R.layout.dialog_pri_policay_hint, null);
        assertNotNull(hint.findViewById(R.id.btn_agree_pri_policy));
        int policyPage = activity.getResources().getIdentifier("q1_layout_pri_policy", "layout", activity.getPackageName());
        View page = LayoutInflater.from(activity).inflate(policyPage, null);
        assertNotNull(page.findViewById(R.id.btn_exit));
        assertNotNull(page.findViewById(R.id.tv_pri_policy));
        assertNotNull(page.findViewById(R.id.tv_term_of_service));
        assertNotNull(LayoutInflater.from(activity).inflate(R.layout.dialog_pri_policay, null));
        // The unmatched-password string is compared with its literal text, so this catches a
        // resource that resolves to the wrong entry, not only a missing one.
        assertEquals("两次输入的密码不一致", activity.getString(R.string.q1_str_pwd_unmatched));
        assertNotNull(activity.getString(R.string.q1_str_pwd_format_error));
    }
}

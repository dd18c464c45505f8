/*
 * Hint shown after a wrong SMS code, telling how many attempts remain. The count comes from the
 * caller, and the single button returns to the previous dialog so the code can be typed again.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;

public class RetryTimesHintPage extends DialogViewHandler {
    private int retriesLeft;

    /**
     * VerifyCaptchaPage passes its remaining attempts: 2 after the first wrong code and 1 after
     * the second. It never opens this page with 0.
     */
    public RetryTimesHintPage(int retriesLeft) {
        this.retriesLeft = retriesLeft;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding_verify_hint1");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        TextView errorTimesTextView = findViewByName("q1_tv_error_times");
        String prefixText = SdkManager.getInstance().getString(ResourceIds.getStringRes("q1_str_retry_times_text"));
        // retriesLeft fills the placeholder in the q1_str_retry_times_text resource.
        String text = String.format(prefixText, retriesLeft);
        errorTimesTextView.setText(text);
        setClickListener("q1_btn_confirm", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showPreviousDialog();
            }
        });
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public boolean isCloseEnabled() {
        // With back and close disabled, the confirm button is the page's own way back.
        return false;
    }

}

/*
 * Static helper that forwards a runnable to View.postOnAnimation, an API 16 call.
 */
package com.privavia.cggs.huanxin.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}

/*
 * Stand-in for the ad service's banner view (the ad SDK can't be had here). It never receives an
 * ad: the first request, made when it is attached, and each requestFreshAd tell the listener, on
 * the UI thread, that none came.
 */
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(AdView.this);
                }
            }
        });
    }

    public void requestFreshAd() {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveRefreshedAd(AdView.this);
                }
            }
        });
    }
}

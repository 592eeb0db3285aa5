/*
 * Holds the game view plus one bottom banner slot that an AdView and a TzView share, and picks
 * which one shows by visibility and z-order. addBannerView and addTzView each create their banner
 * once and attach it on the UI thread. showBanners and hideBanners toggle both banners and start
 * or stop a timer that asks for a fresh ad. The AdListener callbacks put the TzView in front when
 * an ad fails and hide it when an ad arrives.
 */
package biz.tz.velight.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import biz.tz.velight.Main;
import biz.tz.velight.RG;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class MainView extends RelativeLayout implements AdListener{
    protected static final String TAG = "MainView";

    /**
     * Period in milliseconds, used as both the first delay and the repeat interval, so the first
     * refresh comes 20 s after showBanners.
     */
    public static int REQUEST_FRESH_AD_INTERVAL = 20000;

    public GameView gameView;
    protected AdView adView;
    public TzView tzView;
    
    private Timer requestFreshAdTimer;
    /**
     * Only posted runnables on the UI thread change this, but the timer thread reads it; while it
     * is false the timer task skips its refresh.
     */
    private boolean enabled = false;
    
    public MainView(Context context) {
        super(context);
        gameView = new GameView(context);
        addView(gameView);
    }

    public void addBannerView() {
        if (adView == null) {
            post(new Runnable() {
                public void run() {
                    adView = new AdView(Main.MAIN);
                    adView.setAdListener(MainView.this);
                    adView.setVisibility(View.VISIBLE);
                    // Full width and 48 px high, pinned bottom-left: the same slot addTzView uses,
                    // so visibility and bringToFront decide which banner is seen.
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            48);
                    lps.addRule(ALIGN_PARENT_BOTTOM);
                    lps.addRule(ALIGN_PARENT_LEFT);
                    adView.setLayoutParams(lps);
                    addView(adView);
                }
            });
        }
    }
    
    public void addTzView(){
    	if(tzView==null){
    		// Unlike the AdView, the TzView is created right away, so tzView is non-null before
    		// the posted runnable adds it.
    		tzView = new TzView(RG.tzSprite);
            post(new Runnable() {
                public void run() {
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            48);
                    lps.addRule(ALIGN_PARENT_BOTTOM);
                    lps.addRule(ALIGN_PARENT_LEFT);
                    tzView.setLayoutParams(lps);
                    tzView.setVisibility(View.VISIBLE);
                    addView(tzView);
                }
            });
    	}
    }

    public void hideBanners(){
        post(new Runnable() {
            public void run() {
                enabled = false;
                if (adView != null && tzView!=null) {
                    adView.setVisibility(View.GONE);
                    tzView.setVisibility(View.GONE);
                }
                if (requestFreshAdTimer != null) {
                    requestFreshAdTimer.cancel();
                    // Nulling the field lets showBanners create a new Timer, because a cancelled
                    // java.util.Timer cannot schedule more tasks.
                    requestFreshAdTimer = null;
                }
            }
        });
    }
    
    public void showBanners(){
        post(new Runnable() {
            public void run() {
                enabled = true;
                if(tzView!=null && adView != null && tzView!=null){
                    adView.setVisibility(View.VISIBLE);
                    tzView.setVisibility(View.VISIBLE);
                    tzView.bringToFront();
                }
                if (requestFreshAdTimer == null) {
                    requestFreshAdTimer = new Timer();
                    requestFreshAdTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (enabled && adView != null) {
                                adView.requestFreshAd();
                            }
                        }
                    }, REQUEST_FRESH_AD_INTERVAL, REQUEST_FRESH_AD_INTERVAL);
                }
            }
        });
    }
    
    public void onFailedToReceiveAd(AdView adView){
        // When an ad fails to load, the TzView takes the slot and is raised above the AdView.
        if (tzView != null) {
            tzView.setVisibility(View.VISIBLE);
            tzView.bringToFront();
        }
    }
    
    public void onFailedToReceiveRefreshedAd(AdView adView){
        if (tzView != null) {
            tzView.setVisibility(View.VISIBLE);
            tzView.bringToFront();
        }
    }
    
    public void onReceiveAd(AdView adView){
        // The callback argument is ignored and the field is checked instead; hiding the TzView
        // lets the received ad show.
        if(this.adView != null && tzView!=null){
            tzView.setVisibility(View.GONE);
            this.adView.bringToFront();
        }
    }
    
    public void onReceiveRefreshedAd(AdView adView){
        if(this.adView != null && tzView!=null){
            tzView.setVisibility(View.GONE);
            this.adView.bringToFront();
        }
    }

}

/*
 * Draws a fixed stripe with one of several banner bitmaps beneath it, chosen at random when the
 * view is built. Touching the view, or releasing Enter or centre, opens the matching market link
 * through Main.MAIN.goToUrl.
 */
package biz.tz.velight.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import biz.tz.velight.Main;
import biz.tz.velight.R;
import biz.tz.velight.RG;

import java.util.Random;

public class TzView extends View{

    
    /**
     * Parallel to addsUrls: index currentAdd selects both a bitmap and its link, so the bitmap
     * array passed in needs at least three entries.
     */
    public static final int[] addsIds = new int[] { R.drawable.tz_sprite, R.drawable.banner_bp, R.drawable.banner_abcp };
    
    public static final String[] addsUrls = new String[] { 
        "market://search?q=pub:SampleStudio",
        "market://search?q=pname:biz.samplestudio.beachpuzzle",
        "market://search?q=pname:biz.samplestudio.abcpuzzle"
        };
    
    private final Paint paint = new Paint();
    private final Bitmap stripe;
    public final Bitmap[] bitmap;
    private int currentAdd = 0;
    private final RelativeLayout.LayoutParams layoutParams;
    
    public TzView(Bitmap[] bitmap) {
        super(Main.MAIN.getApplicationContext());
        this.bitmap = bitmap;
        stripe = RG.bannerStripe.map;
        currentAdd = new Random().nextInt(addsIds.length);
        // Sized to the chosen bitmap; setMargins reuses this object, so later margin changes keep
        // that size.
        layoutParams = new RelativeLayout.LayoutParams(bitmap[currentAdd].getWidth(), bitmap[currentAdd].getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(stripe, 0, 0, paint);
            // The banner is moved down by the stripe's height so the two do not overlap.
            canvas.drawBitmap(bitmap[currentAdd], 0, stripe.getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            click();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press and release is consumed, so keys never reach other views while this one
        // has focus.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            click();
        }
        return true;
    }

    private void click() {
        Main.MAIN.goToUrl(addsUrls[currentAdd]);
    }
    
    public void setMargins(int l, int t, int r, int b){
        layoutParams.setMargins(l, t, r, b);
        setLayoutParams(layoutParams);
    }
}

/*
 * Draws one rectangular frame of a shared bitmap, placed by a ViewDescription, and can make
 * rescaled copies. Drawing and size methods need vd, which only the two-argument constructor sets.
 */
package biz.tz.velight.view.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageSprite {

	/**
	 * Region of the sheet holding this frame; dst is reused on each draw.
	 */
	private Rect src;
	private final Rect dst = new Rect();
	public  ViewDescription  vd;
	public Bitmap map;
	
	public void setMap(Bitmap map) {
		this.map = map;
	}

	public ImageSprite(Bitmap arrow) {
		this.map = arrow;
	}

	public ImageSprite(ViewDescription viewDescription, Bitmap map) {
		this.map = map;
		src = new Rect(viewDescription.x, viewDescription.y, 
				viewDescription.x + viewDescription.width, 
				viewDescription.y + viewDescription.height);
		vd = viewDescription;
	}
	
	/**
	 * Offsets are added here, placing the glyph right of and below the pen; draw subtracts them,
	 * so its x and y mark the offset point inside the frame.
	 */
	public void drawChar(Canvas canvas, Paint paint, int x, int y) {
		dst.left = vd.xOff + x;
		dst.right = dst.left + vd.width;
		dst.top = vd.yOff + y;
		dst.bottom = dst.top + vd.height;
		canvas.drawBitmap(map, src, dst, paint);
	}

	public void draw(Canvas canvas, Paint paint, int x, int y) {
		dst.left = x -vd.xOff;
		dst.right = dst.left + vd.width;
		dst.top = y -vd.yOff;
		dst.bottom = dst.top + vd.height;
		canvas.drawBitmap(map, src, dst, paint);
	}	
	
	public void drawInRect(Canvas canvas, Paint paint, Rect dst) {
		canvas.drawBitmap(map, src, dst, paint);
	}	

	/**
	 * The same size returns this sprite; an odd width is first lowered by one. Frame 40 by 20 to
	 * 21 by 10: w becomes 20, both factors are 0.5, a 200 by 100 sheet becomes 100 by 50 and x 80
	 * becomes 40.
	 */
	public ImageSprite createScaledCopy(int w, int h) {

		if (w == vd.width && h == vd.height)
			return this;

		if (w % 2 == 1)
			w -= 1;

		float kW = (float)w / vd.width,
			  kH =  (float)h / vd.height;
		// The whole sheet is scaled by the frame's factors, so the frame keeps its scaled place in it.
		Bitmap scaled = Bitmap.createScaledBitmap(map, Math.round(map.getWidth() * kW),
				Math.round(map.getHeight() * kH), false);
		ViewDescription vd2 = new ViewDescription();

		vd2.height = (int)(vd.height * kH);
		vd2.width = (int)(vd.width * kW);
		vd2.map = vd.map;
		vd2.x = (int)(vd.x * kW);
		vd2.y = (int)(vd.y * kH);
		vd2.xOff = (int)(vd.xOff * kW);
		vd2.yOff = (int)(vd.yOff * kH);

		return new ImageSprite(vd2, scaled);	
	}
	
	public int getWidth() {
		return vd.width;
	}

	public int getHeight() {
		return vd.height;
	}

	public String toString() {
		return "ImageSprite:: ...";
	}

	public Bitmap getMap() {
		return map;
	}
}

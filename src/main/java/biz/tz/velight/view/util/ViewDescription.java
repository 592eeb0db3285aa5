/*
 * Holds where a frame lies in a bitmap, its drawing offsets, an index, a transformation code and a
 * drawable resource id. Instances are filled field by field, copied, or read from the attributes
 * of an XML tag by parse.
 */
package biz.tz.velight.view.util;

import android.content.res.XmlResourceParser;

import biz.tz.velight.Main;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class  ViewDescription {
	public int index,
			   map,
			   transformation,
			   x,
			   y,
			   width,
			   height,
			   xOff,
			   yOff;


	public ViewDescription(int index, int transformation, int xOff, int yOff) { 
		this.index = index;
		this.transformation = transformation;
		this.xOff = xOff;
		this.yOff = yOff;
		};


	public ViewDescription(int xmlId) 
	throws XmlPullParserException, IOException {
		XmlResourceParser xr 	= Main.resources.getXml(xmlId);
		int eventType 		= xr.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (!xr.getName().equals("chars")) {
					xr.getName().equals("char");
				}
			}			
			eventType = xr.next();
		}
		xr.close();
	};

	public ViewDescription() {};


	/**
	 * Copies all nine fields, so a copy can be changed without touching the source.
	 */
	public ViewDescription(ViewDescription vd) {
		this.index = vd.index;
		this.map = vd.map;
		this.x = vd.x;
		this.y = vd.y;
		this.width = vd.width;
		this.height = vd.height;
		this.transformation = vd.transformation;
		this.xOff = vd.xOff;
		this.yOff = vd.yOff;
	}

	/**
	 * Reads the attributes of the parser's current start tag; names are case-sensitive, so xOff
	 * and yOff are read but not the xoffset form FixedFont uses, and unknown names are skipped. x,
	 * y, width, height, transformation and the offsets must be integers. map names a drawable,
	 * turned into its resource id, which is 0 when no such drawable exists.
	 */
	public void parse(XmlPullParser xr) {
		String name;
		for (int i = 0; i < xr.getAttributeCount(); i++) {
			name = xr.getAttributeName(i);
			if ("x".equals(name))
				x = Integer.parseInt(xr.getAttributeValue(i));
			else if ("y".equals(name))
				y = Integer.parseInt(xr.getAttributeValue(i));
			else if ("width".equals(name))
				width = Integer.parseInt(xr.getAttributeValue(i));
			else if ("height".equals(name))
				height = Integer.parseInt(xr.getAttributeValue(i));
			else if ("transformation".equals(name))
				transformation = Integer.parseInt(xr.getAttributeValue(i));
			else if ("yOff".equals(name))
				yOff = Integer.parseInt(xr.getAttributeValue(i));
			else if ("xOff".equals(name))
				xOff = Integer.parseInt(xr.getAttributeValue(i));
			else if ("map".equals(name))
				map = Main.resources.getIdentifier(xr.getAttributeValue(i), "drawable", "biz.tz.velight"); 
			else
				continue;			
		}
	}
}

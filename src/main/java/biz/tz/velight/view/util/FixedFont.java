/*
 * Draws text with a bitmap font whose glyphs are sprites cut from one sheet, images[i] being the
 * glyph of alphabet's character i. The resource constructor reads the sheet and an XML glyph
 * table, builds the sprites and hands them to init, which derives line height, baseline and space
 * width. getCharWidth feeds every measuring method, the split methods wrap text greedily into
 * lines, and drawString lays glyphs left to right. A character missing from alphabet uses the
 * glyph of a space.
 */
package biz.tz.velight.view.util;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import biz.tz.velight.Main;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FixedFont {
	public final static int DEF_COLOR = -1,
							LIMPID_COLOR = -2;
	
	private int literalEdge;
	public int	height,
				baseLine,
				spaceWidth;

	/**
	 * Shared by the indented splitString and splitStringMonospace, each clearing it first and
	 * copying it out before returning.
	 */
	private static Vector tmpVector = new Vector();
	private String alphabet;
	public ImageSprite[] images;
		
	public FixedFont(ImageSprite[] images, String alphabet) {
		init(images, alphabet);
	}
	
	/**
	 * height is the tallest glyph; a tallest glyph of 24 gives baseLine 4 and spaceWidth 6.
	 */
	private void init(ImageSprite[] images, String alphabet) {
		this.literalEdge = 0;
		this.alphabet = alphabet;
		
		this.images = images;
		this.height = 0;

		for (int i = 0; i < images.length; i++)
			if (images[i].getHeight() > this.height)
				this.height = images[i].getHeight();

		this.baseLine = this.height * 1 / 6;
		this.spaceWidth = height / 4 + literalEdge;
	}
		
	/**
	 * The XML gives a chars element with count, which must come before the char elements since it
	 * sizes both arrays, then one char per glyph with its id and frame. Every attribute value is
	 * parsed as an int. On a parse or read error the stack trace is printed and the font is left
	 * without glyphs; the parser is closed either way.
	 */
	public FixedFont(int bitmap, int xmlId) {

		int charsCount = 0;

		Bitmap img = BitmapFactory.decodeResource(Main.resources, bitmap);
		XmlResourceParser xr = Main.resources.getXml(xmlId);
		byte[] alphabet = null;
		ViewDescription[] viewDescriptions = null;
		try {
			try {
				int count = 0;
				int eventType = xr.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
					} else if (eventType == XmlPullParser.START_TAG) {
						if (xr.getName().equals("chars")) {
							for (int i = 0; i < xr.getAttributeCount(); i++) {
								String name = xr.getAttributeName(i);
								int attrValue = Integer.parseInt(xr.getAttributeValue(i));
								if (name.equals("count")) {
									charsCount = attrValue;
								} else continue;
							}
							viewDescriptions = new ViewDescription[charsCount];
							alphabet = new byte[charsCount];
						} 
						else if (xr.getName().equals("char")) {							
							ViewDescription viewDescription = new ViewDescription();
							viewDescription.map = bitmap;												
							for (int i = 0; i < xr.getAttributeCount(); i++) {
								String name = xr.getAttributeName(i);
								int attrValue = Integer.parseInt(xr.getAttributeValue(i));
								if (name.equals("id")) {
									alphabet[count] = (byte)attrValue;
								} else	if (name.equals("x")) {
										viewDescription.x = attrValue;
								} else if (name.equals("y")) {
										viewDescription.y = attrValue;
								} else if (name.equals("width")) {
										viewDescription.width = attrValue;
								} else if (name.equals("height")) {
										viewDescription.height = attrValue;
								} else if (name.equals("xoffset")) {
										viewDescription.xOff = attrValue;
								} else if (name.equals("yoffset")) {
										viewDescription.yOff = attrValue;
								} else continue;
							}							
							viewDescriptions[count++] = viewDescription;
						}
					}
					eventType = xr.next();					
				}
				ImageSprite[] map = new ImageSprite[charsCount];
				for (int j = 0; j < charsCount; j++) {
					map[j] = new ImageSprite(viewDescriptions[j], img);
				}
				// Each id is one byte decoded as windows-1251, so the alphabet's character i
				// matches map[i].
				init(map, new String(alphabet, "windows-1251"));
				return;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {e.printStackTrace();} finally {xr.close();}
	}

	/**
	 * Greedy wrap: sums glyph widths until the line exceeds width, reaches a newline or ends, then
	 * steps back one character with breakWords or to the last space. Lines and remainder are
	 * trimmed, which also drops a leading newline. With breakWords false and no space in an
	 * overlong run, the break point is 0 and splitting stops there.
	 */
	public String[] splitString(String str, int width, boolean breakWords) {

		// A vector of this call's own: the drawing thread splits the trial text every frame while
		// the UI thread splits texts too, and a shared one would mix their lines.
		Vector tmpVector = new Vector();
		
		int letterCounter = 1;
		while (true) {			
			int textWidth = 0, 
				lastBreakPos = 0;
			while (textWidth <= width 
					&& letterCounter < str.length() 
					&& str.charAt(letterCounter) != '\n') {
				if (str.charAt(letterCounter) == ' ') {
					lastBreakPos = letterCounter;
				}
				textWidth += getCharWidth(str.charAt(letterCounter));		
				letterCounter++;
			}
			if (textWidth > width) {
				letterCounter = breakWords? letterCounter - 1: lastBreakPos;							
			} 
			if (letterCounter > 0) {
				tmpVector.addElement(str.substring(0, letterCounter).trim());
				str = str.substring(letterCounter).trim();
				letterCounter = 0;
			} else break;				
		}
		String[] strings = new String[tmpVector.size()];
		tmpVector.copyInto(strings);
		return strings;
	}

	/**
	 * Same wrap with the first line narrowed by firstStringIndent and later lines at full width;
	 * here a line stops growing as soon as it reaches the width rather than exceeding it.
	 */
	public String[] splitString(String str, int width, int firstStringIndent, boolean breakWords) {

		tmpVector.removeAllElements();
		int letterCounter = 1;
		// the first line is shortened by the indent
		int lineWidth = width - firstStringIndent;
		while (true) {			
			int textWidth = 0,
				spaceIndex = 0;
			while (textWidth < lineWidth 
					&& letterCounter < str.length() 
					&& str.charAt(letterCounter) != '\n') {
				if (str.charAt(letterCounter) == ' ') {
					spaceIndex = letterCounter;
				}
				textWidth += getCharWidth(str.charAt(letterCounter));	
				letterCounter++;
			}
			if (textWidth > lineWidth) {
				letterCounter = breakWords? letterCounter - 1: spaceIndex;							
			} 
			if (letterCounter > 0) {
				tmpVector.addElement(str.substring(0, letterCounter).trim());
				str = str.substring(letterCounter).trim();				
				letterCounter = 0;
			} else break;	
			lineWidth = width;
		}
		String[] strings = new String[tmpVector.size()];
		tmpVector.copyInto(strings);
		
		return strings;
	}
	
	/**
	 * Counts every character as 5 pixels and may break before a space, hyphen or exclamation mark.
	 * Width 12, text "ab cd", breakWords false: the space sets the break at 2 and width 15
	 * overflows, giving "ab", then "cd".
	 */
	public static String[] splitStringMonospace(String str, int width, boolean breakWords) {
		tmpVector.removeAllElements();
		int letterCounter = 0;
		while (true) {
			
			int strWidth = 0, 
				lastBreakPos = 0;
			while (strWidth <= width 
					&& letterCounter < str.length() && str.charAt(letterCounter) != '\n') {
				if (str.charAt(letterCounter) == ' '  || str.charAt(letterCounter) == '-' 
					|| str.charAt(letterCounter) == '!') 
					lastBreakPos = letterCounter;
				strWidth += 5; letterCounter++;
			}
			if (strWidth > width) {
				letterCounter = breakWords? letterCounter - 1: lastBreakPos;
			}
			if (letterCounter > 0) {
				tmpVector.addElement(str.substring(0, letterCounter).trim());
				str = str.substring(letterCounter).trim();
				letterCounter = 0;				
			} else break;								
		}
			String[] strings = new String[tmpVector.size()];
			tmpVector.copyInto(strings);
			
			return strings;
	}

	public void drawString(Canvas canvas, Paint paint, int color, String str, int x, int y) {
		drawString(canvas, paint, color, str, x, y, 0, false);
	}
	
	public void drawString(Canvas canvas, Paint paint, String str, int x, int y) {
		drawString(canvas, paint, DEF_COLOR, str, x, y, 0, false);
	}
	
	/**
	 * y is the line's bottom: each glyph's box starts height above it, and spaces only advance the
	 * pen by spaceWidth.
	 */
	public void drawString(Canvas canvas, Paint paint, int mainColor, int limpidColor, String str, int x, int y, int anchor, boolean fixedPitch) {
		int coorX = 0;		

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == ' ')
				coorX += spaceWidth;
			else {				
				ImageSprite img = getLetterImage(c, mainColor, limpidColor);
				if (img != null) {
					img.drawChar(canvas, paint, x + coorX, y - height);													
					coorX += img.getWidth() + literalEdge;
				}				
			}			
		}	
	}
	
	public void drawString(Canvas canvas, Paint paint, int mainColor, String str, int x, int y, int anchor, boolean fixedPitch) {
		drawString(canvas, paint, mainColor, DEF_COLOR, str, x, y, anchor, fixedPitch);
	}
	
	public void drawString(Canvas canvas, Paint paint, int mainColor, int limpidColor, String str, int x, int y, int anchor) {
		drawString (canvas, paint, mainColor, limpidColor, str, x, y, anchor, false);		
	}	
	
	public int getStringWidth(String str) {
		int finalWidth = 0;

		for (int i = 0; i < str.length(); i++) {
			finalWidth += getCharWidth(str.charAt(i));
		}
		return finalWidth;
	}

	/**
	 * Returns how many leading characters fit before the running width reaches width: glyphs of 6
	 * and width 15 give 2, and the full length if it is never reached.
	 */
	public int getNumberOfLetters(String str, int width) {
		int l = 0;
		int i;
		for (i = 0; i < str.length(); i++) {
			l += getCharWidth(str.charAt(i));
			if (l >= width) {
				return i;
			}
		}
		return i;
	}

	/**
	 * Grows the prefix while its width stays under width - 5, re-measuring each time; glyphs of 6
	 * and width 20 give "abc" at 18. A string that fits is returned whole.
	 */
	public String cutString(String str, int width) {
		String newStr = "";
		for (int i = 0; i < str.length(); i++) {
			if (getStringWidth(newStr) >= width - 5)
				return newStr;
			else newStr += (str.charAt(i));
		}
		return str;
	}

	private final int getCharWidth(char c) {
		int charWidth = 0;
		// Spaces take spaceWidth before any lookup, so their width never comes from a glyph.
		if (c == ' ')
			charWidth += spaceWidth;
		else {
			ImageSprite iconSrite = getLetterImage(c, DEF_COLOR, DEF_COLOR);
			if (iconSrite != null)
				charWidth = iconSrite.getWidth() + literalEdge;
		}
		return charWidth;
	}

	private ImageSprite getLetterImage(char c, int mainColor, int limpidColor) {
		return getLetterImage (c);	
	}

	private ImageSprite getLetterImage(char c) {
		int idx = alphabet.indexOf(c);
		// Falls back to the space's glyph; if alphabet has no space either, idx stays -1 and the
		// array access throws.
		if (idx < 0) idx = alphabet.indexOf(' ');
		return images[idx];
	}
	
}

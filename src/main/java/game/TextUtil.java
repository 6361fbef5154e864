/*
 * Static helpers for text and images: wrapping a string into lines that fit a pixel width,
 * measuring and drawing strings through GameCanvas, and drawing flipped or turned image regions.
 * wrapText drives findLineBreak, which measures candidate lines with stringWidth; '~' forces a
 * line break and spaces are soft break points. ScrollText uses wrapText, stringWidth, fontHeight
 * and drawAnchoredString. The line height is a fixed 17 after GameCanvas.prepareFont.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Pure utility helpers — no game state, no lifecycle. */
final public class TextUtil
{
  //private constructor to prevent instantiation
  private TextUtil() { }
  
  //draws a region of the image with one of four transforms (0-3); other values draw nothing.
  public static final void drawTransformedImage(Graphics g, Image Img, int x, int y, int Xsrc, 
                                                  int Ysrc, int wid, int hei, int transform)
  {
    // Transform 2, a mirror combined with a 180 degree turn, amounts to a vertical flip.
    if(transform==0)
      g.drawRegion(Img, Xsrc, Ysrc, wid, hei, Sprite.TRANS_NONE, x, y, Graphics.LEFT|Graphics.TOP);
    else if(transform==1)
      g.drawRegion(Img, Xsrc, Ysrc, wid, hei, Sprite.TRANS_MIRROR, x, y, Graphics.LEFT|Graphics.TOP); 
    
    else if(transform==2)
     g.drawRegion(Img, Xsrc, Ysrc, wid, hei, Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.LEFT|Graphics.TOP); 
    
    else if(transform==3)
     g.drawRegion(Img, Xsrc, Ysrc, wid, hei, Sprite.TRANS_ROT180, x, y, Graphics.LEFT|Graphics.TOP);
    
  }
  
   
  final public static String[] wrapText(String s, int width, int Align)
  { 

    int pos = 0;
    Vector lines = new Vector();
    int i, j;
    // Each pass produces one line and moves pos forward; an empty string yields an empty array.
    while (pos < s.length())
    {
      //start of line, strip spaces
      i = pos;
      // Leading spaces are skipped, together with a '~' that follows a space, stopping at the end
      // of the string.
      while (s.charAt(i) == ' ')
      {
        i++;
        if (i >= s.length()) break;
        if (i < s.length() && s.charAt(i) == '~')
        {
          i++;
          if (i >= s.length()) break;
        }
      }

      //get / add line
      j = findLineBreak(s, i, width, Align);

      // The line excludes the break character at j; a space there is stripped on the next pass,
      // and a '~' is consumed below. For "ab~cd" with a wide box the lines are "ab" and "cd".
      lines.addElement(s.substring(i, j));
      if (j < s.length() && s.charAt(j) == '~') j++;
      pos = j;

    }
    String[] toReturn = new String[lines.size()];
    for (int n = 0; n < toReturn.length; n++)
    {
      toReturn[n] = (String)(lines.elementAt(n));
    }

    return toReturn;

  }
  
  /**
   * The first candidate break is the nearest '~' or space; with neither, the rest of the string is
   * one line.
   */
  private static int findLineBreak(String s, int pos, int width, int Align)
  {
    GameCanvas.prepareFont();

    int i = s.length();

    //find ~ and space  
    int a = s.indexOf('~', pos);
    int b = s.indexOf(' ', pos);

     
    if (a != -1 && (a < b || b == -1)) i = a;
    else if (b != -1) i = b;
    else return s.length();

    
    //advance to the next break while the text still fits; keep the last break that fit
    int lastFit = i;
    // The candidate is extended to the next space while the text still fits, stopping at the '~'
    // or the end. For "one two three" where only "one two" fits, it returns 7. If the first word
    // alone is too wide, lastFit keeps that first break, so the word stays on its own line without
    // being split.
    while (stringWidth(s.substring(pos, i))  < width)
    {
      lastFit = i;
      if (i == a || i == s.length()) break;
      b = s.indexOf(' ', i + 1);
      if (a != -1 && (a < b || b == -1)) i = a;
      else if (b != -1) i = b;
      else
      {
        i = s.length();
      }
    }

    return lastFit;

  }
    
  public static int stringWidth(String s)
  {
    // Null gives width 0; other strings are measured by GameCanvas.measureText.
    if (s == null || s == "")
      return 0;
    
    return GameCanvas.measureText(s);
  }

  public static int fontHeight()
  {
    GameCanvas.prepareFont();
    return 17;
  }

    
  public static void drawAnchoredString(Graphics g, String s, int left, int top, int anchor, int align)
  {
    // The anchor is turned into a top-left position by subtracting the full or half string width
    // and font height.
    switch (anchor & (Graphics.LEFT|Graphics.RIGHT|Graphics.HCENTER))
    {
      case Graphics.HCENTER : left -= stringWidth(s)/2; break;
      case Graphics.RIGHT   : left -= stringWidth(s); break;
    }
    switch (anchor & (Graphics.TOP|Graphics.BOTTOM|Graphics.VCENTER))
    {
      case Graphics.VCENTER   : top -= fontHeight()/2; break;
      case Graphics.BOTTOM    : top -= fontHeight(); break;
    }
    
    GameCanvas.drawText(s,g,left,top);
  }
  
  public static void setForeColor(Graphics g, int color)
  {
    g.setColor(color);
  }
  
  public static void setBackColor(Graphics g, int color)
  {
    g.setColor(color);
  }
  
  // PLATFORM ABSTRACTIONS

  public static Image loadImage(String filename)
  {
    try
    {
      // Any exception from Image.createImage, such as a missing resource, gives null, so callers
      // must check for null.
      return Image.createImage(filename);
     }
    catch (Exception e) 
    { 
      //TODO: log this
      return null;
      
    }
  }


}

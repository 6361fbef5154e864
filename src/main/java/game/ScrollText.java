/*
 * Lays out a word-wrapped block of text inside a rectangle with an optional title. The text is
 * either shown as a window of whole lines paged by scrollBy with a drawn scroll bar, or as a crawl
 * that updateScroll moves upward each tick. setText wraps the string through TextUtil and derives
 * the visible line count and scroll bar geometry. scrollBy and updateScroll change the
 * firstLine/lastLine window or the textY crawl position, and the paint methods read these. setText
 * is expected to run before scrollBy or isAtEnd, which read lines.length. paint goes through
 * paintBody, which hands over to paintContents when every line fits.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Simple scroll text*/
public final class ScrollText
{
  private String title;
  /**
   * Horizontal position of the marquee title; updateScroll lowers it by scrollStep and wraps it
   * back to the right edge.
   */
  private int titleX;
  private String[] lines;
  /**
   * firstLine and lastLine form the half-open range [firstLine, lastLine) of lines that
   * paintContents draws.
   */
  private int firstLine;
  private int lastLine;
  private int scrollBarWidth;
  private int scrollBarX;
  private boolean hasScrollBar;
  
  /**
   * Number of whole lines that fit in the box, computed in setText.
   */
  private int visibleLines;
  private int lineHeight;
  private int lineGap;
  /**
   * Pixels moved per updateScroll call, used both for the marquee title and for the text crawl.
   */
  public int scrollStep;
  /**
   * Set once the whole text has been shown, by scrollBy when the window reaches the last line or
   * by updateScroll when the crawl's last line has come in; resetScroll clears it.
   */
  public boolean finished;
  /**
   * Y of the crawl's first line; it starts at the bottom edge (top + height) and decreases.
   */
  private int textY;
  
  private int textColor;
  /**
   * A negative backColor means no background fill is drawn.
   */
  private int backColor;
  /**
   * A negative imageIndex selects the colour background; otherwise image is drawn when it is
   * non-null.
   */
  private int imageIndex;
  private Image image;
  public int left, top, width, height;
  public int padLeft, padRight, padTop, padBottom;
  /**
   * trackHeight is the scroll bar track length, thumbHeight is proportional to the visible share
   * of the lines, and thumbOffset is the thumb's distance from the track top.
   */
  public int thumbHeight, thumbOffset, trackHeight;
  private int scrollPadTop, scrollPadBottom;
  public boolean marquee;
  private byte mode;  //2 = title scrolls as a marquee
  private int alignment;
  private int titleAlignment;
  private int titleWidth;
  
  /**
   * Starts with no text, no background fill, a scroll step of 2 and 4 pixels of side padding;
   * resetScroll places the crawl just below the box.
   */
  public ScrollText(int left, int top, int width, int height, boolean scrollBar)
  {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    this.imageIndex = -1;
    this.alignment = -1;
    this.titleAlignment =-1;
    this.title = null;
    this.lines = null;
    this.padTop = 0;
    this.padBottom = 0;
    this.backColor = -1;
    this.textColor = 16773136;
    this.hasScrollBar = scrollBar;
    this.scrollStep =2;
    this.mode=0;
   
    scrollPadTop = 0;
    scrollPadBottom = 0;
    textY = this.top + height;
    padLeft=4;
    padRight=4;
    
    
    resetScroll();
    
  }
  
  /** Set text and parameters. Computed values:
   1.	scrollBarWidth
   2.	visibleLines
   3.	lines
   4.	scrollBarX*/
  final public void setText(String s, int gap, int align)
  {
   alignment = align;
   lineHeight = TextUtil.fontHeight();
   lineGap = gap;
   // Null input clears the lines and returns before any geometry is computed, so the earlier
   // visibleLines and scroll bar values stay.
   if (s == null || s == "" ) {lines = null; return;}
   // A 10-pixel gutter is taken from the wrap width only when a scroll bar is shown.
   scrollBarWidth = (hasScrollBar) ? 10 : 0;
   lines = TextUtil.wrapText(s, width - padLeft - padRight - scrollBarWidth, align);
   firstLine = 0;
   // One gap is added back because the last line needs no trailing gap; for example height 100, no
   // padding, lineHeight 17 and gap 3 give (100 + 3) / 20 = 5 lines.
   visibleLines = ((height - padBottom) - (2 * padTop) - padTop  + lineGap) / (lineHeight + lineGap) ;
   
   
   
   // With firstLine 0 this sets lastLine to the smaller of visibleLines and lines.length, and sets
   // finished when all lines fit.
   scrollBy(0);
   trackHeight = height - (2 * padTop) - scrollPadTop - scrollPadBottom;
   // Example: trackHeight 100, 5 visible lines and 20 lines give a thumb of 25 pixels.
   thumbHeight = (trackHeight * visibleLines) / lines.length;
   scrollBarX = left + width - scrollBarWidth - padRight;
   thumbOffset = 0;
  }
  
  /**
   * Moves the crawl back so its first line starts at the bottom edge and clears finished and the
   * thumb offset.
   */
  final public void resetScroll()
  {
    textY = top + height;
  
    finished = false;
    thumbOffset = 0;
  }
  
  final public void updateScroll() 
  {
   
    // When the title has fully passed the left edge it jumps to left + width, and the return skips
    // the text crawl for that tick.
    if (mode==2||marquee)
    {
      if (titleX <= (left - TextUtil.stringWidth(title)))
      {
        titleX = left + width;
        //title has left the box, restart it from the right edge
        return;
      } 
      else titleX -= scrollStep;
    
    }
    
    // Text that fits in the box does not crawl.
    if (lines == null || visibleLines >= lines.length) return;
    
    // Finished once textY has risen by the total text height from the bottom edge; with top 0,
    // height 100 and 10 lines of 20 pixels this happens at textY <= -100.
    if(!finished && (textY <= ((top + height)) - (lines.length * (lineHeight + lineGap))))
    finished = true;
    
    // With no padding the same example restarts at textY <= -200, when the last line has gone past
    // the top.
    if(textY <= ((top + (2 * padTop) + padBottom) - (lines.length * (lineHeight + lineGap))))
    //restart the scroll once the last line has passed the top.
    {
     resetScroll();
     return;
    }
    else
    textY -= scrollStep;
  
   
  }
    
  /**
   * Clamps firstLine to the range 0 to lines.length - visibleLines; with 20 lines, 5 visible,
   * firstLine 14 and delta 3, firstLine becomes 15, lastLine 20 and finished is set.
   */
  final public void scrollBy(int delta)
  {
    if (lines != null && lines.length > visibleLines)
    {
      firstLine += delta;
      if (firstLine < 0) firstLine = 0;
      else if (firstLine > lines.length - visibleLines) firstLine = lines.length - visibleLines;
      lastLine = firstLine + visibleLines;
    }
    else lastLine = lines.length;
    
    if (lastLine == lines.length) finished = true;
    
    // The thumb moves in proportion to firstLine; track 100, thumb 25 and firstLine 15 of 15 give
    // 75 * 15 / 15 = 75, the bottom of the track.
    if (lines.length > visibleLines){thumbOffset = ((trackHeight - thumbHeight) * firstLine) / (lines.length - visibleLines);}
  }
  
  /**
   * Draws the crawl style through paintBody with the text 2 pixels from the left edge.
   */
  final public void paint(Graphics g, int align)
  {
    paintBody(g, align, 2);
  }
  
  /**
   * Draws the paged window of lines through paintContents with a 2-pixel left text offset.
   */
  final public void paintAligned(Graphics g, int align)
  {
    paintContents(g, align, 2);
  }
  
  final public void paintContents(Graphics g, int align, int textOffset)
  {
    //draw background
    if (imageIndex < 0)
    {
      if (backColor >= 0)
      {
        g.setColor(backColor);
        g.fillRect(left, top, width, height);
      }
    }
    else if (image != null)
    {
      //TODO: scrollbar images
      g.drawImage(image, left, top, Graphics.LEFT|Graphics.TOP);
    }
    
    // draw title
    int y = top + padTop;
    g.setColor(textColor);
    if (title != null && marquee==false){ TextUtil.drawAnchoredString(g, title, left + (width / 2) - (titleWidth / 2), y, Graphics.LEFT|Graphics.TOP, titleAlignment);}
    
    // draw text
    y = top + padBottom + (2 * padTop);
    
    if (lines == null) return;
    
    // Vertical alignment applies only when every line fits; VCENTER with height 100, 3 lines of
    // lineHeight 17 and gap 3 gives y = top + (100 - 60 + 3) / 2 = top + 21.
    if (visibleLines >= lines.length)
    {
      switch (align & (Graphics.TOP|Graphics.BOTTOM|Graphics.VCENTER))
      {
        // Centering and bottom alignment add back one gap so the trailing gap is not counted.
        case Graphics.VCENTER : y = top + ((height - (lines.length * (lineHeight + lineGap)) + lineGap) / 2); break;
        case Graphics.BOTTOM : y = top + height - (lines.length * (lineHeight + lineGap)) + lineGap; break;
      }
    }
    int x;
    for (int i = firstLine; i < lastLine; i++)
    {
      switch (align & (Graphics.LEFT|Graphics.RIGHT|Graphics.HCENTER))
      {
        case Graphics.HCENTER : x = left + (width / 2)  - (TextUtil.stringWidth(lines[i])  / 2); break;
        case Graphics.RIGHT : x = left + width  - TextUtil.stringWidth(lines[i]) ; break;
        default : x = left + textOffset; break;
      }
      
      TextUtil.drawAnchoredString(g, lines[i], x, y, Graphics.LEFT|Graphics.TOP, alignment);
      y += lineHeight + lineGap;
      y-=5;
    }
    //draw scrollbar
    if (lines.length > visibleLines && hasScrollBar)
    {
      int sbTop = top + padTop + scrollPadTop;
      
      g.setColor(125, 125, 125);
      g.fillRect(scrollBarX, sbTop, scrollBarWidth, trackHeight);
      
      g.setColor(0,0,0);
      g.drawLine(scrollBarX - 1, sbTop - 1, scrollBarX - 1, sbTop - 1 + trackHeight +1);
      g.drawLine(scrollBarX - 1, sbTop - 1, scrollBarX - 1 + scrollBarWidth +1, sbTop - 1);

      g.setColor(255, 255, 255);
      g.drawLine(scrollBarX - 1 + scrollBarWidth +1, sbTop - 1, scrollBarX - 1 + scrollBarWidth +1, sbTop - 1 + trackHeight +1);
      g.drawLine(scrollBarX - 1 + scrollBarWidth +1, sbTop - 1 + trackHeight +1, scrollBarX , sbTop - 1 + trackHeight +1);

      g.setColor(200, 200, 200);
      g.fillRect(scrollBarX + 1, sbTop + thumbOffset, scrollBarWidth - 2, thumbHeight);
      
      g.setColor(255, 255, 255);
      g.drawLine(scrollBarX + 1, sbTop + thumbOffset, scrollBarX + 1, sbTop + thumbOffset + thumbHeight - 1);
      g.drawLine(scrollBarX + 1, sbTop + thumbOffset, scrollBarX + 1 + scrollBarWidth - 2, sbTop + thumbOffset);
      
      g.setColor(0, 0, 0);
      g.drawLine(scrollBarX + scrollBarWidth, sbTop + thumbOffset, scrollBarX + scrollBarWidth, sbTop + thumbOffset + thumbHeight);
      g.drawLine(scrollBarX + scrollBarWidth, sbTop + thumbOffset + thumbHeight - 1, scrollBarX + 1, sbTop + thumbOffset + thumbHeight - 1);
    }
  }
  
  /**
   * True when the window cannot move further down, which includes every case where all lines fit,
   * since lines.length - visibleLines is then zero or less.
   */
  public final boolean isAtEnd()
  {
    if (firstLine >= lines.length - visibleLines)
      return true;
    return false;
  }
  
  private void paintBody(Graphics g, int align,int textOffset)
  {
  
   
    //draw background
    if (imageIndex < 0)
    {
      if (backColor >= 0)
      {
        g.setColor(backColor);
        g.fillRect(left, top, width, height);
      }
    }
    else if (image != null)
    {
      //TODO: scrollbar images
      g.drawImage(image, left, top, Graphics.LEFT|Graphics.TOP);
    }
    
    // draw title
    int y = top + padTop;
    
      // In mode 2 only the title is drawn, clipped to the box at titleX, and the earlier clip is
      // put back.
      if (mode==2) //scroll title
      {
        if (title != null)
        {
          //a switch to hide the scrolled text of title beyond the specific border
          int CX = g.getClipX() ,CY = g.getClipY() ,CW = g.getClipWidth() ,CH = g.getClipHeight() ;
         
          g.setClip(left, top ,width ,height);
          TextUtil.drawAnchoredString(g, title, titleX, y, Graphics.LEFT|Graphics.TOP, titleAlignment);
          g.setClip(CX, CY , CW,  CH);
        }
        
      }
    else
    {
    
      // When there are no lines or all lines fit, the static layout of paintContents is used
      // instead of the crawl.
      if (lines == null || visibleLines >= lines.length) 
      {
        paintContents(g,align,textOffset);
        return;
      }
      g.setColor(textColor);
      if (title != null && marquee==false){ TextUtil.drawAnchoredString(g, title, left + (width / 2) - (titleWidth / 2), y, Graphics.LEFT|Graphics.TOP, titleAlignment);}
      else if (title != null && marquee==true )
      { 
        g.setClip(left, top ,width ,height);
        TextUtil.drawAnchoredString(g, title, left+titleX,y, Graphics.LEFT|Graphics.TOP, titleAlignment);
      }

     
      if (lines == null) return;
      int CX = g.getClipX() ,CY = g.getClipY() ,CW = g.getClipWidth() ,CH = g.getClipHeight() ,x;

      g.setClip(left, top ,width ,height);
      // Each line is placed from textY and steps down by lineHeight + lineGap.
      y = padTop+textY;
      {
         for (int i = 0; i < lines.length; i++)
        {
          // Lines whose top lies outside the box are skipped, and the clip cuts off a line that
          // only partly fits at the bottom.
          if (y>top && y<top+height)
          {
            switch (align & (Graphics.LEFT|Graphics.RIGHT|Graphics.HCENTER))
        {
              case Graphics.HCENTER : x = left + (width / 2)  - (TextUtil.stringWidth(lines[i])  / 2); break;
              case Graphics.RIGHT : x = left + width  - TextUtil.stringWidth(lines[i]) ; break;
              default : x = left + textOffset; break;
        }
          
           TextUtil.drawAnchoredString(g, lines[i], x, y, Graphics.LEFT|Graphics.TOP, alignment);
          
        }
          
       y +=  (lineHeight + lineGap) ;
      }
    }
      g.setClip(CX, CY , CW,  CH);
    }
   
  }
}

/*
 * Keeps a fixed-capacity list of labelled items, some of them disabled, along with a selection and
 * a scroll position. Disabled items are skipped both when moving and when drawing, so visibleCount
 * counts enabled items only. moveUp and moveDown wrap around and adjust topIndex to keep the
 * selection within the drawn page.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ScrollList
{
    public int top;
    public int normalColor;
    public int selectedColor;
    public int visibleCount;
    public int itemCount;
    public int selectedIndex;
    public int topIndex;
    public String items[];
    public boolean enabled[];
    public int style;
    public int itemHeight;
    private GameScreen screen;
    private int capacity;

    public ScrollList(int top, int visibleHeight, int lineHeight, int style, int normalColor, int selectedColor, int capacity)
    {
        this.top = top;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.style = style;
        screen = GameCanvas.getInstance();
        // A line height of zero or less falls back to the font height. The page holds
        // visibleHeight / itemHeight lines, for example 100 / 20 = 5.
        itemHeight = lineHeight > 0 ? lineHeight : screen.fontHeight;
        visibleCount = visibleHeight / itemHeight;
        this.capacity = capacity;
        // With a capacity of zero or less the arrays stay null, and addItem then always returns
        // early.
        if(this.capacity > 0)
        {
            items = new String[this.capacity];
            enabled = new boolean[this.capacity];
        }
        this.itemCount = 0;
    }

    public final void addItem(String name, boolean enabled)
    {
        // Items past capacity are dropped without notice.
        if(itemCount >= capacity)
        {
            return;
        }
        items[itemCount] = name;
        this.enabled[itemCount] = enabled;
        itemCount++;
    }

    public final void moveUp()
    {
        int index = selectedIndex - 1;
        // Disabled items above are passed first, so that passing them to wrap scrolls as a wrap.
        for(; index >= 0 && !enabled[index]; index--)
        {
            ;
        }
        if(index < 0)
        {
            // wrap to the last item and scroll so that a full page ends with it
            index = itemCount - 1;
            topIndex = itemCount - 1;

            // Walks topIndex back from the last item until the page holds visibleCount enabled
            // items. With 5 enabled items and a page of 3, it stops at 2, showing items 2, 3 and
            // 4.
            int cnt = visibleCount;
            if(itemCount < visibleCount)
            {
                cnt = itemCount;
            }
            scan:
            {
                do
                {
                    if(cnt <= 1)
                    {
                        break scan;
                    }

                    if(enabled[topIndex])
                    {
                        cnt--;
                    }
                    topIndex--;
                } while(topIndex >= 0);

                topIndex = 0;
            }
        }

        // Steps back, wrapping, to the nearest enabled item; at least one item must be enabled, or
        // this loop never ends.
        for(; !enabled[(index + itemCount) % itemCount]; index = (index - 1 + itemCount) % itemCount)
        {
            ;
        }
        selectedIndex = index;
        if(selectedIndex < topIndex)
        {
            topIndex = selectedIndex;
        }
    }

    public final void moveDown()
    {
        int i = selectedIndex;
        // As in moveUp, at least one enabled item is needed for this loop to end.
        do
        {
            i++;
        } while(!enabled[i % itemCount]);
        selectedIndex = i % itemCount;

        int enabledAbove = 0;
        for(int l = 0; l < selectedIndex; l++)
        {
            if(enabled[l])
            {
                enabledAbove++;
            }
        }

        // With no enabled item above it, the selection is the first enabled item, so the page
        // starts there.
        if(enabledAbove == 0)
        {
            topIndex = selectedIndex;
        }

        int enabledBelow = 0;
        int l = selectedIndex;
        do
        {
            if(l >= itemCount)
            {
                break;
            }
            if(enabled[l])
            {
                enabledBelow++;
            }
            l++;
        } while(true);

        int enabledTotal = 0;
        l = topIndex;
        do
        {
            if(l >= itemCount)
            {
                break;
            }
            if(enabled[l])
            {
                enabledTotal++;
            }
            l++;
        } while(true);

        // Scrolls down one enabled item when the selection would fall below the page. With a page
        // of 3, 5 enabled items, top 0 and the selection moving from 2 to 3, the test gives 5 - 2
        // + 1 = 4 > 3, so top moves to 1.
        if(enabledAbove >= visibleCount && enabledTotal > visibleCount && enabledBelow >= 1 && enabledTotal - enabledBelow + 1 > visibleCount)
        {
            do
            {
                topIndex++;
            } while(!enabled[topIndex]);
        }
    }

    public final String getItem(int index)
    {
        return items[index];
    }

    /**
     * Gives the selection's position among enabled items, which is its drawn line when topIndex is
     * 0.
     */
    public final int countEnabledBefore()
    {
        int count = 0;
        for(int j = 0; j < itemCount && j != selectedIndex; j++)
        {
            if(enabled[j])
            {
                count++;
            }
        }

        return count;
    }

    private void drawItem(Graphics g, int index, int x, int y, int anchor)
    {
        int color = normalColor;
        if(index == selectedIndex)
        {
            color = selectedColor;
        }
        // Style 0 sets the Graphics colour itself and passes -1, while other styles pass the
        // colour to drawAnchoredString.
        if(style == 0)
        {
            g.setColor(color);
            TextUtil.drawAnchoredString(g, items[index], x, y, anchor, -1);
            return;
        } else
        {
            TextUtil.drawAnchoredString(g, items[index], x, y, anchor, color);
            return;
        }
    }

    public final void drawList(Graphics g, int x, int anchor)
    {
        // Text starts 8 pixels above top, and only enabled items take a line.
        int y = top - 8;
        int count = 0;
        for(int j = topIndex; j < itemCount && count < visibleCount; j++)
        {
            if(count >= itemCount)
            {
                break;
            }
            if(enabled[j])
            {
                drawItem(g, j, x, y, anchor);
                y += itemHeight;
                count++;
            }
        }
    }
}

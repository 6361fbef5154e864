/*
 * Counts down duration milliseconds by the system clock, leaving out paused time. accumulated is
 * the start time pushed forward by every paused span, and update sets remaining = duration - (now
 * - accumulated), floored at 0. start leaves the timer paused, so resume must follow.
 */
package game;

public final class Timer
{

    public long remaining;

    public long accumulated;

    public long duration;

    public boolean running;

    public boolean paused;

    public long lastStart;

    public Timer()
    {
        remaining = 0L;
        accumulated = 0L;
        duration = 10L;
        running = false;
        paused = false;
        lastStart = 0L;
    }

    public final void start()
    {
        accumulated = System.currentTimeMillis();
        running = true;
        remaining = duration;
        // The first resume adds the time since start to accumulated.
        paused = true;
        lastStart = accumulated;
    }

    public final void restart(long duration)
    {
        reset();
        this.duration = duration;
    }

    public final void update()
    {
        // A non-positive duration leaves remaining unchanged, and a timer not yet started reports
        // its full duration.
        if(duration > 0L)
        {
            if(running)
            {
                if(paused)
                {
                    return;
                }
                remaining = duration - System.currentTimeMillis() + accumulated;
                if(remaining < 0L)
                {
                    remaining = 0L;
                }
            }
            else
            {
                remaining = duration;
            }
        }
    }

    private void reset()
    {
        paused = false;
        running = false;
        remaining = 0L;
    }

    public final void pause()
    {
        if(!paused)
        {
            paused = true;
            lastStart = System.currentTimeMillis();
        }
    }

    public final void resume()
    {
        if(paused)
        {
            paused = false;
            accumulated += System.currentTimeMillis() - lastStart;
        }
    }

    public final boolean isExpired()
    {
        // Also true for a new timer, whose remaining starts at 0.
        return remaining <= 0L;
    }
}

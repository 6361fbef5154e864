/*
 * Mutable row and column pair with public fields and no behaviour.
 */
package game;

public final class Coord
{
    public int row;
    public int column;

    public Coord()
    {
    }
}

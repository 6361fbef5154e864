/*
 * Turns pairs of small integer keys held by three kinds of objects into a (value, slot) pair of
 * ints through hard-coded nested switch tables. create builds a fresh object for type index 0, 1
 * or 2, setField writes one of its two int keys chosen by a field index, and applyTable reads both
 * keys and, when the pair is listed, stores the result in this Board's public value and slot
 * fields. Both methods take the type index directly or, when it is negative, find it by comparing
 * the target's runtime class with prototypes made in the constructor. Each matching lookup
 * replaces the previous result.
 */
package game;

/**
 * A Board carries the three prototypes plus the result of its latest lookup, so one instance can
 * serve many targets in turn as long as value and slot are read before the next matching
 * applyTable call overwrites them. The class is final and its tables are closed: adding a fourth
 * type means changing create, the prototypes array and its size, the loop bound in indexOf and the
 * outer switch of both setField and applyTable, all with the same index.
 */
public final class Board
{
    /**
     * First half of the lookup result. A new Board starts with 0 here, the int default, and inside
     * this class only applyTable writes it, always together with slot. Across the tables it takes
     * values from 4 to 103. When a lookup matches no case the field is not touched, so it still
     * holds the earlier result, and reading it after a miss gives that old number rather than an
     * error.
     */
    public int       value;
    /**
     * Second half of the lookup result, written in the same case as value and always directly
     * after it. The tables use slots 0 to 17; for instance a BoardScreen with spriteType 19 and
     * spriteFrame 21 gives 17. Like value it starts at 0 and survives a lookup that matches
     * nothing.
     */
    public int            slot;

    /**
     * Sample instances whose only job is to supply a Class for indexOf to compare against; no
     * method reads their fields or hands them out. The fixed length 3 reappears as indexOf's loop
     * bound, so growing one means growing the other.
     */
    private Object[]         prototypes = new Object[3];


    //constructor
    public Board()
    {
        // The order here defines the type indices: 0 for Coord, 1 for BoardScreen and 2 for
        // MenuScreen.
        prototypes[0] = new Coord();
        // With this entry in place, a BoardScreen passed with a negative type_idx resolves to 1
        // and reaches the spriteType table of applyTable.
        prototypes[1] = new BoardScreen();
        // indexOf calls getClass on every element it reaches, so each of the three entries has to
        // be set before the first call with a negative type_idx; the constructor sets all three.
        prototypes[2] = new MenuScreen();
    }


    /* Creates & returns an object of the specified type. */
    public static Object create( int typeIdx )
    {
        // The type indices here must match the order of prototypes and the case numbers in setField
        // and applyTable. Any other index returns null rather than throwing. Each call makes a new
        // instance.
        switch ( typeIdx )
        {
            // Each case builds a new object with its no-argument constructor, so the object's two
            // keys start at whatever that constructor leaves; setField is this class's way to
            // change them before a lookup.
            case 0:
                return new Coord();

            case 1:
                return new BoardScreen();

            case 2:
                return new MenuScreen();

            default:
                // Any index outside 0 to 2, including negatives, ends here. If this null is later
                // passed to setField or applyTable with a negative type_idx, indexOf throws
                // NullPointerException; with an explicit type_idx of 0 to 2 the cast accepts null
                // and the first field access throws instead.
                return null;
        }
    }

    /* Returns the type index whose prototype has the same class as the target, or -1. */
    private int indexOf( Object target )
    {
        // The bound 3 is the length of prototypes and must grow with it.
        for (int i = 0; i < 3; ++i) {
            // The match is on the exact runtime class, so an instance of a subclass of Coord,
            // BoardScreen or MenuScreen is not found and gives -1. A null target throws
            // NullPointerException here.
            if (prototypes[i].getClass() == target.getClass()) {
                // The first matching index wins. Coord, BoardScreen and MenuScreen are three
                // different classes, so at most one entry can match and the loop order never
                // changes the answer.
                return i;
            }
        }
        // A -1 matches none of the outer cases in setField or applyTable, so a target of any other
        // class is left as it is and value and slot keep their previous contents; no exception
        // signals the miss.
        return -1;
    }

    /* Sets the specified field of the target object. */
    public final void setField( int type_idx, Object target, int field_idx, int fieldValue )
    {
        // Only negative values trigger the class lookup. An index of 0 to 2 is used exactly as
        // passed, which saves up to three getClass comparisons; the cast in the chosen branch is
        // then the only type check.
        if ( type_idx < 0 )
        {
            type_idx = indexOf(target);
        }

        // An index of 3 or more reaches no case and the call returns without effect. An index that
        // disagrees with the target's class makes the branch's cast throw ClassCastException, for
        // example type_idx 0 with a MenuScreen target.
        switch ( type_idx )
        {
            case 0:
            {
                // With a null target and an explicit type_idx of 0 the cast succeeds and the
                // NullPointerException comes only from the field write below; a field_idx other
                // than 0 or 1 then returns without any exception.
                Coord obj = ( Coord ) target;
                // field_idx 0 sets the first field and 1 the second; any other field_idx leaves
                // the target unchanged. fieldValue is the value stored.
                switch ( field_idx )
                {
                    case 0:
                    {
                        // column is the outer key of applyTable's Coord table, read before row.
                        obj.column = fieldValue;
                        // Returning here and breaking out in case 1 end the call the same way,
                        // since no statement follows the outer switch.
                        return;
                    }

                    case 1:
                    {
                        // row matters to applyTable only when column is 1; for column 0 the value
                        // written here has no effect on the lookup.
                        obj.row = fieldValue;
                        break;
                    }
                }

                break;
            }

            case 1:
            {
                // BoardScreen keys: field_idx 0 writes spriteType, the outer key of applyTable's
                // largest table, and field_idx 1 writes spriteFrame, the inner key. fieldValue is
                // stored as given; a value the table does not list, such as spriteType 5, is
                // accepted here and only shows up later as a lookup that leaves value and slot
                // unchanged.
                BoardScreen obj = ( BoardScreen ) target;
                switch ( field_idx )
                {
                    case 0:
                    {
                        obj.spriteType = fieldValue;
                        return;
                    }

                    case 1:
                    {
                        obj.spriteFrame = fieldValue;
                        break;
                    }
                }

                break;
            }

            case 2:
            {
                // MenuScreen keys follow the same pattern: field_idx 0 writes iconIndex, the outer
                // key of the MenuScreen table, and field_idx 1 writes iconVariant, the inner one.
                // Any other field_idx falls out of the inner switch and the target is unchanged.
                MenuScreen obj = ( MenuScreen ) target;
                switch ( field_idx )
                {
                    case 0:
                    {
                        obj.iconIndex = fieldValue;
                        return;
                    }

                    case 1:
                    {
                        obj.iconVariant = fieldValue;
                        break;
                    }
                }

                break;
            }
        }
    }

    /* Looks up value and slot for the target's current state. */
    public final void applyTable( int type_idx, Object target )
    {
        // Resolves the type exactly as setField does, so a target and type_idx that setField
        // accepts reach the matching branch here, and a negative index with a null target throws
        // in indexOf before any lookup.
        if ( type_idx < 0 )
        {
            type_idx = indexOf(target);
        }

        // Each branch reads the target's two int keys as an outer and an inner switch. On a match
        // it writes value, then slot, and returns at once, so at most one pair is written per
        // call. A key pair with no case drops through the breaks and the method returns with both
        // fields as they were; a miss is not reported in any other way.
        switch ( type_idx )
        {
            case 0:
            {
                // Coord lookups use column as the outer key and row as the inner key. Example:
                // column 1 and row 3 reach the row table and give value 17, slot 2.
                Coord obj = ( Coord ) target;
                // Only column 0 and column 1 have cases; any other column, including negatives,
                // leaves value and slot unchanged.
                switch ( obj.column )
                {
                    case 0:
                    {
                        // row is never read on this path, so column 0 gives 23 and slot 0 for
                        // every row, negative or large.
                        value = 23;
                        (this).slot = 0;
                        return;
                    }

                    case 1:
                    {
                        // Rows 1 to 4 give value 17 with slot equal to row minus 1, and rows 5 and
                        // 6 give value 47 with slots 0 and 2. Row 0, negative rows and rows above
                        // 6 match nothing. Example: row 4 gives 17 and slot 3.
                        switch ( obj.row )
                        {
                            case 1:
                            {
                                value = 17;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 17;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 17;
                                (this).slot = 2;
                                return;
                            }

                            case 4:
                            {
                                value = 17;
                                (this).slot = 3;
                                return;
                            }

                            case 5:
                            {
                                // Value 47 also fills the frame 13 to 20 block of several
                                // BoardScreen spriteTypes, where frames 13 and 15 give the same
                                // pairs as these rows 5 and 6.
                                value = 47;
                                (this).slot = 0;
                                return;
                            }

                            case 6:
                            {
                                // Row 6 gives slot 2, so no Coord row produces value 47 with slot
                                // 1.
                                value = 47;
                                (this).slot = 2;
                                return;
                            }
                        }

                        // Reached when column is 1 but row has no case.
                        break;
                    }
                }

                // Reached after any Coord miss; the method ends without writing value or slot.
                break;
            }

            case 1:
            {
                BoardScreen obj = ( BoardScreen ) target;
                // BoardScreen lookups branch on spriteType first. The listed spriteTypes are 0 to
                // 4, 8, 10 to 22 and 25 to 27; 5, 6, 7, 9, 23, 24, negatives and values above 27
                // match nothing. Several spriteTypes come in pairs with the same base value: 0 and
                // 1 use 17, 13 and 14 use 20, 15 and 16 use 5, 17 and 18 use 8, 19 and 20 use 11,
                // and 21 and 22 use 14.
                switch ( obj.spriteType )
                {
                    case 0:
                    {
                        // spriteType 0: frames 1 to 8 and 10 to 12 give value 17 with slot equal
                        // to frame minus 1, and frames 13 to 20 give value 47 with slot equal to
                        // frame minus 13. Frame 0, negatives and frames above 20 match nothing.
                        // Example: frame 11 gives 17 and slot 10; frame 16 gives 47 and slot 3.
                        switch ( obj.spriteFrame )
                        {
                            case 1:
                            {
                                value = 17;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 17;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 17;
                                (this).slot = 2;
                                return;
                            }

                            case 4:
                            {
                                value = 17;
                                (this).slot = 3;
                                return;
                            }

                            case 5:
                            {
                                value = 17;
                                (this).slot = 4;
                                return;
                            }

                            case 6:
                            {
                                value = 17;
                                (this).slot = 5;
                                return;
                            }

                            case 7:
                            {
                                value = 17;
                                (this).slot = 6;
                                return;
                            }

                            case 8:
                            {
                                value = 17;
                                (this).slot = 7;
                                return;
                            }

                            case 9:
                            {
                                value = 17;
                                (this).slot = 0;
                                return;
                            }

                            case 10:
                            {
                                value = 17;
                                (this).slot = 9;
                                return;
                            }

                            case 11:
                            {
                                value = 17;
                                (this).slot = 10;
                                return;
                            }

                            case 12:
                            {
                                value = 17;
                                (this).slot = 11;
                                return;
                            }

                            case 13:
                            {
                                // Frames 13 to 20 form a block of value 47 with slots 0 to 7. The
                                // same eight cases appear unchanged under spriteTypes 13, 15, 17,
                                // 19 and 21, so a change to one copy has to be made in all six to
                                // keep them alike.
                                value = 47;
                                (this).slot = 0;
                                return;
                            }

                            case 14:
                            {
                                value = 47;
                                (this).slot = 1;
                                return;
                            }

                            case 15:
                            {
                                value = 47;
                                (this).slot = 2;
                                return;
                            }

                            // Case 17 is written before case 16; Java matches switch labels by
                            // value, so their order has no effect on which pair is chosen. The
                            // same ordering recurs in each copy of this block.
                            case 17:
                            {
                                value = 47;
                                (this).slot = 4;
                                return;
                            }

                            case 16:
                            {
                                value = 47;
                                (this).slot = 3;
                                return;
                            }

                            case 18:
                            {
                                value = 47;
                                (this).slot = 5;
                                return;
                            }

                            case 19:
                            {
                                value = 47;
                                (this).slot = 6;
                                return;
                            }

                            case 20:
                            {
                                value = 47;
                                (this).slot = 7;
                                return;
                            }
                        }

                        // Reached for spriteType 0 when the frame is 0, negative or above 20.
                        break;
                    }

                    case 1:
                    {
                        // spriteType 1 covers frames 0 to 7. The slot is 12 plus frame divided by
                        // 2 with integer division, and the value is the base 17 for even frames,
                        // 18 for frames 1 and 5 and 19 for frames 3 and 7. Example: frame 5 gives
                        // slot 12 + 5/2 = 14 and value 18. spriteTypes 14, 16, 18, 20 and 22
                        // follow the same shape with bases 20, 5, 8, 11 and 14.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 17;
                                (this).slot = 12;
                                return;
                            }

                            case 1:
                            {
                                value = 18;
                                (this).slot = 12;
                                return;
                            }

                            case 2:
                            {
                                value = 17;
                                (this).slot = 13;
                                return;
                            }

                            case 3:
                            {
                                value = 19;
                                (this).slot = 13;
                                return;
                            }

                            case 4:
                            {
                                value = 17;
                                (this).slot = 14;
                                return;
                            }

                            case 5:
                            {
                                value = 18;
                                (this).slot = 14;
                                return;
                            }

                            case 6:
                            {
                                value = 17;
                                (this).slot = 15;
                                return;
                            }

                            case 7:
                            {
                                value = 19;
                                (this).slot = 15;
                                return;
                            }
                        }

                        // Frames 8 and above, and negatives, end here without a result.
                        break;
                    }

                    case 2:
                    {
                        // spriteType 2 covers frames 0 to 15 in pairs: both frames of a pair share
                        // a value and the slot is frame modulo 2. The pair values in order are 31,
                        // 32, 34, 36, 38, 39, 40 and 41. Example: frame 7 is the second frame of
                        // the fourth pair, so it gives 36 and slot 1.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 31;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 31;
                                (this).slot = 1;
                                return;
                            }

                            case 2:
                            {
                                value = 32;
                                (this).slot = 0;
                                return;
                            }

                            case 3:
                            {
                                value = 32;
                                (this).slot = 1;
                                return;
                            }

                            case 4:
                            {
                                // The step from 32 to 34 skips 33, and later steps are sometimes 2
                                // and sometimes 1, so no single formula gives the value from the
                                // frame; each row has to be read from its own case.
                                value = 34;
                                (this).slot = 0;
                                return;
                            }

                            case 5:
                            {
                                value = 34;
                                (this).slot = 1;
                                return;
                            }

                            case 6:
                            {
                                value = 36;
                                (this).slot = 0;
                                return;
                            }

                            case 7:
                            {
                                value = 36;
                                (this).slot = 1;
                                return;
                            }

                            case 8:
                            {
                                value = 38;
                                (this).slot = 0;
                                return;
                            }

                            case 9:
                            {
                                value = 38;
                                (this).slot = 1;
                                return;
                            }

                            case 10:
                            {
                                value = 39;
                                (this).slot = 0;
                                return;
                            }

                            case 11:
                            {
                                value = 39;
                                (this).slot = 1;
                                return;
                            }

                            case 12:
                            {
                                value = 40;
                                (this).slot = 0;
                                return;
                            }

                            case 13:
                            {
                                value = 40;
                                (this).slot = 1;
                                return;
                            }

                            case 14:
                            {
                                value = 41;
                                (this).slot = 0;
                                return;
                            }

                            case 15:
                            {
                                value = 41;
                                (this).slot = 1;
                                return;
                            }
                        }

                        // Frames 16 and up, and negatives, end here.
                        break;
                    }

                    case 3:
                    {
                        // spriteType 3 lists only frames 0 and 1, both with value 44 and slot
                        // equal to the frame.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 44;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 44;
                                (this).slot = 1;
                                return;
                            }
                        }

                        break;
                    }

                    case 4:
                    {
                        // spriteType 4 covers frames 0 to 15: the value is 23 plus frame divided
                        // by 2 with integer division, and the slot is 1 plus frame modulo 2, so
                        // its slots are 1 and 2 rather than 0 and 1. Example: frame 9 gives 23 + 4
                        // = 27 and slot 1 + 1 = 2.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                // Frame 0 gives 23 at slot 1; Coord column 0 gives the same value
                                // at slot 0.
                                value = 23;
                                (this).slot = 1;
                                return;
                            }

                            case 1:
                            {
                                value = 23;
                                (this).slot = 2;
                                return;
                            }

                            case 2:
                            {
                                value = 24;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 24;
                                (this).slot = 2;
                                return;
                            }

                            case 4:
                            {
                                value = 25;
                                (this).slot = 1;
                                return;
                            }

                            case 5:
                            {
                                value = 25;
                                (this).slot = 2;
                                return;
                            }

                            case 6:
                            {
                                value = 26;
                                (this).slot = 1;
                                return;
                            }

                            case 7:
                            {
                                value = 26;
                                (this).slot = 2;
                                return;
                            }

                            case 8:
                            {
                                value = 27;
                                (this).slot = 1;
                                return;
                            }

                            case 9:
                            {
                                value = 27;
                                (this).slot = 2;
                                return;
                            }

                            case 10:
                            {
                                value = 28;
                                (this).slot = 1;
                                return;
                            }

                            case 11:
                            {
                                value = 28;
                                (this).slot = 2;
                                return;
                            }

                            case 12:
                            {
                                value = 29;
                                (this).slot = 1;
                                return;
                            }

                            case 13:
                            {
                                value = 29;
                                (this).slot = 2;
                                return;
                            }

                            case 14:
                            {
                                value = 30;
                                (this).slot = 1;
                                return;
                            }

                            case 15:
                            {
                                value = 30;
                                (this).slot = 2;
                                return;
                            }
                        }

                        // Frames 16 and up, and negatives, end here.
                        break;
                    }

                    case 8:
                    {
                        // spriteType 8 lists frames 0 to 2, each with value 48 and slot equal to
                        // the frame.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 48;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 48;
                                (this).slot = 1;
                                return;
                            }

                            case 2:
                            {
                                value = 48;
                                (this).slot = 2;
                                return;
                            }
                        }

                        break;
                    }

					case 10:
					{
                        // spriteType 10 has the same shape as spriteType 8 with value 70: frames 0
                        // to 2 give slots 0 to 2.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 70;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 70;
                                (this).slot = 1;
                                return;
                            }

                            case 2:
                            {
                                value = 70;
                                (this).slot = 2;
                                return;
                            }
                        }

                        break;
					}

					case 11:
					{
                        // spriteType 11 gives value 69 with slot frame plus 6 for frames 0 and 1,
                        // so slots 6 and 7. Value 69 also appears for spriteType 25 frame 5 at
                        // slot 8 and for MenuScreen iconIndex 6 at slots 0 to 4.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 69;
                                (this).slot = 6;
                                return;
                            }

                            case 1:
                            {
                                value = 69;
                                (this).slot = 7;
                                return;
                            }
                        }

                        break;
					}

					case 12:
					{
						// spriteType 12 lists frames 0 to 4. Frames 0 and 2 give 91 and frames 1,
						// 3 and 4 give 90; frames 0 and 1 use slot 0, frames 2 and 3 slot 2, and
						// frame 4 slot 1. Example: frame 3 gives 90 and slot 2.
						switch ( obj.spriteFrame )
						{
							case 0:
							{
								value = 91;
								this.slot = 0;
								return;
							}
							case 1:
							{
								value = 90;
								this.slot = 0;
								return;
							}
							case 2:
							{
								value = 91;
								this.slot = 2;
								return;
							}
							case 3:
							{
								value = 90;
								this.slot = 2;
								return;
							}
							case 4:
							{
								value = 90;
								this.slot = 1;
								return;
							}
						}

						break;
					}

                    case 13:
                    {
                        // spriteType 13 follows spriteType 0's layout with value 20: frames 1 to
                        // 12 give slot frame minus 1, frames 13 to 20 give the shared 47 block,
                        // and frame 0 matches nothing. Example: frame 9 gives 20 and slot 8.
                        switch ( obj.spriteFrame )
                        {
                            case 1:
                            {
                                value = 20;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 20;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 20;
                                (this).slot = 2;
                                return;
                            }

                            case 4:
                            {
                                value = 20;
                                (this).slot = 3;
                                return;
                            }

                            case 5:
                            {
                                value = 20;
                                (this).slot = 4;
                                return;
                            }

                            case 6:
                            {
                                value = 20;
                                (this).slot = 5;
                                return;
                            }

                            case 7:
                            {
                                value = 20;
                                (this).slot = 6;
                                return;
                            }

                            case 8:
                            {
                                value = 20;
                                (this).slot = 7;
                                return;
                            }

                            case 9:
                            {
                                value = 20;
                                (this).slot = 8;
                                return;
                            }

                            case 10:
                            {
                                value = 20;
                                (this).slot = 9;
                                return;
                            }

                            case 11:
                            {
                                value = 20;
                                (this).slot = 10;
                                return;
                            }

                            case 12:
                            {
                                value = 20;
                                (this).slot = 11;
                                return;
                            }

                            case 13:
                            {
                                value = 47;
                                (this).slot = 0;
                                return;
                            }

                            case 14:
                            {
                                value = 47;
                                (this).slot = 1;
                                return;
                            }

                            case 15:
                            {
                                value = 47;
                                (this).slot = 2;
                                return;
                            }

                            case 17:
                            {
                                value = 47;
                                (this).slot = 4;
                                return;
                            }

                            case 16:
                            {
                                value = 47;
                                (this).slot = 3;
                                return;
                            }

                            case 18:
                            {
                                value = 47;
                                (this).slot = 5;
                                return;
                            }

                            case 19:
                            {
                                value = 47;
                                (this).slot = 6;
                                return;
                            }

                            case 20:
                            {
                                value = 47;
                                (this).slot = 7;
                                return;
                            }

                            // Frames 21 and 22 extend spriteType 13 to slot 16, with values 20 and
                            // 22; value 22 is also the peak value of spriteType 14, at its frames
                            // 3 and 7.
                            case 21:
                            {
                                value = 20;
                                (this).slot = 16;
                                return;
                            }

                            case 22:
                            {
                                value = 22;
                                (this).slot = 16;
                                return;
                            }
                        }

                        // Reached for frame 0, negatives and frames above 22.
                        break;
                    }

                    case 14:
                    {
                        // spriteType 14 is spriteType 1's shape with base 20: even frames give 20,
                        // frames 1 and 5 give 21, frames 3 and 7 give 22, and the slot is 12 plus
                        // frame divided by 2. Example: frame 6 gives 20 and slot 15.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 20;
                                (this).slot = 12;
                                return;
                            }

                            case 1:
                            {
                                value = 21;
                                (this).slot = 12;
                                return;
                            }

                            case 2:
                            {
                                value = 20;
                                (this).slot = 13;
                                return;
                            }

                            case 3:
                            {
                                value = 22;
                                (this).slot = 13;
                                return;
                            }

                            case 4:
                            {
                                value = 20;
                                (this).slot = 14;
                                return;
                            }

                            case 5:
                            {
                                value = 21;
                                (this).slot = 14;
                                return;
                            }

                            case 6:
                            {
                                value = 20;
                                (this).slot = 15;
                                return;
                            }

                            case 7:
                            {
                                value = 22;
                                (this).slot = 15;
                                return;
                            }
                        }

                        break;
                    }

                    case 15:
                    {
                        // spriteType 15 uses value 5 for frames 1 to 12 with slot frame minus 1,
                        // then the 47 block for frames 13 to 20. Unlike spriteType 13 it has no
                        // frame 21 or 22, so those end with no result.
                        switch ( obj.spriteFrame )
                        {
                            case 1:
                            {
                                value = 5;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 5;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 5;
                                (this).slot = 2;
                                return;
                            }

                            case 4:
                            {
                                value = 5;
                                (this).slot = 3;
                                return;
                            }

                            case 5:
                            {
                                value = 5;
                                (this).slot = 4;
                                return;
                            }

                            case 6:
                            {
                                value = 5;
                                (this).slot = 5;
                                return;
                            }

                            case 7:
                            {
                                value = 5;
                                (this).slot = 6;
                                return;
                            }

                            case 8:
                            {
                                value = 5;
                                (this).slot = 7;
                                return;
                            }

                            case 9:
                            {
                                value = 5;
                                (this).slot = 8;
                                return;
                            }

                            case 10:
                            {
                                value = 5;
                                (this).slot = 9;
                                return;
                            }

                            case 11:
                            {
                                value = 5;
                                (this).slot = 10;
                                return;
                            }

                            case 12:
                            {
                                value = 5;
                                (this).slot = 11;
                                return;
                            }

                            case 13:
                            {
                                value = 47;
                                (this).slot = 0;
                                return;
                            }

                            case 14:
                            {
                                value = 47;
                                (this).slot = 1;
                                return;
                            }

                            case 15:
                            {
                                value = 47;
                                (this).slot = 2;
                                return;
                            }

                            case 17:
                            {
                                value = 47;
                                (this).slot = 4;
                                return;
                            }

                            case 16:
                            {
                                value = 47;
                                (this).slot = 3;
                                return;
                            }

                            case 18:
                            {
                                value = 47;
                                (this).slot = 5;
                                return;
                            }

                            case 19:
                            {
                                value = 47;
                                (this).slot = 6;
                                return;
                            }

                            case 20:
                            {
                                value = 47;
                                (this).slot = 7;
                                return;
                            }
                        }

                        break;
                    }

                    case 16:
                    {
                        // spriteType 16 pairs with spriteType 15 on base 5: even frames give 5,
                        // frames 1 and 5 give 6, frames 3 and 7 give 7, and the slot is 12 plus
                        // frame divided by 2. Example: frame 3 gives 7 and slot 13.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 5;
                                (this).slot = 12;
                                return;
                            }

                            case 1:
                            {
                                value = 6;
                                (this).slot = 12;
                                return;
                            }

                            case 2:
                            {
                                value = 5;
                                (this).slot = 13;
                                return;
                            }

                            case 3:
                            {
                                value = 7;
                                (this).slot = 13;
                                return;
                            }

                            case 4:
                            {
                                value = 5;
                                (this).slot = 14;
                                return;
                            }

                            case 5:
                            {
                                value = 6;
                                (this).slot = 14;
                                return;
                            }

                            case 6:
                            {
                                value = 5;
                                (this).slot = 15;
                                return;
                            }

                            case 7:
                            {
                                value = 7;
                                (this).slot = 15;
                                return;
                            }
                        }

                        break;
                    }

                    case 17:
                    {
                        // spriteType 17 repeats spriteType 15's layout with value 8: frames 1 to
                        // 12 give slot frame minus 1 and frames 13 to 20 give the 47 block.
                        // Example: frame 12 gives 8 and slot 11.
                        switch ( obj.spriteFrame )
                        {
                            case 1:
                            {
                                value = 8;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 8;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 8;
                                (this).slot = 2;
                                return;
                            }

                            case 4:
                            {
                                value = 8;
                                (this).slot = 3;
                                return;
                            }

                            case 5:
                            {
                                value = 8;
                                (this).slot = 4;
                                return;
                            }

                            case 6:
                            {
                                value = 8;
                                (this).slot = 5;
                                return;
                            }

                            case 7:
                            {
                                value = 8;
                                (this).slot = 6;
                                return;
                            }

                            case 8:
                            {
                                value = 8;
                                (this).slot = 7;
                                return;
                            }

                            case 9:
                            {
                                value = 8;
                                (this).slot = 8;
                                return;
                            }

                            case 10:
                            {
                                value = 8;
                                (this).slot = 9;
                                return;
                            }

                            case 11:
                            {
                                value = 8;
                                (this).slot = 10;
                                return;
                            }

                            case 12:
                            {
                                value = 8;
                                (this).slot = 11;
                                return;
                            }

                            case 13:
                            {
                                value = 47;
                                (this).slot = 0;
                                return;
                            }

                            case 14:
                            {
                                value = 47;
                                (this).slot = 1;
                                return;
                            }

                            case 15:
                            {
                                value = 47;
                                (this).slot = 2;
                                return;
                            }

                            case 17:
                            {
                                value = 47;
                                (this).slot = 4;
                                return;
                            }

                            case 16:
                            {
                                value = 47;
                                (this).slot = 3;
                                return;
                            }

                            case 18:
                            {
                                value = 47;
                                (this).slot = 5;
                                return;
                            }

                            case 19:
                            {
                                value = 47;
                                (this).slot = 6;
                                return;
                            }

                            case 20:
                            {
                                value = 47;
                                (this).slot = 7;
                                return;
                            }
                        }

                        break;
                    }

                    case 18:
                    {
                        // spriteType 18 pairs with spriteType 17 on base 8: values 8, 9, 8, 10
                        // repeat for frames 0 to 3 and 4 to 7, with slot 12 plus frame divided by
                        // 2. Example: frame 4 gives 8 and slot 14.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 8;
                                (this).slot = 12;
                                return;
                            }

                            case 1:
                            {
                                value = 9;
                                (this).slot = 12;
                                return;
                            }

                            case 2:
                            {
                                value = 8;
                                (this).slot = 13;
                                return;
                            }

                            case 3:
                            {
                                value = 10;
                                (this).slot = 13;
                                return;
                            }

                            case 4:
                            {
                                value = 8;
                                (this).slot = 14;
                                return;
                            }

                            case 5:
                            {
                                value = 9;
                                (this).slot = 14;
                                return;
                            }

                            case 6:
                            {
                                value = 8;
                                (this).slot = 15;
                                return;
                            }

                            case 7:
                            {
                                value = 10;
                                (this).slot = 15;
                                return;
                            }
                        }

                        break;
                    }

                    case 19:
                    {
                        // spriteType 19 uses value 11 for frames 1 to 12 with slot frame minus 1,
                        // the 47 block for frames 13 to 20, and one extra frame, 21, that gives
                        // the highest BoardScreen slot, 17.
                        switch ( obj.spriteFrame )
                        {
                            case 1:
                            {
                                value = 11;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 11;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 11;
                                (this).slot = 2;
                                return;
                            }

                            case 4:
                            {
                                value = 11;
                                (this).slot = 3;
                                return;
                            }

                            case 5:
                            {
                                value = 11;
                                (this).slot = 4;
                                return;
                            }

                            case 6:
                            {
                                value = 11;
                                (this).slot = 5;
                                return;
                            }

                            case 7:
                            {
                                value = 11;
                                (this).slot = 6;
                                return;
                            }

                            case 8:
                            {
                                value = 11;
                                (this).slot = 7;
                                return;
                            }

                            case 9:
                            {
                                value = 11;
                                (this).slot = 8;
                                return;
                            }

                            case 10:
                            {
                                value = 11;
                                (this).slot = 9;
                                return;
                            }

                            case 11:
                            {
                                value = 11;
                                (this).slot = 10;
                                return;
                            }

                            case 12:
                            {
                                value = 11;
                                (this).slot = 11;
                                return;
                            }

                            case 13:
                            {
                                value = 47;
                                (this).slot = 0;
                                return;
                            }

                            case 14:
                            {
                                value = 47;
                                (this).slot = 1;
                                return;
                            }

                            case 15:
                            {
                                value = 47;
                                (this).slot = 2;
                                return;
                            }

                            case 17:
                            {
                                value = 47;
                                (this).slot = 4;
                                return;
                            }

                            case 16:
                            {
                                value = 47;
                                (this).slot = 3;
                                return;
                            }

                            case 18:
                            {
                                value = 47;
                                (this).slot = 5;
                                return;
                            }

                            case 19:
                            {
                                value = 47;
                                (this).slot = 6;
                                return;
                            }

                            case 20:
                            {
                                value = 47;
                                (this).slot = 7;
                                return;
                            }

                            // Frame 21 gives 11 at slot 17, whereas spriteTypes 13 and 21 put
                            // their frame 21 at slot 16.
                            case 21:
                            {
                                value = 11;
                                (this).slot = 17;
                                return;
                            }
                        }

                        break;
                    }

                    case 20:
                    {
                        // spriteType 20 pairs with spriteType 19 on base 11: even frames give 11,
                        // frames 1 and 5 give 12, frames 3 and 7 give 13. Example: frame 7 gives
                        // 13 and slot 12 + 7/2 = 15.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 11;
                                (this).slot = 12;
                                return;
                            }

                            case 1:
                            {
                                value = 12;
                                (this).slot = 12;
                                return;
                            }

                            case 2:
                            {
                                value = 11;
                                (this).slot = 13;
                                return;
                            }

                            case 3:
                            {
                                value = 13;
                                (this).slot = 13;
                                return;
                            }

                            case 4:
                            {
                                value = 11;
                                (this).slot = 14;
                                return;
                            }

                            case 5:
                            {
                                value = 12;
                                (this).slot = 14;
                                return;
                            }

                            case 6:
                            {
                                value = 11;
                                (this).slot = 15;
                                return;
                            }

                            case 7:
                            {
                                value = 13;
                                (this).slot = 15;
                                return;
                            }
                        }

                        break;
                    }

                    case 21:
                    {
                        // spriteType 21 uses value 14 for frames 1 to 12 with the slots listed
                        // case by case, then the 47 block for frames 13 to 20 and frame 21 at slot
                        // 16. Example: frame 6 gives 14 and slot 1.
                        switch ( obj.spriteFrame )
                        {
                            case 1:
                            {
                                value = 14;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 14;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 14;
                                (this).slot = 2;
                                return;
                            }

                            case 4:
                            {
                                value = 14;
                                (this).slot = 3;
                                return;
                            }

                            case 5:
                            {
                                value = 14;
                                (this).slot = 0;
                                return;
                            }

                            case 6:
                            {
                                value = 14;
                                (this).slot = 1;
                                return;
                            }

                            case 7:
                            {
                                value = 14;
                                (this).slot = 2;
                                return;
                            }

                            case 8:
                            {
                                value = 14;
                                (this).slot = 3;
                                return;
                            }

                            case 9:
                            {
                                value = 14;
                                (this).slot = 1;
                                return;
                            }

                            case 10:
                            {
                                value = 14;
                                (this).slot = 2;
                                return;
                            }

                            case 11:
                            {
                                value = 14;
                                (this).slot = 3;
                                return;
                            }

                            case 12:
                            {
                                value = 14;
                                (this).slot = 11;
                                return;
                            }

                            case 13:
                            {
                                value = 47;
                                (this).slot = 0;
                                return;
                            }

                            case 14:
                            {
                                value = 47;
                                (this).slot = 1;
                                return;
                            }

                            case 15:
                            {
                                value = 47;
                                (this).slot = 2;
                                return;
                            }

                            case 17:
                            {
                                value = 47;
                                (this).slot = 4;
                                return;
                            }

                            case 16:
                            {
                                value = 47;
                                (this).slot = 3;
                                return;
                            }

                            case 18:
                            {
                                value = 47;
                                (this).slot = 5;
                                return;
                            }

                            case 19:
                            {
                                value = 47;
                                (this).slot = 6;
                                return;
                            }

                            case 20:
                            {
                                value = 47;
                                (this).slot = 7;
                                return;
                            }

                            case 21:
                            {
                                value = 14;
                                (this).slot = 16;
                                return;
                            }
                        }

                        break;
                    }

                    case 22:
                    {
                        // spriteType 22 pairs with spriteType 21 on base 14: even frames give 14,
                        // frames 1 and 5 give 15, frames 3 and 7 give 16. Example: frame 1 gives
                        // 15 and slot 12.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 14;
                                (this).slot = 12;
                                return;
                            }

                            case 1:
                            {
                                value = 15;
                                (this).slot = 12;
                                return;
                            }

                            case 2:
                            {
                                value = 14;
                                (this).slot = 13;
                                return;
                            }

                            case 3:
                            {
                                value = 16;
                                (this).slot = 13;
                                return;
                            }

                            case 4:
                            {
                                value = 14;
                                (this).slot = 14;
                                return;
                            }

                            case 5:
                            {
                                value = 15;
                                (this).slot = 14;
                                return;
                            }

                            case 6:
                            {
                                value = 14;
                                (this).slot = 15;
                                return;
                            }

                            case 7:
                            {
                                value = 16;
                                (this).slot = 15;
                                return;
                            }
                        }

                        break;
                    }

                    case 25:
                    {
                        // spriteType 25 lists frames 0 to 7. Most give 89 or 88 in pairs per slot:
                        // frames 0 and 1 use slot 0, frames 2 and 3 slot 3, frames 6 and 7 slot 2,
                        // with the even frame giving 89. Frame 4 gives 88 at slot 1 and frame 5
                        // gives 69 at slot 8.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 89;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 88;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 89;
                                (this).slot = 3;
                                return;
                            }

                            case 3:
                            {
                                value = 88;
                                (this).slot = 3;
                                return;
                            }

                            case 4:
                            {
                                value = 88;
                                (this).slot = 1;
                                return;
                            }

                            case 5:
                            {
                                // spriteType 11 gives this same value 69 at slots 6 and 7.
                                value = 69;
                                (this).slot = 8;
                                return;
                            }

                            case 6:
                            {
                                value = 89;
                                (this).slot = 2;
                                return;
                            }

                            case 7:
                            {
                                value = 88;
                                (this).slot = 2;
                                return;
                            }
                        }

                        break;
                    }

                    case 26:
                    {
                        // spriteType 26 works in groups of four frames, with slot 2 plus frame
                        // modulo 4 wherever a case exists. Frames 0 to 3 give 32, 33, 32, 32;
                        // frames 4 to 6 give 35, 35, 34; frames 8 to 10 give 37, 36, 36; frames 12
                        // to 14 give 38. Example: frame 9 gives 36 and slot 2 + 1 = 3.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 32;
                                (this).slot = 2;
                                return;
                            }

                            case 1:
                            {
                                value = 33;
                                (this).slot = 3;
                                return;
                            }

                            case 2:
                            {
                                value = 32;
                                (this).slot = 4;
                                return;
                            }

                            case 3:
                            {
                                value = 32;
                                (this).slot = 5;
                                return;
                            }

                            case 4:
                            {
                                value = 35;
                                (this).slot = 2;
                                return;
                            }

                            case 5:
                            {
                                value = 35;
                                (this).slot = 3;
                                return;
                            }

                            case 6:
                            {
                                value = 34;
                                (this).slot = 4;
                                return;
                            }

                            case 8:
                            {
                                value = 37;
                                (this).slot = 2;
                                return;
                            }

                            case 9:
                            {
                                value = 36;
                                (this).slot = 3;
                                return;
                            }

                            case 10:
                            {
                                value = 36;
                                (this).slot = 4;
                                return;
                            }

                            case 12:
                            {
                                value = 38;
                                (this).slot = 2;
                                return;
                            }

                            case 13:
                            {
                                value = 38;
                                (this).slot = 3;
                                return;
                            }

                            case 14:
                            {
                                value = 38;
                                (this).slot = 4;
                                return;
                            }
                        }
                        // Reached for frames 7 and 11, negatives, and frames above 14.
                        break;
                    }

                    case 27:
                    {
                        // spriteType 27 uses the same slot rule, 2 plus frame modulo 4, for all of
                        // frames 0 to 11. Frames 0 to 3 give 39 and frames 4 to 7 give 40; frames
                        // 8 and 9 give 42, frame 10 gives 43 and frame 11 gives 41. Example: frame
                        // 6 gives 40 and slot 4.
                        switch ( obj.spriteFrame )
                        {
                            case 0:
                            {
                                value = 39;
                                (this).slot = 2;
                                return;
                            }

                            case 1:
                            {
                                value = 39;
                                (this).slot = 3;
                                return;
                            }

                            case 2:
                            {
                                value = 39;
                                (this).slot = 4;
                                return;
                            }

                            case 3:
                            {
                                value = 39;
                                (this).slot = 5;
                                return;
                            }

                            case 4:
                            {
                                value = 40;
                                (this).slot = 2;
                                return;
                            }

                            case 5:
                            {
                                value = 40;
                                (this).slot = 3;
                                return;
                            }

                            case 6:
                            {
                                value = 40;
                                (this).slot = 4;
                                return;
                            }

                            case 7:
                            {
                                value = 40;
                                (this).slot = 5;
                                return;
                            }

                            case 8:
                            {
                                value = 42;
                                (this).slot = 2;
                                return;
                            }

                            case 9:
                            {
                                value = 42;
                                (this).slot = 3;
                                return;
                            }

                            // Frame 10 here is the only case in any of the tables that gives value
                            // 43.
                            case 10:
                            {
                                value = 43;
                                (this).slot = 4;
                                return;
                            }

                            case 11:
                            {
                                value = 41;
                                (this).slot = 5;
                                return;
                            }
                        }
                        // Frames 12 and up, and negatives, end here.
                        break;
                    }
                }

                // Reached after any BoardScreen miss, at either level; the method returns without
                // writing value or slot.
                break;
            }

            case 2:
            {
                MenuScreen obj = ( MenuScreen ) target;
                // Keyed by iconIndex, then iconVariant. iconIndex 0 and 22 ignore iconVariant.
                // iconIndex 18, negative values and values above 22 match nothing.
                switch ( obj.iconIndex )
                {
                    case 0:
                    {
                        // Example: iconIndex 0 with iconVariant 9, or with a negative iconVariant,
                        // gives 54 and slot 0, since the inner key is never read on this path.
                        value = 54;
                        (this).slot = 0;
                        return;
                    }

                    case 1:
                    {
                        // iconVariant 0 to 7 each have their own pair. Values 59 and 60 each appear
                        // at both slot 0 and slot 1.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 59;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 55;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 59;
                                (this).slot = 1;
                                return;
                            }

                            case 3:
                            {
                                value = 58;
                                (this).slot = 0;
                                return;
                            }

                            case 4:
                            {
                                value = 60;
                                (this).slot = 1;
                                return;
                            }

                            case 5:
                            {
                                value = 56;
                                (this).slot = 0;
                                return;
                            }

                            case 6:
                            {
                                value = 60;
                                (this).slot = 0;
                                return;
                            }

                            case 7:
                            {
                                value = 57;
                                (this).slot = 0;
                                return;
                            }
                        }

                        // Reached for iconIndex 1 with iconVariant 8 or above, or negative.
                        break;
                    }

                    case 2:
                    {
                        // iconVariant 0 gives value 61, slot 0; iconVariant 1 gives 62, slot 1.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 61;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 62;
                                (this).slot = 1;
                                return;
                            }
                        }

                        // iconVariant 2 and above, and negatives, end here for iconIndex 2.
                        break;
                    }

                    case 3:
                    {
                        // Value 63 for iconVariant 0, 1 and 3, with slots 1, 0 and 2. iconVariant 2
                        // matches nothing.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 63;
                                (this).slot = 1;
                                return;
                            }

                            case 1:
                            {
                                value = 63;
                                (this).slot = 0;
                                return;
                            }

                            case 3:
                            {
                                value = 63;
                                (this).slot = 2;
                                return;
                            }
                        }

                        // Reached for iconVariant 2, negatives and values above 3.
                        break;
                    }

                    case 4:
                    {
                        // iconVariant 0 to 3 give values 64, 65, 67 and 66 at slot 0. iconVariant 4
                        // and 5 give value 103 at slots 0 and 1.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 64;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 65;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 67;
                                (this).slot = 0;
                                return;
                            }

                            case 3:
                            {
                                value = 66;
                                (this).slot = 0;
                                return;
                            }

                            case 4:
                            {
                                value = 103;
                                (this).slot = 0;
                                return;
                            }

                            case 5:
                            {
                                value = 103;
                                (this).slot = 1;
                                return;
                            }
                        }

                        // Reached for iconVariant 6 and above, or negatives.
                        break;
                    }

                    case 5:
                    {
                        // Value 45 with slot equal to iconVariant, for iconVariant 0 and 1 only.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 45;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 45;
                                (this).slot = 1;
                                return;
                            }
                        }

                        break;
                    }

                    case 6:
                    {
                        // Value 69 with slot equal to iconVariant, for iconVariant 0 to 4 only.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 69;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 69;
                                (this).slot = 1;
                                return;
                            }

                            case 2:
                            {
                                value = 69;
                                (this).slot = 2;
                                return;
                            }

                            case 3:
                            {
                                value = 69;
                                (this).slot = 3;
                                return;
                            }

                            case 4:
                            {
                                value = 69;
                                (this).slot = 4;
                                return;
                            }
                        }

                        // Reached for iconVariant 5 and above, or negatives.
                        break;
                    }

                    case 7:
                    {
                        // Value 68 throughout. iconVariant 0, 1 and 2 give slots 2, 0 and 1, and
                        // iconVariant 5 to 13 give slot iconVariant minus 2. iconVariant 3 and 4
                        // match nothing.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 68;
                                (this).slot = 2;
                                return;
                            }

                            case 1:
                            {
                                value = 68;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 68;
                                (this).slot = 1;
                                return;
                            }

                            // Example: iconVariant 9 gives slot 9 − 2 = 7, and iconVariant 13, the
                            // last case, gives slot 11.
                            case 5:
                            {
                                value = 68;
                                (this).slot = 3;
                                return;
                            }

                            case 6:
                            {
                                value = 68;
                                (this).slot = 4;
                                return;
                            }

                            case 7:
                            {
                                value = 68;
                                (this).slot = 5;
                                return;
                            }

                            case 8:
                            {
                                value = 68;
                                (this).slot = 6;
                                return;
                            }

                            case 9:
                            {
                                value = 68;
                                (this).slot = 7;
                                return;
                            }

                            case 10:
                            {
                                value = 68;
                                (this).slot = 8;
                                return;
                            }

                            case 11:
                            {
                                value = 68;
                                (this).slot = 9;
                                return;
                            }

                            case 12:
                            {
                                value = 68;
                                (this).slot = 10;
                                return;
                            }

                            case 13:
                            {
                                value = 68;
                                (this).slot = 11;
                                return;
                            }
                        }

                        // Reached for iconVariant 3, 4, 14 and above, and negatives.
                        break;
                    }

                    case 8:
                    {
                        // iconVariant 0 and 2 give value 74 at slots 0 and 1. iconVariant 1 gives
                        // 75, slot 0.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 74;
                                (this).slot = 0;
                                return;
                            }

                            case 1:
                            {
                                // Value 75 appears only in this case.
                                value = 75;
                                (this).slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 74;
                                (this).slot = 1;
                                return;
                            }
                        }

                        break;
                    }

                    case 9:
                    {
                        // iconIndex 9, 10, 11 and 12 share one iconVariant-to-value table: 0→84,
                        // 1→79, 2→76, 3→81, 4→80, 5→77, 6→78, 7→82, 8→83, 9→85, 10→86. For
                        // iconIndex 9 to 11 the slot is iconIndex minus 9, so iconIndex 10 with
                        // iconVariant 3 gives value 81, slot 1.
                        switch ( obj.iconVariant )
                        {
                            case 0:
                            {
                                value = 84;
                                this.slot = 0;
                                return;
                            }

                            case 1:
                            {
                                value = 79;
                                this.slot = 0;
                                return;
                            }

                            case 2:
                            {
                                value = 76;
                                this.slot = 0;
                                return;
                            }

                            case 3:
                            {
                                value = 81;
                                this.slot = 0;
                                return;
                            }

                            case 4:
                            {
                                value = 80;
                                this.slot = 0;
                                return;
                            }

                            case 5:
                            {
                                value = 77;
                                this.slot = 0;
                                return;
                            }

                            case 6:
                            {
                                value = 78;
                                this.slot = 0;
                                return;
                            }

                            case 7:
                            {
                                value = 82;
                                this.slot = 0;
                                return;
                            }

                            case 8:
                            {
                                value = 83;
                                this.slot = 0;
                                return;
                            }

                            case 9:
                            {
                                value = 85;
                                this.slot = 0;
                                return;
                            }

                            case 10:
                            {
                                value = 86;
                                this.slot = 0;
                                return;
                            }
                        }
						// Reached for iconVariant 11 and above, or negatives; the shared table has
						// no row past 10.
						break;
					}

					case 10:
					{
						// iconIndex 10 lists all eleven rows, 0 to 10, just as iconIndex 9 does.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 84;
								this.slot = 1;
								return;
							}

							case 1:
							{
								value = 79;
								this.slot = 1;
								return;
							}

							case 2:
							{
								value = 76;
								this.slot = 1;
								return;
							}

							case 3:
							{
								value = 81;
								this.slot = 1;
								return;
							}

							case 4:
							{
								value = 80;
								this.slot = 1;
								return;
							}

							case 5:
							{
								value = 77;
								this.slot = 1;
								return;
							}

							case 6:
							{
								value = 78;
								this.slot = 1;
								return;
							}

							case 7:
							{
								value = 82;
								this.slot = 1;
								return;
							}

							case 8:
							{
								value = 83;
								this.slot = 1;
								return;
							}

							case 9:
							{
								value = 85;
								this.slot = 1;
								return;
							}

							case 10:
							{
								value = 86;
								this.slot = 1;
								return;
							}
						}
						break;
					}

					case 11:
					{
						// For iconIndex 11, only iconVariant 0 to 4, 6 and 8 are listed. The other
						// rows of the shared table match nothing here.
						switch(obj.iconVariant)
						{
							case 0:
							{
								value = 84;
								this.slot = 2;
								return;
							}

							case 1:
							{
								value = 79;
								this.slot = 2;
								return;
							}

							case 2:
							{
								value = 76;
								this.slot = 2;
								return;
							}

							case 3:
							{
								value = 81;
								this.slot = 2;
								return;
							}

							case 4:
							{
								value = 80;
								this.slot = 2;
								return;
							}

							case 6:
							{
								value = 78;
								this.slot = 2;
								return;
							}

							case 8:
							{
								// Example: iconVariant 8 gives 83 at slot 2, while iconVariant 5
								// and 7, present for iconIndex 9 and 10, end here with no result.
								value = 83;
								this.slot = 2;
								return;
							}
						}
						break;
					}

					case 12:
					{
						// iconIndex 12 lists iconVariant 1 to 4 and 6 at slot 3, and iconVariant 7
						// at slot 2. iconVariant 0, 5 and 8 and above match nothing.
						switch ( obj.iconVariant )
						{
							case 1:
							{
								value = 79;
								this.slot = 3;
								return;
							}

							case 2:
							{
								value = 76;
								this.slot = 3;
								return;
							}

							case 3:
							{
								value = 81;
								this.slot = 3;
								return;
							}

							case 4:
							{
								value = 80;
								this.slot = 3;
								return;
							}

							case 6:
							{
								value = 78;
								this.slot = 3;
								return;
							}

							case 7:
							{
								// Value 82 at slot 2 occurs only in this case of the MenuScreen
								// table.
								value = 82;
								this.slot = 2;
								return;
							}
						}
						break;
					}

					case 13:
					{
						// For iconIndex 13, 14, 15, 16, 17 and 20 the value is fixed per iconIndex
						// (93, 95, 101, 94, 96 and 97) and the slot equals iconVariant. The ranges
						// are 0–7, 0–17, 0–4, 0–15, 0–17 and 0–15 respectively.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 93;
								(this).slot = 0;
								return;
							}

							case 1:
							{
								value = 93;
								(this).slot = 1;
								return;
							}

							case 2:
							{
								value = 93;
								(this).slot = 2;
								return;
							}

							case 3:
							{
								value = 93;
								(this).slot = 3;
								return;
							}

							case 4:
							{
								value = 93;
								(this).slot = 4;
								return;
							}

							case 5:
							{
								value = 93;
								(this).slot = 5;
								return;
							}

							case 6:
							{
								value = 93;
								(this).slot = 6;
								return;
							}

							case 7:
							{
								value = 93;
								(this).slot = 7;
								return;
							}
						}
						// Reached for iconVariant 8 and above, or negatives.
						break;
					}

					case 14:
					{
						// Example: iconVariant 12 gives 95 and slot 12.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 95;
								(this).slot = 0;
								return;
							}

							case 1:
							{
								value = 95;
								(this).slot = 1;
								return;
							}

							case 2:
							{
								value = 95;
								(this).slot = 2;
								return;
							}

							case 3:
							{
								value = 95;
								(this).slot = 3;
								return;
							}

							case 4:
							{
								value = 95;
								(this).slot = 4;
								return;
							}

							case 5:
							{
								value = 95;
								(this).slot = 5;
								return;
							}

							case 6:
							{
								value = 95;
								(this).slot = 6;
								return;
							}

							case 7:
							{
								value = 95;
								(this).slot = 7;
								return;
							}

							case 8:
							{
								value = 95;
								(this).slot = 8;
								return;
							}

							case 9:
							{
								value = 95;
								(this).slot = 9;
								return;
							}

							case 10:
							{
								value = 95;
								(this).slot = 10;
								return;
							}

							case 11:
							{
								value = 95;
								(this).slot = 11;
								return;
							}

							case 12:
							{
								value = 95;
								(this).slot = 12;
								return;
							}

							case 13:
							{
								value = 95;
								(this).slot = 13;
								return;
							}

							case 14:
							{
								value = 95;
								(this).slot = 14;
								return;
							}

							case 15:
							{
								value = 95;
								(this).slot = 15;
								return;
							}

							case 16:
							{
								value = 95;
								(this).slot = 16;
								return;
							}

							case 17:
							{
								value = 95;
								(this).slot = 17;
								return;
							}
						}
						break;
					}

					case 15:
					{
						// Example: iconVariant 3 gives 101 and slot 3, while iconVariant 5 ends
						// with no result.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 101;
								(this).slot = 0;
								return;
							}

							case 1:
							{
								value = 101;
								(this).slot = 1;
								return;
							}

							case 2:
							{
								value = 101;
								(this).slot = 2;
								return;
							}

							case 3:
							{
								value = 101;
								(this).slot = 3;
								return;
							}

							case 4:
							{
								value = 101;
								(this).slot = 4;
								return;
							}
						}
						break;
					}

					case 16:
					{
						// Example: iconVariant 15, the last case, gives 94 and slot 15.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 94;
								(this).slot = 0;
								return;
							}

							case 1:
							{
								value = 94;
								(this).slot = 1;
								return;
							}

							case 2:
							{
								value = 94;
								(this).slot = 2;
								return;
							}

							case 3:
							{
								value = 94;
								(this).slot = 3;
								return;
							}

							case 4:
							{
								value = 94;
								(this).slot = 4;
								return;
							}

							case 5:
							{
								value = 94;
								(this).slot = 5;
								return;
							}

							case 6:
							{
								value = 94;
								(this).slot = 6;
								return;
							}

							case 7:
							{
								value = 94;
								(this).slot = 7;
								return;
							}

							case 8:
							{
								value = 94;
								(this).slot = 8;
								return;
							}

							case 9:
							{
								value = 94;
								(this).slot = 9;
								return;
							}

							case 10:
							{
								value = 94;
								(this).slot = 10;
								return;
							}

							case 11:
							{
								value = 94;
								(this).slot = 11;
								return;
							}

							case 12:
							{
								value = 94;
								(this).slot = 12;
								return;
							}

							case 13:
							{
								value = 94;
								(this).slot = 13;
								return;
							}

							case 14:
							{
								value = 94;
								(this).slot = 14;
								return;
							}

							case 15:
							{
								value = 94;
								(this).slot = 15;
								return;
							}
						}
						break;
					}

					case 17:
					{
						// Example: iconVariant 17 gives 96 and slot 17, which together with
						// iconIndex 14's iconVariant 17 is the largest slot any MenuScreen lookup
						// writes.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 96;
								this.slot = 0;
								return;
							}

							case 1:
							{
								value = 96;
								this.slot = 1;
								return;
							}

							case 2:
							{
								value = 96;
								this.slot = 2;
								return;
							}

							case 3:
							{
								value = 96;
								this.slot = 3;
								return;
							}

							case 4:
							{
								value = 96;
								this.slot = 4;
								return;
							}

							case 5:
							{
								value = 96;
								this.slot = 5;
								return;
							}

							case 6:
							{
								value = 96;
								this.slot = 6;
								return;
							}

							case 7:
							{
								value = 96;
								this.slot = 7;
								return;
							}

							case 8:
							{
								value = 96;
								this.slot = 8;
								return;
							}

							case 9:
							{
								value = 96;
								this.slot = 9;
								return;
							}

							case 10:
							{
								value = 96;
								this.slot = 10;
								return;
							}

							case 11:
							{
								value = 96;
								this.slot = 11;
								return;
							}

							case 12:
							{
								value = 96;
								this.slot = 12;
								return;
							}

							case 13:
							{
								value = 96;
								this.slot = 13;
								return;
							}

							case 14:
							{
								value = 96;
								this.slot = 14;
								return;
							}

							case 15:
							{
								value = 96;
								this.slot = 15;
								return;
							}

							case 16:
							{
								value = 96;
								this.slot = 16;
								return;
							}

							case 17:
							{
								value = 96;
								this.slot = 17;
								return;
							}
						}
						// Reached for iconVariant 18 and above, or negatives.
						break;
					}

					case 19:
					{
						// iconIndex 19 maps iconVariant 0 and 1 to different values, 73 and 98,
						// both at slot 0.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 73;
								this.slot = 0;
								return;
							}

							case 1:
							{
								value = 98;
								this.slot = 0;
								return;
							}
						}
						break;
					}

					case 20:
					{
						// Example: iconVariant 10 gives 97 and slot 10; iconVariant 16 and above
						// end with no result.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 97;
								this.slot = 0;
								return;
							}

							case 1:
							{
								value = 97;
								this.slot = 1;
								return;
							}

							case 2:
							{
								value = 97;
								this.slot = 2;
								return;
							}

							case 3:
							{
								value = 97;
								this.slot = 3;
								return;
							}

							case 4:
							{
								value = 97;
								this.slot = 4;
								return;
							}

							case 5:
							{
								value = 97;
								this.slot = 5;
								return;
							}

							case 6:
							{
								value = 97;
								this.slot = 6;
								return;
							}

							case 7:
							{
								value = 97;
								this.slot = 7;
								return;
							}

							case 8:
							{
								value = 97;
								this.slot = 8;
								return;
							}

							case 9:
							{
								value = 97;
								this.slot = 9;
								return;
							}

							case 10:
							{
								value = 97;
								this.slot = 10;
								return;
							}

							case 11:
							{
								value = 97;
								this.slot = 11;
								return;
							}

							case 12:
							{
								value = 97;
								this.slot = 12;
								return;
							}

							case 13:
							{
								value = 97;
								this.slot = 13;
								return;
							}

							case 14:
							{
								value = 97;
								this.slot = 14;
								return;
							}

							case 15:
							{
								value = 97;
								this.slot = 15;
								return;
							}
						}
						break;
					}

					case 21:
					{
						// Value 4 with slot equal to iconVariant, for iconVariant 0 and 1 only.
						switch ( obj.iconVariant )
						{
							case 0:
							{
								value = 4;
								(this).slot = 0;
								return;
							}

							case 1:
							{
								value = 4;
								(this).slot = 1;
								return;
							}
						}
						break;
					}

					case 22:
					{
						// Example: iconVariant 40 gives 102 and slot 0, the same as any other
						// iconVariant.
						value = 102;
						(this).slot = 0;
						return;
					}
				}

				// Reached after any MenuScreen miss; as in the other branches, value and slot are
				// left as they were.
				break;
            }
        }
    }
}

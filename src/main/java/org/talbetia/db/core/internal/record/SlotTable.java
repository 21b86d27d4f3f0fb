/*
 * Holds a fixed-size table of per-slot flags and entries, and decodes a stored record into a
 * ParsedRecord of cells. open reads a header of cell sizes and walks the data area alongside it,
 * creating one Cell per size until the header ends, the capacity of count plus one is filled, or
 * the index check stops it. The slot accessors all use count as their bound, and setCount
 * reallocates both arrays to that length.
 */
package org.talbetia.db.core.internal.record;

import org.talbetia.db.core.DatabaseException;
import org.talbetia.db.core.ResultCode;
import org.talbetia.db.core.internal.CellFlag;
import org.talbetia.db.core.internal.Helper;
import org.talbetia.db.core.internal.Owner;
import org.talbetia.db.core.internal.RecordDecoder;
import org.talbetia.db.core.internal.SlotEntry;
import org.talbetia.db.core.internal.StoryCharacter;

public class SlotTable implements RecordDecoder {
    int count;
    org.talbetia.db.core.Table parent;
    boolean[] flags;
    Owner owner;
    SlotEntry[] entries;

    @Override
    public ParsedRecord open(int index, StoryCharacter cursor) {
        // Helper.readSize returns how many bytes it consumed and writes the decoded size into this
        // one-element array.
        int[] sizeHolder = new int[1];
        int bytesRead = Helper.readSize(cursor, sizeHolder);
        int total = sizeHolder[0];
        // values start right after the header
        int offset = total;

        ParsedRecord table = new ParsedRecord();
        table.flags = Helper.defaultFlags(CellFlag.NEED_DESTROY);
        table.owner = this;
        table.count = count + 1;
        Cell[] entries = new Cell[table.count];
        table.entries = entries;

        int i = 0;
        // one size per cell is read from the header, then the cell's value from the data area
        while (bytesRead < total && i < table.count) {
            int[] entrySizeHolder = new int[1];
            bytesRead += Helper.readSize(Helper.getChild(cursor, bytesRead), entrySizeHolder);

            // Stops before creating a cell once the data offset has reached index and the computed
            // size is positive, so the cells from that point on are left unread.
            if (offset >= index && TodayViewModel.sizeOf(entrySizeHolder[0]) > 0)
                break;

            entries[i] = Cell.create();
            entries[i].parent = parent;
            entries[i].footerFont = owner;

            CellType type = Helper.createInstance(CellType.class);
            entries[i].type = type;
            entries[i].categoryInfo = null;

            // Advances the data offset by the amount fillEntry reports, so the data position keeps
            // pace with the header position.
            offset += TodayViewModel.fillEntry(Helper.getChild(cursor, offset), entrySizeHolder[0], entries[i]);
            i++;
        }

        assert i <= count + 1;
        // Trims count to the cells actually filled: with count 2 there is room for 3 cells, but a
        // header holding only two sizes ends the loop with i at 2.
        table.count = i;
        return table;
    }

    public int getCount() { return count; }
    // resizing discards all existing flags and entries
    public void setCount(int count) {
        this.count = count;
        flags = new boolean[count];
        entries = new SlotEntry[count];
    }

    public org.talbetia.db.core.Table getParent() { return parent; }
    public void setParent(org.talbetia.db.core.Table parent) { this.parent = parent; }

    public void setFlag(int index, boolean value) throws DatabaseException {
        // Only the upper bound is checked here, against count, which setCount keeps equal to both
        // array lengths.
        if (index >= count) throw new DatabaseException(ResultCode.ERROR);
        flags[index] = value;
    }

    public boolean getFlag(int index) throws DatabaseException {
        if (index >= count) throw new DatabaseException(ResultCode.ERROR);
        return flags[index];
    }

    public void setEntry(int index, SlotEntry entry) throws DatabaseException {
        if (index >= count) throw new DatabaseException(ResultCode.ERROR);
        entries[index] = entry;
    }

    public SlotEntry getEntry(int index) throws DatabaseException {
        if (index >= count) throw new DatabaseException(ResultCode.ERROR);
        return entries[index];
    }
}

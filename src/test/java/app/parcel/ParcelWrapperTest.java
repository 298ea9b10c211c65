/*
 * Round-trips one Parcel through ParcelWrapper. A writer stores tagged fields of seven kinds, the
 * position is rewound, and a fresh reader looks each field up by tag. The test checks that values
 * survive, that a null byte array comes back null, and that asking for the unwritten tags 7 and 9
 * returns false without spoiling the lookup of tag 8.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWrapperTest {

    @Test
    public void fieldsWrittenAsTaggedBlocksReadBackByTag() {
        Parcel parcel = Parcel.obtain();
        ParcelWrapper writer = new ParcelWrapper(parcel);
        writer.writeField(1);
        writer.writeInt(42);
        writer.writeField(2);
        writer.writeString("UAN");
        writer.writeField(3);
        writer.writeBoolean(true);
        writer.writeField(4);
        writer.writeByteArray(new byte[] {7, 8, 9});
        writer.writeField(5);
        // A null array gets its own field so the reader must return null rather than an empty
        // array.
        writer.writeByteArray(null);
        writer.writeField(6);
        writer.writeCharSequence("passbook");
        // Tag 7 is skipped, leaving a gap between fields 6 and 8 for the reader to meet.
        writer.writeField(8);
        writer.writeParcelable(new Point(3, 4));
        // Only the last field is closed explicitly; the test relies on each writeField ending the
        // field before it.
        writer.closeField();

        // Without rewinding, the reader would start after the written data and find no fields.
        parcel.setDataPosition(0);
        ParcelWrapper reader = new ParcelWrapper(parcel);
        assertTrue(reader.skipToField(1));
        assertEquals(42, reader.readInt());
        assertTrue(reader.skipToField(2));
        assertEquals("UAN", reader.readString());
        assertTrue(reader.skipToField(3));
        assertTrue(reader.readBoolean());
        assertTrue(reader.skipToField(4));
        assertArrayEquals(new byte[] {7, 8, 9}, reader.readByteArray());
        assertTrue(reader.skipToField(5));
        assertNull(reader.readByteArray());
        assertTrue(reader.skipToField(6));
        assertEquals("passbook", reader.readCharSequence().toString());
        // Tag 7 is absent, so this returns false, and the next call must still find tag 8 after
        // it.
        assertFalse(reader.skipToField(7));
        assertTrue(reader.skipToField(8));
        assertEquals(new Point(3, 4), reader.readParcelable());
        assertFalse(reader.skipToField(9));
        parcel.recycle();
    }
}

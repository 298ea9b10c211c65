/*
 * Wraps an Android Parcel so values can be written and read as tagged fields. writeField starts
 * each field with a header of two ints, a length placeholder and the tag, and records the header
 * offset in positions under that tag. closeField later patches the length, measured from the
 * header to the current position. On the read side, skipToField walks these headers from readPos,
 * jumping by each stored length until it finds the wanted tag. duplicate makes a nested wrapper
 * that starts at the current position and shares the three method and class maps.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.text.TextHelper;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelWrapper extends ParcelBase {
    public final Parcel parcel;
    public final SparseIntArray positions = new SparseIntArray();
    public final int startPos;
    public final int endPos;
    public final String prefix;

    /**
     * Tag of the field whose length is still unpatched; -1 means no field has been opened yet.
     */
    public int blockStart = -1;
    /**
     * Offset of the next field header to inspect. It starts at startPos and moves forward by one
     * stored length per skipped field.
     */
    public int readPos = 0;
    public int currentTag = -1;

    public ParcelWrapper(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelWrapper(Parcel parcel, int startPos, int endPos, String prefix, ArrayMap<String, Method> readMethods, ArrayMap<String, Method> writeMethods, ArrayMap<String, Class> classes) {
        super(readMethods, writeMethods, classes);
        this.parcel = parcel;
        this.startPos = startPos;
        this.endPos = endPos;
        readPos = startPos;
        this.prefix = prefix;
    }

    @Override
    public void closeField() {
        // Length counts the 8-byte header as well: header at 100 and data ending at 120 writes 20
        // at offset 100. The write position is then restored so writing can go on.
        if (blockStart >= 0) {
            int blockStartPos = positions.get(blockStart);
            int currentPos = parcel.dataPosition();
            parcel.setDataPosition(blockStartPos);
            parcel.writeInt(currentPos - blockStartPos);
            parcel.setDataPosition(currentPos);
        }
    }


    @Override
    public ParcelBase duplicate() {
        // After skipToField, readPos points past the current field, so the child is bounded by
        // that field's end. If nothing was read yet, it falls back to this wrapper's end. The
        // child's prefix gains two spaces.
        return new ParcelWrapper(parcel, parcel.dataPosition(), readPos == startPos ? endPos : readPos, TextHelper.appendTwo(new StringBuilder(), prefix, "  "), readMethods, writeMethods, classes);
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero int reads as true, matching the 1/0 written by writeBoolean.
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int size = parcel.readInt();
        // A -1 length is how writeByteArray encodes null.
        if (size < 0)
            return null;
        byte[] bytes = new byte[size];
        parcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(ParcelWrapper.class.getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public boolean skipToField(int tag) {
        while (readPos < endPos) {
            if (currentTag == tag)
                return true;
            // Break out of loop if we went too far
            if (String.valueOf(currentTag).compareTo(String.valueOf(tag)) > 0)
                return false;
            // Each header read leaves the parcel positioned just after the tag, so the caller's
            // next read gets that field's data. readPos then jumps to the next header.
            parcel.setDataPosition(readPos);
            int len = parcel.readInt();
            currentTag = parcel.readInt();
            readPos += len;
        }
        return currentTag == tag;
    }

    @Override
    public void writeBoolean(boolean val) {
        parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] value) {
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence text) {
        TextUtils.writeToParcel(text, parcel, 0);
    }

    @Override
    public void writeField(int tag) {
        closeField();
        blockStart = tag;
        positions.put(blockStart, parcel.dataPosition());
        // Length placeholder, filled in by closeField()
        parcel.writeInt(0);
        parcel.writeInt(tag);
    }

    @Override
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String value) {
        parcel.writeString(value);
    }
}

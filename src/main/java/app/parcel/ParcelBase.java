/*
 * The abstract methods form a tagged-field protocol, as ParcelWrapperTest drives it. A writer
 * calls writeField(tag) before each value and calls closeField after the last one. A reader calls
 * skipToField with rising tags and then uses the matching read method. It gets false for a tag
 * that was never written and can still find later tags.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of the field-tagged Parcel readers and writers: holds the method and class caches that a
 * wrapper hands on to the wrappers it duplicates.
 */
public abstract class ParcelBase {
    public final ArrayMap<String, Method> readMethods;
    public final ArrayMap<String, Method> writeMethods;
    public final ArrayMap<String, Class> classes;

    /**
     * The three maps are stored as given, not copied, so a duplicate built with the same maps sees
     * every entry added through any wrapper that shares them.
     */
    public ParcelBase(ArrayMap<String, Method> readMethods, ArrayMap<String, Method> writeMethods, ArrayMap<String, Class> classes) {
        this.readMethods = readMethods;
        this.writeMethods = writeMethods;
        this.classes = classes;
    }

    public abstract void closeField();

    public abstract ParcelBase duplicate();

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    public abstract CharSequence readCharSequence();

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract boolean skipToField(int tag);

    public abstract void writeBoolean(boolean val);

    public abstract void writeByteArray(byte[] value);

    public abstract void writeCharSequence(CharSequence text);

    public abstract void writeField(int tag);

    public abstract void writeInt(int value);

    public abstract void writeParcelable(Parcelable p);

    public abstract void writeString(String value);
}

/*
 * Reads and writes a Parcel as blocks, each an int size that counts the whole block followed by an
 * int field id. writeField leaves a zero size and patches it from fieldOffsets on the next
 * writeField call, so the newest block keeps size 0 until another field opens. seekField walks the
 * blocks from readPosition toward endPosition. nestedWriter starts a child on the same Parcel that
 * shares the parent's caches.
 */
package app.log;

import android.os.Parcel;

import maps.LookupMap;

public final class ParcelSizedWriter extends ParcelWriter {
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String indent;

    public int readPosition;
    public final android.util.SparseIntArray fieldOffsets = new android.util.SparseIntArray();
    public int lastFieldId = -1;
    public int currentFieldId = -1;

    public ParcelSizedWriter(Parcel in) {
        // Spans the current position to the data size, with an empty indent and fresh maps.
        this(in, in.dataPosition(), in.dataSize(), "", new LookupMap(0), new LookupMap(0), new LookupMap(0));
    }

    public ParcelSizedWriter(Parcel in, int length, int end, String indent, LookupMap pad1, LookupMap pad2, LookupMap pad3) {
        super(pad1, pad2, pad3);
        this.parcel = in;
        this.startPosition = length;
        this.endPosition = end;
        this.readPosition = length;
        this.indent = indent;
    }

    // Recorre los bloques [tamaño, id] hasta dar con el campo pedido.
    @Override
    public final boolean seekField(int target) {
        while(readPosition < endPosition) {
            if(currentFieldId == target) {
                return true;
            }
            // Ids are compared as decimal strings: with current 10 and target 9, "10" sorts before
            // "9", so the scan goes on.
            if(String.valueOf(currentFieldId).compareTo(String.valueOf(target)) > 0) {
                return false;
            }
            parcel.setDataPosition(readPosition);
            int blockSize = parcel.readInt();
            currentFieldId = parcel.readInt();
            readPosition += blockSize;
        }
        return currentFieldId == target;
    }

    // Cierra el bloque anterior escribiendo su tamaño y abre uno nuevo para el campo.
    @Override
    public final void writeField(int field) {
        if(lastFieldId >= 0) {
            int offset = fieldOffsets.get(lastFieldId);
            int end = parcel.dataPosition();
            parcel.setDataPosition(offset);
            // The size spans from the placeholder to the current position: a block opened at 40
            // and now at 72 gets 32.
            parcel.writeInt(end - offset);
            parcel.setDataPosition(end);
        }
        lastFieldId = field;
        fieldOffsets.put(field, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(field);
    }

    @Override
    public final ParcelSizedWriter nestedWriter() {
        int start = parcel.dataPosition();
        // Before any read, the child inherits the parent's end. After reads, it stops at
        // readPosition.
        int end = readPosition == startPosition ? endPosition : readPosition;
        return new ParcelSizedWriter(parcel, start, end, android.support.v4.media.session.a_2.i(new StringBuilder(), indent, "  "), readCache, writeCache, typeCache);
    }
}

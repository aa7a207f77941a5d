/*
 * Implements h_2 by turning one in-memory source, chosen by kind, into a result. A Bitmap is
 * wrapped as a drawable, a ByteBuffer is copied into a ga.i_2 and passed on as an n_2, and a
 * Drawable passes through, rasterized first if it is a VectorDrawable or s4.a_2.
 */
package m5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import java.nio.ByteBuffer;

import app.http.f_2;
import app.http.r_2;

import kotlin.coroutines.Continuation;

public final class c_2 implements h_2 {
  public final int a;
  public final Object c;
  public final s5.m_2 b;

  /**
   * Kind 0 needs a Bitmap, kind 1 a ByteBuffer and any other kind a Drawable; a mismatch makes the
   * cast in a throw ClassCastException.
   */
  public c_2(Object data, s5.m_2 options, int kind) {
    this.a = kind;
    this.c = data;
    this.b = options;
  }

  @Override
  public final Object a(Continuation continuation) {
    boolean converted;
    // The kind selects the source: 0 a bitmap, 1 a byte buffer, otherwise a drawable
    switch (this.a) {
      case 0:
        Bitmap bitmap = (Bitmap) this.c;
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.b.a.getResources(), bitmap);
        f_2 memory = f_2.MEMORY;
        return new e_2(bitmapDrawable, false, memory);
      case 1:
        ByteBuffer byteBuffer = (ByteBuffer) this.c;
        try {
          ga.i_2 buffer = new ga.i_2();
          buffer.write(byteBuffer);
          // The position is reset to 0 after copying, and in the catch before rethrowing, so the
          // caller's buffer starts from 0 whether the copy succeeded or failed.
          byteBuffer.position(0);
          Context context = this.b.a;
          r_2 source = new r_2(buffer, context);
          f_2 memory2 = f_2.MEMORY;
          return new n_2(source, null, memory2);
        } catch (Throwable th) {
          byteBuffer.position(0);
          throw th;
        }
      default:
        Drawable drawable = (Drawable) this.c;
        Bitmap.Config[] configArr = w5.e_2.a;
        if (!(drawable instanceof VectorDrawable) && !(drawable instanceof s4.a_2)) {
          converted = false;
        } else {
          converted = true;
        }
        // Only converted drawables are replaced by a BitmapDrawable, and the same flag goes into
        // the e_2.
        if (converted) {
          drawable = new BitmapDrawable(this.b.a.getResources(), s.a_2.m(drawable, this.b.b, this.b.d, this.b.e, this.b.f));
        }
        f_2 memory3 = f_2.MEMORY;
        return new e_2(drawable, converted, memory3);
    }
  }
}

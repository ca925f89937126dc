/*
 * b() turns a p_2 set into an a_2 that answers the f8.c_2 calls itself. Its a() encrypts with the
 * entry in the set's field b and passes that entry's a() value, together with the output, to tk.i.
 * Its b() decrypts in two passes: first the entries matched by a 5-byte prefix, tried on the rest
 * of the input, then the entries from c(), tried on the whole input. It throws only when every
 * attempt fails. Both a() and c() on the outer class report f8.c_2 as the handled type.
 */
package k8;

import c6.tk;

import f8.p_2;
import f8.q;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.logging.Logger;

import m8.g_2;
import m8.h_2;

/**
 * Wraps a set of {@link f8.c_2} primitives into a single one.
 */
public final class c_2 implements q {
  /**
   * Shared by the whole file; decryption logs here when a prefix matches but that entry fails.
   */
  public static final Logger a = Logger.getLogger(c_2.class.getName());

  public static final class a_2 implements f8.c_2 {
    public final p8.b_2.a_2 b;
    public final p8.b_2.a_2 c;
    public final p_2<f8.c_2> a;

    /**
     * Both branches leave b and c holding the same g_2.a value. When primitives.d() is true,
     * h_2.b.a() is also fetched and its a() is called before and after g_2.a(primitives).
     */
    public a_2(p_2<f8.c_2> primitives) {
      this.a = primitives;

      g_2.a_2 entry;
      if (primitives.d()) {
        p8.b_2 client = h_2.b.a();
        g_2.a(primitives);
        client.a();
        entry = g_2.a;
        this.b = entry;
        client.a();
      } else {
        entry = g_2.a;
        this.b = entry;
      }
      this.c = entry;
    }

    @Override
    public byte[] a(final byte[] plaintext, final byte[] associatedData)
        throws GeneralSecurityException {
      try {
        // associatedData goes unchanged to the primary entry's own a(); the wrapper adds nothing
        // of its own beyond the tk.i call.
        byte[] ciphertext = tk.i(this.a.b.a(),
            ((f8.c_2) this.a.b.b).a(plaintext, associatedData));
        return ciphertext;
      } catch (GeneralSecurityException e) {
        throw e;
      }
    }

    @Override
    public byte[] b(final byte[] ciphertext, final byte[] associatedData)
        throws GeneralSecurityException {
      // Inputs of 5 bytes or fewer skip the prefix pass and go straight to the c() entries. For a
      // 20-byte input, bytes 0 to 4 form the prefix and bytes 5 to 19 go to each matching entry.
      if (ciphertext.length > 5) {
        // The first 5 bytes select the matching entries, the rest is decrypted
        byte[] prefix = Arrays.copyOf(ciphertext, 5);
        byte[] ciphertextNoPrefix =
            Arrays.copyOfRange(ciphertext, 5, ciphertext.length);

        for (p_2.c_2<f8.c_2> entry : this.a.b(prefix)) {
          try {
            byte[] output = entry.b.b(ciphertextNoPrefix, associatedData);
            return output;
          } catch (GeneralSecurityException e) {
            // A failure is logged at info level and the loop continues, so one failing entry does
            // not stop later entries with the same prefix.
            c_2.a.info("ciphertext prefix matches a key, but cannot decrypt: " + e);
          }
        }
      }
      // Then try each entry of c() on the whole ciphertext.
      for (p_2.c_2<f8.c_2> entry : this.a.c()) {
        try {
          byte[] output = entry.b.b(ciphertext, associatedData);
          return output;
        } catch (GeneralSecurityException e) {
          // try the next entry
        }
      }
      // Reached only when no entry in either pass decrypts, including when both lists are empty.
      throw new GeneralSecurityException("decryption failed");
    }
  }

  public static final c_2 b = new c_2();

  public c_2() {}

  @Override
  public Object b(final p_2 primitives) {
    return new a_2(primitives);
  }

  @Override
  public Class<f8.c_2> a() {
    return f8.c_2.class;
  }

  @Override
  public Class<f8.c_2> c() {
    return f8.c_2.class;
  }
}

/*
 * Writes SUFDate objects in the tagged RWBase format through a RandomAccessFile and reads them
 * back. It checks that members the reader does not know are skipped, that a different class's
 * object is refused, and that the formatted text is in GMT.
 */
package suf.base;

import static org.junit.Assert.*;

import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import suf.storable.RWBase;
import suf.storable.RWException;

public class SUFDateTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   @Test public void flattensAndInflates() throws Exception {
      RandomAccessFile raf = new RandomAccessFile(tmp.newFile(), "rw");
      // Two objects are written back to back; reading both in turn shows that each inflate stops
      // right after its own end tag.
      new SUFDate(123456789L).flatten(raf);
      new SUFDate(42L).flatten(raf);
      raf.seek(0);
      SUFDate d = new SUFDate();
      d.inflate(raf);
      assertEquals(123456789L, d.getTime());
      d.inflate(raf);
      assertEquals(42L, d.getTime());
      raf.close();
   }

   @Test public void inflateStripsUnknownMembers() throws Exception {
      RandomAccessFile raf = new RandomAccessFile(tmp.newFile(), "rw");
      // The object is built by hand so that a long, a nested StringList object, an int and a null
      // String come before the time member, which covers every value kind RWBase.strip skips.
      RWBase.writeStart("suf.base.SUFDate", raf);
      RWBase.flatten(7L, "old", raf);
      RWBase.write(RWBase.makeMemberIDToken("names"), raf);
      new StringList("x,y", ",").flatten(raf);
      RWBase.write(RWBase.makeMemberIDToken("count"), raf);
      RWBase.write(5, raf);
      RWBase.write(RWBase.makeMemberIDToken("note"), raf);
      // A null String is written with the byte count -1.
      RWBase.write((String) null, raf);
      RWBase.flatten(99L, "time", raf);
      RWBase.writeEnd("suf.base.SUFDate", raf);
      raf.seek(0);
      SUFDate d = new SUFDate();
      d.inflate(raf);
      assertEquals(99L, d.getTime());
      // A pointer at the end of the file shows that inflate also read the end tag.
      assertEquals(raf.length(), raf.getFilePointer());
      raf.close();
   }

   @Test public void inflateOfOtherClassThrows() throws Exception {
      RandomAccessFile raf = new RandomAccessFile(tmp.newFile(), "rw");
      new StringList("a", ",").flatten(raf);
      raf.seek(0);
      try {
         new SUFDate().inflate(raf);
         fail();
      } catch (RWException e) {
         // Message 0 is the "Expected ..., found ..." message that RWBase.readStart raises for a
         // wrong start tag.
         assertEquals(0, e.tellMessageID());
      } finally {
         raf.close();
      }
   }

   @Test public void formatsInGmt() {
      // 40 days, 13 h, 5 min and 7 s after the epoch; January 1 plus 40 days is February 10, which
      // gives Feb-10 13:05:07.
      long t = ((40L * 24 + 13) * 60 + 5) * 60000L + 7000L;
      assertEquals("Feb-10 13:05:07 GMT", new SUFDate(t).toFormattedString());
   }
}

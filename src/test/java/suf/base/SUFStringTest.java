package suf.base;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class SUFStringTest {

   @Test public void matchesMasks() {
      SUFString s = new SUFString("Report.TXT");
      assertTrue(s.matches("*", false));
      assertTrue(s.matches("Rep*.TXT", false));
      assertTrue(s.matches("*port*", false));
      assertFalse(s.matches("*.txt", false));
      assertTrue(s.matches("*.txt", true));
      assertFalse(s.matches("R*x", true));
      assertFalse(new SUFString("ab").matches("ab*b", false));
   }

   @Test public void substitutes() {
      assertEquals("a-b-c", new SUFString("a, b, c").substitute(", ", "-").toString());
      assertEquals("abc", new SUFString("abc").substitute("x", "y").toString());
   }

   @Test public void writesFixedWidth() {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buf);
      SUFString.writeString("ab", out, 5, true);
      SUFString.writeString("cd", out, 4, false);
      SUFString.writeString("toolong", out, 3, true);
      assertEquals("   abcd  too", buf.toString());
      buf.reset();
      SUFString.writeString("\u00e9\uD83D\uDE00", out);
      assertArrayEquals("\u00e9\uD83D\uDE00".getBytes(), buf.toByteArray());
   }
}

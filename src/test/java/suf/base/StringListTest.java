package suf.base;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringListTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   @Test public void splitsOnDelimiter() {
      StringList sl = new StringList("a,,b,", ",");
      assertEquals("a||b", sl.toDelimitedString("|"));
      assertEquals(3, sl.tellLength());
      assertEquals(3, sl.tellNrToks());
      assertEquals("x", new StringList("x", "::").toDelimitedString("|"));
   }

   @Test public void editsAndSearches() {
      StringList sl = new StringList("a,c", ",");
      sl.insert("b", 2);
      sl.add("d");
      assertEquals("a,b,c,d", sl.toDelimitedString(","));
      assertEquals(3, sl.find("c"));
      assertEquals(0, sl.find("z"));
      sl.remove(1);
      assertFalse(sl.contains("a"));
      assertTrue(sl.contains("d"));
      sl.add(new StringList("e;f", ";"));
      assertEquals("b,c,d,e,f", sl.toDelimitedString(","));
      assertEquals("f", sl.readItem(5));
   }

   @Test public void sorts() {
      StringList sl = new StringList("pear,apple,fig,apple", ",");
      sl.sort(true);
      assertEquals("apple,apple,fig,pear", sl.toDelimitedString(","));
      sl.sort(false);
      assertEquals("pear,fig,apple,apple", sl.toDelimitedString(","));
   }

   @Test public void flattensAndInflates() throws Exception {
      RandomAccessFile raf = new RandomAccessFile(tmp.newFile(), "rw");
      new StringList("one,,three \u00e9", ",").flatten(raf);
      raf.seek(0);
      StringList back = new StringList();
      back.inflate(raf);
      raf.close();
      assertEquals("one||three \u00e9", back.toDelimitedString("|"));
   }

   @Test public void restoresFileAndMainCountsLines() throws Exception {
      File f = tmp.newFile("in.txt");
      FileWriter w = new FileWriter(f);
      w.write("first\nsec\u001And\n\u001Aeof\nlast\n");
      w.close();
      StringList sl = new StringList("old", ",");
      sl.restore(new SUFFile(f));
      assertEquals("first|sec\u001And|last", sl.toDelimitedString("|"));

      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true));
      try {
         StringList.main(new String[] {f.getPath()});
      } finally {
         System.setOut(out);
      }
      assertEquals("3", buf.toString().trim());
   }

   @Test public void restoreOfMissingFileThrows29() {
      try {
         new StringList().restore(new SUFFile(new File(tmp.getRoot(), "none")));
         fail();
      } catch (SUFException e) {
         assertEquals(29, e.tellMessageID());
         assertTrue(e.getMessage().contains("none"));
      }
   }
}

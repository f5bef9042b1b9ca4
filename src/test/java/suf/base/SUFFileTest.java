/*
 * Builds a small tree in a temporary folder before each test: root with a.txt, b.log and
 * sub/c.txt. It then checks SUFFile's masked listing, erasing by age, new file names, deleting old
 * files and path parts. The expected results show what each flag of list and eraseDir changes.
 */
package suf.base;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SUFFileTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();
   SUFFile root;

   /**
    * A new tree is made for every test, because some tests delete files or the whole root.
    */
   @Before public void makeTree() throws Exception {
      root = new SUFFile(tmp.newFolder("root"));
      root.add("a.txt").createNewFile();
      root.add("b.log").createNewFile();
      root.add("sub").mkdir();
      root.add("sub").add("c.txt").createNewFile();
   }

   /**
    * QList items are read from 1 to tellLength, and sorted before they are joined with commas, so
    * the result does not depend on listing order.
    */
   static String names(QList l) throws SUFException {
      StringList sl = new StringList();
      for (int i = 1; i <= l.tellLength(); i++) sl.add(l.readItem(i).toString());
      sl.sort(true);
      return sl.toDelimitedString(",");
   }

   @Test public void listsWithMask() throws Exception {
      assertEquals("a.txt", names(root.list(false, false, true, false, "*.txt")));
      // Turning on the second flag adds c.txt from sub; with the third flag off and the fourth on,
      // only the directory sub is expected.
      assertEquals("a.txt,c.txt", names(root.list(false, true, true, false, "*.txt")));
      assertEquals("sub", names(root.list(false, true, false, true, null)));
      assertEquals("a.txt,b.log,c.txt,sub", names(root.list(false, true, true, true, null)));
      // With the first flag set, the name is expected as the full path, not just the last
      // component.
      assertEquals(root.add("sub").add("c.txt").toString(),
            names(root.list(true, true, true, false, "c*")));
      // Listing something that is a plain file, not a directory, is expected to return null.
      assertNull(root.add("a.txt").list(true, false, true, true, null));
   }

   @Test public void erasesDirByAge() {
      // A limit of 60 is expected to leave the files just created in place; a limit of 0 empties
      // root, and the second flag also removes root itself.
      root.eraseDir(true, false, 60);
      assertTrue(root.add("sub").add("c.txt").exists());
      assertTrue(root.add("a.txt").exists());
      assertTrue(root.eraseDir(true, false, 0));
      assertEquals(0, root.list().length);
      assertTrue(root.eraseDir(true, true, 0));
      assertFalse(root.exists());
   }

   @Test public void makesNewFileName() throws Exception {
      SUFFile f = root.getNewFileName(false, ".tmp");
      assertFalse(f.exists());
      assertEquals(root.toString(), f.path().toString());
      assertTrue(f.getName().endsWith(".tmp"));
      // With the first flag true the result has no separator, so it is a bare name; on a plain
      // file the call fails with message 26, "is not a directory".
      assertEquals(-1, root.getNewFileName(true, ".x").toString().indexOf(File.separator));
      try {
         root.add("a.txt").getNewFileName(true, ".tmp");
         fail();
      } catch (SUFException e) {
         assertEquals(26, e.tellMessageID());
      }
   }

   @Test public void deletesObsoleteFile() {
      SUFFile old = root.add("a.txt"), fresh = root.add("b.log");
      // a.txt is dated one hour (3,600,000 ms) back, so a limit of 10 deletes it but keeps b.log,
      // which was just made.
      old.setLastModified(System.currentTimeMillis() - 3600000L);
      old.deleteFileIfObsolete(10);
      fresh.deleteFileIfObsolete(10);
      assertFalse(old.exists());
      assertTrue(fresh.exists());
   }

   @Test public void buildsPaths() {
      SUFFile f = new SUFFile("dir").add("x.tar.gz");
      assertEquals("dir" + File.separator + "x.tar.gz", f.toString());
      assertEquals("dir", f.path().toString());
      assertEquals("x.tar.gz", f.lastComponent(true).toString());
      // With false, everything from the first dot is dropped: x.tar.gz gives x, not x.tar.
      assertEquals("x", f.lastComponent(false).toString());
   }
}

/*
 * Checks the keyword rules that pick a picture for an entry's text and the inspector that counts a
 * GIF's frames. TestSupport's reset reloads the rules file and turns the rules on before each
 * test, so switching them off or appending a rule lasts only for one test. ImageRules.lastFlag is
 * read right after chooseImage, since it reflects the rule chosen by the last call.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

// The image rules of the sample rules file, and the GIF reader.
class ImageRulesTest extends TestSupport {

    @Test
    void mostKeywordsWinAndTiesGoToTheFirstRule() {
        // Words of more than one rule occur here; argent.jpg is expected, and its rule leaves
        // lastFlag false.
        assertEquals("argent.jpg", ImageRules.chooseImage("payer le loyer de la voiture"));
        assertFalse(ImageRules.lastFlag);
        // Each word meets a different rule once, so the tie goes to danse.jpg.
        assertEquals("danse.jpg", ImageRules.chooseImage("danse puis sport"));
        // the sample rules' accented keywords, and descriptions of more than a hundred words
        assertEquals("tvmouse.gif", ImageRules.chooseImage("t\u00e9l\u00e9"));
        // The keyword comes after 150 filler words and must still count.
        assertEquals("danse.jpg", ImageRules.chooseImage("mot ".repeat(150) + "danse"));
    }

    @Test
    void rotationFallbackAndRulesOff() {
        // The word maps to two pictures; two calls, differing only in case, must give both, one
        // each.
        String first = ImageRules.chooseImage("Voiture");
        String second = ImageRules.chooseImage("voiture");
        assertTrue(Arrays.asList("voiture.jpg", "course.jpg").contains(first));
        assertTrue(Arrays.asList("voiture.jpg", "course.jpg").contains(second));
        assertNotEquals(first, second);
        // Text matching no keyword falls back to one of the default pictures.
        assertTrue(Arrays.asList("nuages.jpg", "soleil.jpg", "bateau.jpg", "campagne.jpg", "leverSoleil.jpg",
                                 "jaune.jpg", "colza.jpg").contains(ImageRules.chooseImage("rien de connu")));
        ImageRules.enabled = false;
        assertEquals("", ImageRules.chooseImage("voiture"));
    }

    @Test
    void missingImageIsFound() throws Exception {
        // Every picture named by the sample rules is in the folder, so nothing is reported
        // missing.
        assertEquals("", ImageRules.findMissingImage());
        // Append mode keeps the sample rules and adds one after them.
        FileWriter w = new FileWriter(new File(dir, "regles.txt"), true);
        // rose.jpg is not among the copied pictures, and the trailing p is what sets lastFlag
        // below.
        w.write("// fleurs\nfleur rose : rose.jpg p\n");
        w.close();
        // Without reloading, the new rule would not be seen.
        ImageRules.load();
        assertEquals("rose.jpg", ImageRules.findMissingImage());
        // A rule is still chosen even though its picture is missing.
        assertEquals("rose.jpg", ImageRules.chooseImage("une rose"));
        assertTrue(ImageRules.lastFlag);
    }

    @Test
    void inspectorCountsGifFramesAndRefusesOtherFiles() throws Exception {
        File gif = new File(dir, "Two-Frames.gif");     // capitals in the path
        Files.copy(getClass().getResourceAsStream("/two-frames.gif"), gif.toPath());
        ImageInspector ii = new ImageInspector();
        // Return code 0 means read; the test resource holds two frames.
        assertEquals(0, ii.load(gif.getPath()));
        assertEquals(2, ii.getFrameCount());
        // Reset deletes only files not ending in .jpg or .gif, so GIFs made here must be removed
        // by hand.
        gif.delete();
        // The same inspector is reused, and its count is replaced, not added to.
        assertEquals(0, ii.load(new File(dir, "tvmouse.gif").getPath()));
        assertEquals(1, ii.getFrameCount());
        // Code 1 is for a file that is not a readable GIF, 2 for one that does not exist.
        assertEquals(1, ii.load(new File(dir, "jaune.jpg").getPath()));
        assertEquals(2, ii.load(new File(dir, "absent.gif").getPath()));
        // a GIF cut short in its colour table is refused
        File cut = new File(dir, "cut.gif");
        Files.write(cut.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0});
        assertEquals(1, ii.load(cut.getPath()));
        cut.delete();
    }
}

/*
 * Checks Util's two StrList splitters and getImage against small inputs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melrolix.mobile.Util;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class UtilTest {

    private static Vector vector(String... elements) {
        return new Vector(Arrays.asList(elements));
    }

    @Test
    public void strListOnACharKeepsTheTextAfterTheLastSeparatorAndDropsCarriageReturns() {
        // A trailing separator gives a last empty piece, and '\r' is dropped, so CRLF text splits
        // like LF text.
        assertEquals(vector("0,a", "1,b", ""), Util.StrList("0,a;1,b;", ';'));
        assertEquals(vector("x", "y"), Util.StrList("x\r\ny", '\n'));
        assertEquals(vector("only"), Util.StrList("only", '|'));
        // A single space gives null rather than a vector.
        assertNull(Util.StrList(" ", ';'));
    }

    @Test
    public void strListOnAStringKeepsTheSeparatorWithEachPiece() {
        // The separator stays at the end of each piece, and text that ends with the separator
        // gives no empty piece.
        assertEquals(vector("a--", "b"), Util.StrList("a--b", "--"));
        assertEquals(vector("a--", "b--"), Util.StrList("a--b--", "--"));
        assertEquals(vector("a"), Util.StrList("a", "--"));
        assertNull(Util.StrList("", "--"));
    }

    @Test
    public void getImageLoadsAResourceOrGivesNull() throws Exception {
        MainTest.start(); // images load from the running MIDlet's jar
        assertNotNull(Util.getImage("/url.png"));
        assertNull(Util.getImage("/missing.png"));
        // A null path gives null rather than throwing.
        assertNull(Util.getImage(null));
    }
}

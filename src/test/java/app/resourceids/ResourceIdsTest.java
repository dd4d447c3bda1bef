/*
 * Checks by reflection that the static int fields of DrawableIds, LayoutIds and StringIds count up
 * by one in the order reflection returns them, with breaks allowed only at the listed values. Each
 * test also pins one named field to its exact value.
 */
package app.resourceids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceIdsTest {

    /**
     * Walks the fields in declaration order: each id is one past the one before it, except at the
     * jumps that the classes name, so every blank final sits one apart from its neighbours.
     */
    private static void assertOneApart(Class<?> ids, int first, Integer... jumpsTo) throws Exception {
        // The list is a mutable copy, so each jump can be removed once it is seen; the final
        // assert then names any jump that was never reached.
        List<Integer> jumps = new ArrayList<>(Arrays.asList(jumpsTo));
        int expected = first;
        for (Field field : ids.getDeclaredFields()) {
            // Non-static fields are skipped, because getInt(null) works only on static fields.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            int value = field.getInt(null);
            // The (Integer) cast selects remove(Object) instead of remove(int index). A gap is
            // accepted only if its value is a listed jump. For example, with first 2131820545 and
            // jump 2131820844, a field holding 2131820844 resets expected, but any other gap fails
            // the assert below, naming the field.
            if (value != expected && jumps.remove((Integer) value)) {
                expected = value;
            }
            assertEquals(field.getName(), expected, value);
            expected++;
        }
        assertTrue("jumps not seen: " + jumps, jumps.isEmpty());
    }

    @Test
    public void drawableIdsAreOneApart() throws Exception {
        assertOneApart(DrawableIds.class, 2131165191, 2131165296, 2131165445, 2131165483);
        assertEquals(2131165193, DrawableIds.abc_btn_borderless_material);
    }

    @Test
    public void layoutIdsAreOneApart() throws Exception {
        assertOneApart(LayoutIds.class, 2131492864, 2131492916, 2131493019, 2131493027, 2131493032,
                2131493050);
        assertEquals(2131493053, LayoutIds.support_simple_spinner_dropdown_item);
    }

    @Test
    public void stringIdsAreOneApart() throws Exception {
        assertOneApart(StringIds.class, 2131820545, 2131820844);
        assertEquals(2131820562, StringIds.abc_prepend_shortcut_label);
    }
}

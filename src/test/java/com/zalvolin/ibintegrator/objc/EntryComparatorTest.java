/*
 * Checks the order EntryComparator gives to project entries: groups first, then names, then paths.
 * Both sorts run with a null Integrator.
 */
package com.zalvolin.ibintegrator.objc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zalvolin.ibintegrator.objc.project.Entry;
import com.zalvolin.ibintegrator.objc.project.GroupEntry;

class EntryComparatorTest {
    /**
     * Sets name and path together and returns the same entry, so it can be built inline in the
     * list.
     */
    private static Entry entry(Entry entry, String name, String path) {
        entry.setAttribute("name", name);
        entry.setAttribute("path", path);
        return entry;
    }

    @Test
    void groupsComeFirstThenNamesPathsAndIds() {
        // The expected order traced: groups Alpha and zeta come first. a.png then precedes B.png,
        // though 'B' sorts before 'a' in plain string order, so names compare without regard to
        // case. Ids 4 and 5 share the name b.png, and path b.png precedes x/b.png.
        final List<Entry> entries = new ArrayList<>(Arrays.asList(
                entry(new Entry("5"), "b.png", "x/b.png"),
                entry(new Entry("4"), "b.png", "b.png"),
                entry(new Entry("3"), "B.png", "b.png"),
                entry(new Entry("2"), "a.png", "a.png"),
                entry(new GroupEntry("1"), "zeta", "zeta"),
                entry(new GroupEntry("0"), "Alpha", "Alpha")));

        Collections.sort(entries, new EntryComparator(null));

        final List<String> ids = new ArrayList<>();
        for (Entry entry : entries) {
            ids.add(entry.getId());
        }
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5"), ids);
    }

    @Test
    void aGroupWithoutANameSortsByItsPath() {
        // This group has only a path, Beta. It lands between Alpha and gamma, so the path stands
        // in for the missing name.
        final Entry unnamed = new GroupEntry("1");
        unnamed.setAttribute("path", "Beta");
        final List<Entry> entries = new ArrayList<>(Arrays.asList(
                entry(new GroupEntry("2"), "gamma", "gamma"),
                unnamed,
                entry(new GroupEntry("0"), "Alpha", "Alpha")));

        Collections.sort(entries, new EntryComparator(null));

        assertEquals(Arrays.asList("0", "1", "2"),
                Arrays.asList(entries.get(0).getId(), entries.get(1).getId(), entries.get(2).getId()));
    }
}

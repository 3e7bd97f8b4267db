package com.zalvolin.ibintegrator.objc;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

import com.zalvolin.ibintegrator.objc.project.Entry;
import com.zalvolin.ibintegrator.objc.project.GroupEntry;

/**
 * Compares entry1 and entry2 by a set of rules:
 * - Groups above files
 * - Alphabetical order
 */
final class EntryComparator implements Comparator<Entry> {
    private Integrator owner;

    EntryComparator(Integrator owner) {
    }

    /**
     * Groups come before non-groups, and groups compare by name ignoring case, a group without a
     * name by its path.
     */
    private static int compareEntries(Entry entry1, Entry entry2) {
        Class<?> e1type = entry1.getClass();
        Class<?> e2type = entry2.getClass();
        if ((e1type == GroupEntry.class) != (e2type == GroupEntry.class)) {
            // Groups sort before all other entries.
            return Boolean.compare(e2type == GroupEntry.class, e1type == GroupEntry.class);
        } else if (e1type == GroupEntry.class && e2type == GroupEntry.class) {
            return StringUtils.compareIgnoreCase(
                    StringUtils.defaultIfEmpty(entry1.getAttribute("name"), entry1.getAttribute("path")),
                    StringUtils.defaultIfEmpty(entry2.getAttribute("name"), entry2.getAttribute("path")));
        } else {
            // compare by name first
            String name1 = StringUtils.defaultIfEmpty(entry1.getAttribute("name"), "");
            String name2 = StringUtils.defaultIfEmpty(entry2.getAttribute("name"), "");
            
            int result = name1.compareToIgnoreCase(name2);
            
            if (result == 0) {
                // check the path
                name1 = StringUtils.defaultIfEmpty(entry1.getAttribute("path"), "");
                name2 = StringUtils.defaultIfEmpty(entry2.getAttribute("path"), "");
                result = name1.compareTo(name2);
            }
            
            if (result == 0) {
                // check the id
                name1 = entry1.getId();
                name2 = entry2.getId();
                result = name1.compareTo(name2);
            }
            
            return result;
        }
    }
    
    @Override
    public final int compare(Entry o1, Entry o2) {
        return compareEntries(o1, o2);
    }
}
